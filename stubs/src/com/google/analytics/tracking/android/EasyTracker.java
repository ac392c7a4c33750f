/* Stand-in for Google Analytics' EasyTracker (an analytics service, not rebuilt here): one tracker. */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker extends Tracker {

    private static EasyTracker instance;

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    /**
     * Empty here, while the library's EasyTracker starts tracking the activity and sends a screen
     * view for it when automatic activity tracking is on.
     */
    public void activityStart(Activity activity) {
    }

    public void activityStop(Activity activity) {
    }
}
