// Stand-in for com.facebook.login.LoginManager (Facebook Login SDK, served only as an AAR). A login
// opens FacebookActivity, which answers at once; the result, handed back through the
// CallbackManager, signs in a local user of this device (the caller's activity); the read
// permissions asked for are all granted.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.UUID;

public class LoginManager {
	/** The SDK's request code of the login activity. */
	private static final int LOGIN_REQUEST_CODE = 0xface;
	private static final String EXTRA_USER_ID = "facebookUserId";

	private static LoginManager instance;

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		callbackManager.registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
			if (resultCode == Activity.RESULT_CANCELED) {
				callback.onCancel();
			} else if (data == null || !data.hasExtra(EXTRA_USER_ID)) {
				callback.onError(new FacebookException("Login result carries no user"));
			} else {
				String userId = data.getStringExtra(EXTRA_USER_ID);
				// The token is the device's user id, a dot and a fresh random UUID without dashes,
				// so tokens from one device share a prefix. Facebook issues opaque tokens from its
				// servers instead.
				String token = userId + "." + UUID.randomUUID().toString().replace("-", "");
				callback.onSuccess(new LoginResult(new AccessToken(token)));
			}
		});
	}

	/** The local user is granted every permission, so {@code permissions} changes nothing. */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		String userId = UUID.nameUUIDFromBytes(("facebook:" + device).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
		Intent intent = new Intent(activity, FacebookActivity.class);
		intent.putExtra(EXTRA_USER_ID, userId);
		activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
	}
}
