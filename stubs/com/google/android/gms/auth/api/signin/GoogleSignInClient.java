// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (Google Sign-In of Play
// services, AAR only). The local account is made from what the caller passes: the account name
// it asks for (the name the game remembers is the id that Firebase's profile reports, as these
// accounts have no email), else this device's account; the same account gets the same id each time.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleSignInClient {
	private final Activity activity;
	private final GoogleSignInOptions options;

	GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
		this.activity = activity;
		this.options = options;
	}

	public Intent getSignInIntent() {
		String accountName = options.getAccountName();
		String device = "device:" + Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		String id = accountName != null ? accountName.replace(".", "")
			: UUID.nameUUIDFromBytes(device.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
		Intent intent = new Intent(activity, SignInHubActivity.class);
		intent.putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, id);
		if (options.getServerClientId() != null) {
			// Play services returns a signed JWT as the ID token. Here the token is only the
			// account id, a dot and random hex, so a server cannot verify it.
			intent.putExtra(GoogleSignIn.EXTRA_ID_TOKEN, id + "." + UUID.randomUUID().toString().replace("-", ""));
		}
		return intent;
	}

	/** Nothing stays signed in between sign-in intents here, so signing out completes at once. */
	public Task<Void> signOut() {
		TaskCompletionSource<Void> source = new TaskCompletionSource<>();
		source.setResult(null);
		return source.getTask();
	}
}
