/*
 * Routes the app after a 3000 ms splash delay, using the login saved by the sign-in and terms
 * screens. The is_logged_in flag and the "login_data" JSON are read once in onCreate; Gson turns
 * the empty string written on logout into null. Only a set flag with a stored model opens
 * HomeActivity, or TermsAndCondition when is_TnC is "0", and any other state clears both keys and
 * opens MainActivity.
 */
package com.alvalio.kstechnosoft;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.Gson;
import com.model.LoginModel;
import com.stats.Statics;

public class SplashActivity extends AppCompatActivity  {

    private static final String TAG = SplashActivity.class.getSimpleName();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        final SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        final boolean bool_logged_in = prefs.getBoolean(getString(R.string.is_logged_in),
                false);
        final Gson gson = new Gson();
        String json_string = prefs.getString("login_data",  "");
        // Parsed before the delay and captured by the Runnable, which is why it is final.
        final LoginModel mLoginModel = gson.fromJson(json_string, LoginModel.class);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (bool_logged_in && mLoginModel != null)
                {
                    Intent mainIntent;
                    // A missing is_TnC counts as accepted; only exactly "0" sends the user to the
                    // terms.
                    if (mLoginModel.getIs_TnC() == null ||
                            !mLoginModel.getIs_TnC().equals("0")) {
                        mainIntent = new Intent(SplashActivity.this, HomeActivity.class);
                    } else {
                        mainIntent = new Intent(SplashActivity.this, TermsAndCondition.class);

                    }
                    mainIntent.putExtra("model", mLoginModel);
                    // Set before the next screen starts because TermsAndCondition reads its
                    // request fields from Statics.model.
                    Statics.model = mLoginModel;
                    // Clearing the task removes the splash from the back stack, so back from the
                    // next screen does not return here.
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mainIntent);
                    finish();
                }
                else
                {
                    // Resetting both keys stops a partial state, such as the flag set with empty
                    // JSON, from being read again on the next launch.
                    SharedPreferences.Editor prefsedit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                    prefsedit.putBoolean(SplashActivity.this.getResources().getString(R.string.is_logged_in), false);
                    prefsedit.putString("login_data",  "");
                    prefsedit.commit();
                    Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mainIntent);
                    finish();
                }
            }
        }, 3000);
    }
}
