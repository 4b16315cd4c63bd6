package com.android.volley.requestqueue;

/**
 * Receives the replies of the requests posted through Volley_request. Each reply comes under the
 * name the request was posted with; a failed request also reaches onReciveApiResult, with the
 * error body or "".
 */
public interface GetApiResult {

    public void onReciveApiResult(String apiName, String result);

    /**
     * Used instead of the two-argument form when the request was posted with an extra value.
     */
    public void onReciveApiResult(String apiName, String result, String extra);

    /**
     * Volley_request never calls the onErorr methods. It reports failures through
     * onReciveApiResult with the error body or "".
     */
    public void onErorr(String apiName, String error);

    public void onErorr(String apiName, String error, String extra);
}
