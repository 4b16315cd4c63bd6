// Stand-in for the Facebook SDK's LoginButton (the Facebook sign-in service cannot be had here):
// a Button; a click signs the stand-in account in with the read permissions set, and the result
// goes (posted on the main thread, as from a sign-in screen) to the CallbackManager given to
// registerCallback, which calls the FacebookCallback's onSuccess.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoginButton extends Button {
    private List<String> readPermissions = new ArrayList<>();
    private CallbackManager callbackManager;

    public LoginButton(Context context) {
        super(context);
        FacebookSdk.sdkInitialize(context);
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logIn();
            }
        });
    }

    public void setReadPermissions(String... permissions) {
        readPermissions = new ArrayList<>(Arrays.asList(permissions));
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        LoginManager.getInstance().registerCallback(callbackManager, callback);
    }

    private void logIn() {
        final Intent result = LoginManager.getInstance().logIn(getContext(), readPermissions);
        if (callbackManager == null) {
            return;
        }
        final CallbackManager manager = callbackManager;
        // The result always arrives as RESULT_OK with no sign-in screen shown, unlike the SDK's
        // button.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                manager.onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_OK, result);
            }
        });
    }
}
