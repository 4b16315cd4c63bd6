package com.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small string store kept in its own preferences file (the push token, the last speedometer
 * value).
 */
public class Preference {

    private static final String NAME = "preference";
    private static Preference mInstance;

    private final Context mAppContext;
    private final SharedPreferences mSharedPreferences;

    private Preference(Context appContext) {
        mAppContext = appContext;
        mSharedPreferences = appContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * One instance per application.
     */
    public static synchronized Preference getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A different application context reopens the store. The values live in the file, so they
        // carry over.
        if (mInstance == null || mInstance.mAppContext != appContext) {
            mInstance = new Preference(appContext);
        }
        return mInstance;
    }

    /**
     * Returns "" for a key never stored.
     */
    public String getString(String key) {
        // The "" default means a stored "" and a missing key read the same.
        return mSharedPreferences.getString(key, "");
    }

    public void put(String key, String value) {
        // apply updates memory at once and the disk later, so an immediate getString already sees
        // the value.
        mSharedPreferences.edit().putString(key, value).apply();
    }
}
