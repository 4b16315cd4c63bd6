// Stand-in for the Facebook SDK's GraphResponse (the Facebook sign-in service cannot be had here):
// the answer of a graph request; its object is null when the request failed.
package com.facebook;

import org.json.JSONObject;

/**
 * Lacks the SDK's getError.
 */
public class GraphResponse {
    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
