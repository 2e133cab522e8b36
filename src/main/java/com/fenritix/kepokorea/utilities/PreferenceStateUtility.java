/*
 * Reads and writes integers in one private preferences file named after the app's package, so a
 * value saved on one screen can be read back on any other.
 */
package com.fenritix.kepokorea.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the app's shared preferences, so they last between screens and starts.
 */
public class PreferenceStateUtility {
    private SharedPreferences mPreferences;

    private PreferenceStateUtility(Context context) {
        mPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static PreferenceStateUtility Instance(Context context) {
        return new PreferenceStateUtility(context);
    }

    public int GetPreferencesInteger(String key, int defaultValue) {
        return mPreferences.getInt(key, defaultValue);
    }

    public void SavePreferences(String key, int value) {
        // apply changes the in-memory value at once and writes the file in the background.
        mPreferences.edit().putInt(key, value).apply();
    }
}
