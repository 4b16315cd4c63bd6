package com.alvalio.kstechnosoft;

import android.app.Application;
import android.content.Context;
import android.util.Log;

/**
 * The application. Its static helpers record which screen or event the user reached (the usage
 * tracker) and write the request logs of the network classes.
 */
public class AppAplication extends Application {

    private static final String TAG = "AppAplication";
    private static final String TRACKER_TAG = "Tracker";

    /**
     * Records that user (may be empty) opened screen.
     */
    public static void callTrackerToSendInfo(Context context, String user, String screen) {
        // The context is not used: the record goes only to logcat under the Tracker tag, and an
        // empty user still prints as "user=".
        Log.i(TRACKER_TAG, "screen=" + screen + " user=" + user);
    }

    /**
     * Records an event on screen: its category, action and outcome (label) for user.
     */
    public static void callTrackerToSendInfo(Context context, String user, String screen,
                                             String category, String action, String label) {
        Log.i(TRACKER_TAG, "screen=" + screen + " user=" + user + " category=" + category
                + " action=" + action + " label=" + label);
    }

    /**
     * Logs a request URL.
     */
    public static void LogU(String message) {
        // LogU, LogUR and LogUP share one tag and the debug level, so only the call site tells
        // them apart.
        Log.d(TAG, message);
    }

    /**
     * Logs a response.
     */
    public static void LogUR(String message) {
        Log.d(TAG, message);
    }

    /**
     * Logs request parameters.
     */
    public static void LogUP(String message) {
        Log.d(TAG, message);
    }

    /**
     * Logs at error level under the app tag, with the throwable's text as the message and its
     * stack trace.
     */
    public static void LogE(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
