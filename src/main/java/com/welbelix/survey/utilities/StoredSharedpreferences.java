package com.welbelix.survey.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file, shared by every screen; each instance reads the same file. A missing string reads as "" and a
 * missing boolean as false.
 */
public class StoredSharedpreferences {

    private final SharedPreferences preferences;

    private StoredSharedpreferences(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("welbelix_survey", Context.MODE_PRIVATE);
    }

    public static StoredSharedpreferences getInstance(Context context) {
        return new StoredSharedpreferences(context);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
