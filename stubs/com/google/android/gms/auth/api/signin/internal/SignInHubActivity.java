// Stand-in for com.google.android.gms.auth.api.signin.internal.SignInHubActivity (Google Sign-In of
// Play services, AAR only; the manifest declares it as the AAR would): shows no account chooser and
// answers at once with the account its intent carries.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtras(getIntent()));
		finish();
	}
}
