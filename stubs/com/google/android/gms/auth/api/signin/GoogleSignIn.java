// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (Google Sign-In of Play
// services, served only as an AAR). The sign-in intent opens SignInHubActivity, which answers at
// once with the account that GoogleSignInClient made from the caller's options.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class GoogleSignIn {
	static final String EXTRA_ACCOUNT_ID = "googleSignInAccountId";
	static final String EXTRA_ID_TOKEN = "googleSignInAccountIdToken";

	private GoogleSignIn() {
	}

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		return new GoogleSignInClient(activity, options);
	}

	/** The account in a sign-in result; a result without one (cancelled, failed) fails the task. */
	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		TaskCompletionSource<GoogleSignInAccount> source = new TaskCompletionSource<>();
		if (data == null || !data.hasExtra(EXTRA_ACCOUNT_ID)) {
			// Play services fails this task with an ApiException that carries a status code. This
			// stub uses an IllegalStateException, so the code shows only in the message text.
			source.setException(new IllegalStateException("12501: sign in cancelled or failed"));
		} else {
			source.setResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID_TOKEN)));
		}
		return source.getTask();
	}
}
