// Stand-in for the Facebook SDK's LoginManager (the Facebook sign-in service cannot be had here):
// logIn signs in the stand-in account, granting the asked permissions, and gives the result a
// sign-in screen would return for REQUEST_CODE; that result reaches the FacebookCallback through
// the CallbackManager.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.StandInAccount;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.UUID;

public class LoginManager {
    public static final int REQUEST_CODE = 0xface;
    private static final String EXTRA_TOKEN = "access_token";
    private static final String EXTRA_USER_ID = "user_id";
    private static final String EXTRA_PERMISSIONS = "permissions";

    private static LoginManager instance;

    private AccessToken currentAccessToken;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logOut() {
        currentAccessToken = null;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                return LoginManager.this.onActivityResult(resultCode, data, callback);
            }
        });
    }

    /** Signs the stand-in account in; returns the result for REQUEST_CODE, to go to a CallbackManager. */
    public Intent logIn(Context context, Collection<String> permissions) {
        // Unlike the Facebook SDK's logIn, which opens a sign-in screen and returns nothing, this
        // stub shows no screen and hands back the result Intent at once.
        StandInAccount account = StandInAccount.read(context);
        return new Intent()
                .putExtra(EXTRA_TOKEN, UUID.randomUUID().toString())
                .putExtra(EXTRA_USER_ID, account.id)
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
    }

    private boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode != Activity.RESULT_OK || data == null || !data.hasExtra(EXTRA_TOKEN)) {
            callback.onCancel();
            return true;
        }
        currentAccessToken = new AccessToken(data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_USER_ID),
                new HashSet<>(data.getStringArrayListExtra(EXTRA_PERMISSIONS)));
        callback.onSuccess(new LoginResult(currentAccessToken));
        return true;
    }
}
