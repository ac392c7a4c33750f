/*
 * Reads and writes booleans and strings in the app-private "EZSolat" preferences file, so values
 * outlive the process.
 */
package my.amoeba.ezsolat.winqi;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values kept across launches in the app's SharedPreferences.
 */
public class Obj_Save {
    private SharedPreferences preferences;

    public Obj_Save(Context context) {
        preferences = context.getSharedPreferences("EZSolat", Context.MODE_PRIVATE);
    }

    public void saveBoolean(String key, boolean value) {
        // commit writes before returning, so a value saved here is already stored when the next
        // activity reads it.
        preferences.edit().putBoolean(key, value).commit();
    }

    /** False when the key was never saved. */
    public boolean loadBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void saveString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    /** An empty string when the key was never saved. */
    public String loadString(String key) {
        return preferences.getString(key, "");
    }
}
