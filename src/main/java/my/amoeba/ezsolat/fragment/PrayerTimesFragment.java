/*
 * Builds a read-only page from two objects handed to newInstance: Preferences supplies the stored
 * latitude and longitude, and LocaleManager the locale for the date and times. Schedule.today
 * turns the preferences into six times, which are written one per line under their names. Nothing
 * updates while the page is shown; a new location only appears once the fragment is built again.
 */
package my.amoeba.ezsolat.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import islam.adhanalarm.Preferences;
import islam.adhanalarm.Schedule;
import islam.adhanalarm.util.LocaleManager;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import my.amoeba.ezsolat.R;

/**
 * Today's prayer times for the stored location. The header's GPS button stores the current
 * location, and HomeActivity then builds this page again.
 */
public class PrayerTimesFragment extends Fragment {
    /**
     * Indexed by position in the times array, so this order must match the order Schedule returns.
     */
    private static final String[] NAMES = {"Fajr", "Sunrise", "Dhuhr", "Asr", "Maghrib", "Isha"};

    /** Static and set by newInstance, as in MasjidFragment. */
    private static LocaleManager sLocaleManager;
    private static Preferences sPreferences;

    /**
     * Keeps its arguments in statics rather than in the fragment's arguments, so each call
     * replaces them for every instance, and onCreateView needs a call in the same process first.
     */
    public static PrayerTimesFragment newInstance(LocaleManager localeManager, Preferences preferences) {
        PrayerTimesFragment fragment = new PrayerTimesFragment();
        sLocaleManager = localeManager;
        sPreferences = preferences;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_prayertimes, container, false);
        ((TextView) rootView.findViewById(R.id.header_title)).setText("Prayer Times");
        Locale locale = sLocaleManager.getLocale();
        float[] location = sPreferences.getLocation();
        ((TextView) rootView.findViewById(R.id.tv_location)).setText("Latitude " + location[0] + ", Longitude " + location[1]);
        ((TextView) rootView.findViewById(R.id.tv_date)).setText(DateFormat.getDateInstance(DateFormat.FULL, locale).format(new Date()));
        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
        // PrayerTimesQiblaTest expects this to return the same times after the location changes,
        // until Schedule.setSettingsDirty is called.
        Date[] times = Schedule.today(sPreferences).getTimes();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < times.length; i++) {
            // Only the first line gets no leading newline, so six times give six lines, each a
            // name, two spaces and the short time.
            text.append(i == 0 ? "" : "\n").append(NAMES[i]).append("  ").append(timeFormat.format(times[i]));
        }
        ((TextView) rootView.findViewById(R.id.tv_times)).setText(text);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker tracker = EasyTracker.getInstance(getActivity());
        tracker.set("&cd", "Android Prayer Times");
        tracker.send(MapBuilder.createAppView().build());
    }
}
