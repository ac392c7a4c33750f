/*
 * Stand-in for Google Analytics' tracker (an analytics service, not rebuilt here): keeps the fields
 * that are set and writes each hit, with those fields, to the log instead of sending it.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final Map<String, String> fields = new HashMap<String, String>();

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> params = new HashMap<String, String>(fields);
        params.putAll(hit);
        Log.i("Tracker", "hit " + params);
    }
}
