package com.android.volley.requestqueue;

import android.util.Log;

/**
 * Logcat output under a tag; type 1 logs at debug level, 2 at error level, any other at info
 * level.
 */
public class Show_Log {

    public static void Logcat(String tag, String message, int type) {
        // Any type but 1 or 2, 0 included, logs at info level.
        if (type == 1) {
            Log.d(tag, message);
        } else if (type == 2) {
            Log.e(tag, message);
        } else {
            Log.i(tag, message);
        }
    }
}
