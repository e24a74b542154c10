// Stand-in for com.facebook.FacebookActivity (Facebook Login SDK, served only as an AAR; the
// manifest declares it as the AAR would): shows no login dialog and answers at once with what its
// intent carries, which LoginManager turns into the login result.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtras(getIntent()));
		finish();
	}
}
