package com.constants;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own preferences store (the push token and its set_token flag), kept apart from the
 * default preferences that hold the login.
 */
public class App_SharedPreferences {

    private static final String DEFAULT_NAME = "app_shared_preferences";

    private final SharedPreferences mSharedPreferences;

    /**
     * A null name opens the app's store; any other name opens the store of that name.
     */
    public App_SharedPreferences(Context context, String name) {
        // Instances opened with the same name share one file, so a value put through one is read
        // by the others.
        mSharedPreferences = context.getApplicationContext().getSharedPreferences(
                name == null ? DEFAULT_NAME : name, Context.MODE_PRIVATE);
    }

    public String getStringValue(String key, String defaultValue) {
        return mSharedPreferences.getString(key, defaultValue);
    }

    public void putStringValue(String key, String value) {
        // apply updates memory at once and writes to disk in the background.
        mSharedPreferences.edit().putString(key, value).apply();
    }

    public void putBooleanValue(String key, boolean value) {
        mSharedPreferences.edit().putBoolean(key, value).apply();
    }
}
