// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Authentication, AAR only): a user of
// the FirebaseAuth stand-in. It is anonymous until an identity is linked to it.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class FirebaseUser {
	/** ID tokens last an hour, as Firebase's do. */
	private static final long TOKEN_LIFETIME_SECONDS = TimeUnit.HOURS.toSeconds(1);

	private final FirebaseAuth auth;
	private final String uid;
	private final List<UserInfo> providerData = new ArrayList<>();
	private GetTokenResult token;

	FirebaseUser(FirebaseAuth auth, String uid) {
		this.auth = auth;
		this.uid = uid;
	}

	public String getUid() {
		return uid;
	}

	public synchronized boolean isAnonymous() {
		return providerData.isEmpty();
	}

	public synchronized List<? extends UserInfo> getProviderData() {
		return new ArrayList<>(providerData);
	}

	synchronized void addProfile(UserInfo profile) {
		providerData.add(profile);
	}

	/**
	 * A token naming this user ({@code <uid>.<nonce>}), kept until it expires or a refresh is forced.
	 */
	public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
		long now = System.currentTimeMillis() / 1000L;
		GetTokenResult result;
		synchronized (this) {
			if (forceRefresh || token == null || token.getExpirationTimestamp() <= now) {
				// Firebase issues a signed JWT from its servers; this token is a plain string that
				// no server can verify.
				token = new GetTokenResult(uid + "." + UUID.randomUUID().toString().replace("-", ""), now + TOKEN_LIFETIME_SECONDS);
			}
			result = token;
		}
		TaskCompletionSource<GetTokenResult> source = new TaskCompletionSource<>();
		source.setResult(result);
		return source.getTask();
	}

	public Task<AuthResult> linkWithCredential(AuthCredential credential) {
		return auth.linkWithCredential(this, credential);
	}
}
