package com.android.volley.requestqueue;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Form POSTs through the app's Volley queue. Volley delivers the reply on the main thread.
 */
public class Volley_request {

    private static final String TAG = "Volley";

    /**
     * Posts the pairs of parameterList (none when it is null) as a form to url. The reply, or on
     * failure the error body or "" when there is none (no connection, timeout), reaches
     * getApiResult.onReciveApiResult under apiName; with a non-null extra the three-argument form
     * is called with it.
     */
    public static void Volley_postRequest(Context context, String url, final String apiName,
                                          final GetApiResult getApiResult,
                                          final List<KeyValuePair> parameterList, final String extra) {

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Only the reply's length is logged, which keeps the body out of logcat.
                        Log.d(TAG, apiName + " response " + response.length() + " chars");
                        deliver(getApiResult, apiName, response, extra);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, apiName + " error response " + error);
                String response = "";
                // networkResponse is null when no HTTP answer came (no connection, timeout); then
                // "" is delivered.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    // Decoded with the platform's default charset.
                    response = new String(error.networkResponse.data);
                }
                // Errors go through the same callback as replies, so the receiver can tell them
                // apart only by the body.
                deliver(getApiResult, apiName, response, extra);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // A null list posts an empty form.
                if (parameterList != null) {
                    for (KeyValuePair pair : parameterList) {
                        params.put(pair.getKey(), pair.getValue());
                    }
                }
                return params;
            }
        };
        // The reply of a POST depends on its form fields, which the cache key does not include.
        postRequest.setShouldCache(false);
        // Tagged with apiName, so cancelling by that name drops its pending requests.
        Managing_Api_Queue.getInstance(context).addToRequestQueue(postRequest, apiName);
    }

    private static void deliver(GetApiResult getApiResult, String apiName, String response, String extra) {
        // Only null selects the two-argument callback. An empty extra still gets the
        // three-argument one.
        if (extra == null) {
            getApiResult.onReciveApiResult(apiName, response);
        } else {
            getApiResult.onReciveApiResult(apiName, response, extra);
        }
    }
}
