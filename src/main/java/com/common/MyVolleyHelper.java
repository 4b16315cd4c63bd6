package com.common;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.requestqueue.Managing_Api_Queue;

/**
 * Puts requests made by the screens themselves (live tracking) on the app's Volley queue.
 */
public class MyVolleyHelper {

    private static final String TAG = MyVolleyHelper.class.getSimpleName();

    private final Context mContext;

    private MyVolleyHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    public static MyVolleyHelper getIntance(Context context) {
        // A new helper on every call. The queue behind it is the one shared through
        // Managing_Api_Queue.
        return new MyVolleyHelper(context);
    }

    public <T> void addRequestToQueue(Request<T> request) {
        // Every request from here shares one tag, so cancelling by it drops all of them.
        Managing_Api_Queue.getInstance(mContext).addToRequestQueue(request, TAG);
    }
}
