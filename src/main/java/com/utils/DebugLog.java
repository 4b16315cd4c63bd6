package com.utils;

import android.util.Log;

/**
 * Debug-level log lines under one tag.
 */
public class DebugLog {

    private static final String TAG = "DebugLog";

    public static void d(String message) {
        // Every caller shares the tag DebugLog, so one logcat filter shows all.
        Log.d(TAG, message);
    }
}
