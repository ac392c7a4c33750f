/*
 * Reads the stored location, computes the Qibla bearing from it with the adhan library, and shows
 * that bearing both as text and as the rotation of the arrow image. Like the other pages, it
 * reports an app view on every resume.
 */
package my.amoeba.ezsolat.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.Qibla;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import islam.adhanalarm.Preferences;

import java.util.Locale;

import my.amoeba.ezsolat.R;

/**
 * The Qibla direction for the stored location, in degrees clockwise from north, with an arrow
 * turned by that angle.
 */
public class QiblaFragment extends Fragment {
    /** Static and set by newInstance, as in MasjidFragment. */
    private static Preferences sPreferences;

    /**
     * The preferences go into a static, so the latest call wins for all instances.
     */
    public static QiblaFragment newInstance(Preferences preferences) {
        QiblaFragment fragment = new QiblaFragment();
        sPreferences = preferences;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_qibla, container, false);
        ((TextView) rootView.findViewById(R.id.header_title)).setText("Qibla");
        float[] location = sPreferences.getLocation();
        // For Kuala Lumpur, 3.139 and 101.687, PrayerTimesQiblaTest expects about 292.5.
        double direction = new Qibla(new Coordinates(location[0], location[1])).direction;
        ((TextView) rootView.findViewById(R.id.tv_qibla)).setText(String.format(Locale.US, "%.1f°", direction));
        // View rotation is clockwise in degrees, the same sense as the bearing, so the value is
        // passed unchanged.
        rootView.findViewById(R.id.iv_arrow).setRotation((float) direction);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker tracker = EasyTracker.getInstance(getActivity());
        tracker.set("&cd", "Android Qibla");
        tracker.send(MapBuilder.createAppView().build());
    }
}
