/*
 * Stand-in for Adhan Alarm's Preferences (outside code that can't be had here): the stored location,
 * kept in SharedPreferences, and the device's current location. Only the members that the app calls.
 */
package islam.adhanalarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

public class Preferences {

    /** Kuala Lumpur, until a location is stored. */
    private static final float DEFAULT_LATITUDE = 3.139f;
    private static final float DEFAULT_LONGITUDE = 101.687f;

    private static Preferences instance;
    private Context context;

    public static synchronized Preferences getInstance(Context context) {
        if (instance == null) {
            instance = new Preferences();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("adhanalarm", Context.MODE_PRIVATE);
    }

    /** Returns {latitude, longitude}. */
    public float[] getLocation() {
        return new float[]{preferences().getFloat("latitude", DEFAULT_LATITUDE),
                preferences().getFloat("longitude", DEFAULT_LONGITUDE)};
    }

    public void setLocation(float latitude, float longitude) {
        preferences().edit().putFloat("latitude", latitude).putFloat("longitude", longitude).commit();
    }

    /** The newest last-known location of the device's providers, or null when there is none. */
    public Location getCurrentLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : locationManager.getProviders(false)) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            } catch (SecurityException e) {
                // No permission for this provider: it has no location to give.
            }
        }
        return newest;
    }
}
