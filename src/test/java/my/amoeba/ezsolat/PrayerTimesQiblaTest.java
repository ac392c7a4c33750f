/*
 * Checks the location-driven pages: the prayer times text, the GPS button that stores the device's
 * last known position, and the Qibla bearing. setUp stores Kuala Lumpur and marks the schedule
 * dirty before the activity starts, so every test begins from times computed for that point.
 */
package my.amoeba.ezsolat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import backend.BackendStandIn;

import islam.adhanalarm.Preferences;
import islam.adhanalarm.Schedule;

import my.amoeba.ezsolat.fragment.MasjidFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrayerTimesQiblaTest {

    private HomeActivity activity;

    @Before
    public void setUp() {
        Preferences.getInstance(RuntimeEnvironment.getApplication()).setLocation(3.139f, 101.687f);
        // Without this, a schedule computed in an earlier test could be reused.
        Schedule.setSettingsDirty();
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) Screen.page(activity).getView().findViewById(id)).getText().toString();
    }

    @Test
    public void timesFollowStoredLocationOnceSettingsAreDirty() {
        String kualaLumpur = text(R.id.tv_times);
        // Passing the text as the message shows it when the pattern fails.
        assertTrue(kualaLumpur, kualaLumpur.matches("Fajr .+\nSunrise .+\nDhuhr .+\nAsr .+\nMaghrib .+\nIsha .+"));
        assertEquals("Latitude 3.139, Longitude 101.687", text(R.id.tv_location));

        Preferences.getInstance(activity).setLocation(21.42f, 39.83f);
        activity.showFragment(0);
        // After the location changes, rebuilding the page still shows the old times, because
        // Schedule is not yet dirty.
        assertEquals(kualaLumpur, text(R.id.tv_times));
        Schedule.setSettingsDirty();
        activity.showFragment(0);
        // Once the schedule is dirty, the same rebuild picks up the new location.
        assertNotEquals(kualaLumpur, text(R.id.tv_times));
    }

    @Test
    public void gpsButtonStoresLastKnownLocation() throws Exception {
        // Granted so the button can read the last known locations set below.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location makkah = new Location(LocationManager.GPS_PROVIDER);
        makkah.setLatitude(21.42);
        makkah.setLongitude(39.83);
        makkah.setTime(System.currentTimeMillis());
        // The network fix is a minute older and keeps its default coordinates, so the Makkah
        // result shows the newer GPS fix was the one stored.
        Location older = new Location(LocationManager.NETWORK_PROVIDER);
        older.setTime(makkah.getTime() - 60000);
        LocationManager locationManager = activity.getSystemService(LocationManager.class);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, makkah);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, older);
        String kualaLumpur = text(R.id.tv_times);

        Screen.withText(Screen.page(activity).getView(), "GPS").performClick();
        assertEquals("Updated current location", ShadowToast.getTextOfLatestToast());
        assertEquals("Latitude 21.42, Longitude 39.83", text(R.id.tv_location));
        // The page is rebuilt with new times, not just a new location line.
        assertNotEquals(kualaLumpur, text(R.id.tv_times));

        // The mosque page loads from the backend, so the backend is started before
        // btn_gpsMasjidOnClick opens that page.
        BackendStandIn.start();
        activity.btn_gpsMasjidOnClick(null);
        assertTrue(Screen.page(activity) instanceof MasjidFragment);
    }

    @Test
    public void gpsButtonWithoutLocationKeepsStoredLocation() {
        // Here no permission is granted and no last known location is set, so storing fails with a
        // toast.
        Screen.withText(Screen.page(activity).getView(), "GPS").performClick();
        assertEquals("Failed to update current location", ShadowToast.getTextOfLatestToast());
        // The stored latitude stays exactly the Kuala Lumpur value.
        assertEquals(3.139f, Preferences.getInstance(activity).getLocation()[0], 0f);
        assertEquals("Latitude 3.139, Longitude 101.687", text(R.id.tv_location));
    }

    @Test
    public void qiblaPageShowsDirectionOfStoredLocation() {
        activity.showFragment(1);
        assertEquals("292.5°", text(R.id.tv_qibla));
        View arrow = Screen.page(activity).getView().findViewById(R.id.iv_arrow);
        // Rotation is a float, so it is compared within 0.05 degrees.
        assertEquals(292.5f, arrow.getRotation(), 0.05f);
    }
}
