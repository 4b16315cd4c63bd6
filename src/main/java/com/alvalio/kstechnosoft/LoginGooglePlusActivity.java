package com.alvalio.kstechnosoft;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Google sign-in for MainActivity (started for request code 100). No Google sign-in service can be
 * had here, so it signs in the stand-in account of the settings standin_account_* and finishes at
 * once with RESULT_OK and the account id in "gPlusId".
 */
public class LoginGooglePlusActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The caller reads the account id from the "gPlusId" extra of this result.
		Intent data = new Intent();
		data.putExtra("gPlusId", getString(R.string.standin_account_id));
		setResult(RESULT_OK, data);
		// Finishes inside onCreate, so no layout is ever shown.
		finish();
	}
}
