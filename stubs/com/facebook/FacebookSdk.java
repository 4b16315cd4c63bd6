// Stand-in for the Facebook SDK's FacebookSdk (the Facebook sign-in service cannot be had here):
// keeps the application context, where the stand-in account's setting is read.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /**
     * Null before sdkInitialize; the SDK throws.
     */
    public static synchronized Context getApplicationContext() {
        return applicationContext;
    }
}
