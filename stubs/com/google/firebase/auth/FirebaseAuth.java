// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Authentication, served only as an
// AAR). Users live in this process: an anonymous sign-in makes a new user, a credential signs in
// the user linked to its identity (a new one the first time), and linking gives an identity to the
// current user unless another user holds it. Tasks complete before they are returned.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
	private static FirebaseAuth instance;

	/** The user holding each linked identity, by provider id and identity. */
	private final Map<String, FirebaseUser> usersByIdentity = new HashMap<>();
	private FirebaseUser currentUser;

	public static synchronized FirebaseAuth getInstance() {
		if (instance == null) {
			instance = new FirebaseAuth();
		}
		return instance;
	}

	public synchronized FirebaseUser getCurrentUser() {
		return currentUser;
	}

	public Task<AuthResult> signInAnonymously() {
		FirebaseUser user = new FirebaseUser(this, UUID.randomUUID().toString().replace("-", ""));
		synchronized (this) {
			currentUser = user;
		}
		return done(new AuthResult(user));
	}

	public Task<AuthResult> signInWithCredential(AuthCredential credential) {
		FirebaseUser user;
		synchronized (this) {
			user = usersByIdentity.get(credential.key());
			if (user == null) {
				user = new FirebaseUser(this, UUID.randomUUID().toString().replace("-", ""));
				link(user, credential);
			}
			currentUser = user;
		}
		return done(new AuthResult(user));
	}

	public Task<Void> updateCurrentUser(FirebaseUser user) {
		TaskCompletionSource<Void> source = new TaskCompletionSource<>();
		if (user == null) {
			source.setException(new IllegalArgumentException("Cannot update current user with null user"));
			return source.getTask();
		}
		synchronized (this) {
			currentUser = user;
		}
		source.setResult(null);
		return source.getTask();
	}

	public synchronized void signOut() {
		currentUser = null;
	}

	synchronized Task<AuthResult> linkWithCredential(FirebaseUser user, AuthCredential credential) {
		FirebaseUser holder = usersByIdentity.get(credential.key());
		if (holder != null && holder != user) {
			TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
			source.setException(new FirebaseAuthUserCollisionException("ERROR_CREDENTIAL_ALREADY_IN_USE",
				"This credential is already associated with a different user account."));
			return source.getTask();
		}
		link(user, credential);
		return done(new AuthResult(user));
	}

	private void link(FirebaseUser user, AuthCredential credential) {
		usersByIdentity.put(credential.key(), user);
		user.addProfile(new ProviderProfile(credential.getProvider(), credential.identity()));
	}

	private static Task<AuthResult> done(AuthResult result) {
		TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
		source.setResult(result);
		return source.getTask();
	}

	private static final class ProviderProfile implements UserInfo {
		private final String providerId;
		private final String uid;

		ProviderProfile(String providerId, String uid) {
			this.providerId = providerId;
			this.uid = uid;
		}

		@Override
		public String getUid() {
			return uid;
		}

		@Override
		public String getProviderId() {
			return providerId;
		}

		/** The sign-in stand-ins pass no profile, so there is no email or name. */
		@Override
		public String getEmail() {
			return null;
		}

		@Override
		public String getDisplayName() {
			return null;
		}
	}
}
