package com.android.volley.requestqueue;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue, made on first use from the application context.
 */
public class Managing_Api_Queue {

    private static Managing_Api_Queue mInstance;
    private final Context mAppContext;
    private final RequestQueue mRequestQueue;

    private Managing_Api_Queue(Context appContext) {
        mAppContext = appContext;
        mRequestQueue = Volley.newRequestQueue(appContext);
    }

    /**
     * One queue per application.
     */
    public static synchronized Managing_Api_Queue getInstance(Context context) {
        // Only the application context is kept, so an activity passed in is never held by the
        // queue.
        Context appContext = context.getApplicationContext();
        // A different application context replaces the queue. The old one is stopped first, and
        // requests still waiting there get no reply.
        if (mInstance == null || mInstance.mAppContext != appContext) {
            if (mInstance != null) {
                mInstance.mRequestQueue.stop();
            }
            mInstance = new Managing_Api_Queue(appContext);
        }
        return mInstance;
    }

    /**
     * Tags the request, so the queue can address it by that tag, and starts it.
     */
    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // The tag is an api name or a helper's tag, so all requests posted under one tag can be
        // cancelled together.
        request.setTag(tag);
        mRequestQueue.add(request);
    }
}
