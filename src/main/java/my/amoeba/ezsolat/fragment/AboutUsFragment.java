/*
 * Inflates the about layout, whose body text is left as the layout gives it, titles the shared
 * header, and reports an app view to Google Analytics each time the page resumes, so returning to
 * the page counts again.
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

import my.amoeba.ezsolat.R;

/**
 * What the app offers; the text is the about_text string.
 */
public class AboutUsFragment extends Fragment {

    public static AboutUsFragment newInstance() {
        return new AboutUsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);
        ((TextView) rootView.findViewById(R.id.header_title)).setText("About EZSolat");
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker tracker = EasyTracker.getInstance(getActivity());
        // The screen name set on the shared tracker is carried by the app view sent next.
        tracker.set("&cd", "Android About");
        tracker.send(MapBuilder.createAppView().build());
    }
}
