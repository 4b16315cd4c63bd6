// Stand-in for the Facebook SDK's GraphRequest (the Facebook sign-in service cannot be had here):
// the "me" request answers, on the main thread, the stand-in account that the token belongs to,
// with the asked fields it has (id, name, and email when the email permission was granted).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns nothing and does the work on the main thread, unlike the SDK's, which returns a task
     * and works off it.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = me();
                if (callback != null) {
                    callback.onCompleted(me, new GraphResponse(me));
                }
            }
        });
    }

    private JSONObject me() {
        StandInAccount account = StandInAccount.read(FacebookSdk.getApplicationContext());
        if (accessToken == null || !account.id.equals(accessToken.getUserId())) {
            return null;
        }
        try {
            JSONObject me = new JSONObject();
            for (String field : parameters.getString("fields", "id,name").split(",")) {
                String name = field.trim().split("[.{]")[0];
                if (name.equals("id")) {
                    me.put("id", account.id);
                } else if (name.equals("name")) {
                    me.put("name", account.name);
                } else if (name.equals("email") && accessToken.getPermissions().contains("email")) {
                    me.put("email", account.email);
                }
            }
            return me;
        } catch (JSONException e) {
            return null;
        }
    }
}
