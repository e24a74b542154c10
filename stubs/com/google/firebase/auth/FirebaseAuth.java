// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Authentication, served only as an
// AAR). Users live in this process: an anonymous sign-in makes a new user, a credential signs in
// the user linked to its identity (a new one the first time), and linking gives an identity to the
// current user unless another user holds it. Tasks complete before they are returned. As on a
// device, the users and the signed-in one are kept in the app's data (shared preferences), so the
// next start of the app finds the same user signed in.
package com.google.firebase.auth;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
	private static FirebaseAuth instance;

	/** The user holding each linked identity, by provider id and identity. */
	private final Map<String, FirebaseUser> usersByIdentity = new HashMap<>();
	/** Every user, by uid. */
	private final Map<String, FirebaseUser> users = new HashMap<>();
	private FirebaseUser currentUser;
	private final SharedPreferences store;

	/**
	 * No FirebaseApp is needed here, whereas Firebase throws IllegalStateException when the
	 * default FirebaseApp has not been initialized.
	 */
	public static synchronized FirebaseAuth getInstance() {
		if (instance == null) {
			instance = new FirebaseAuth();
		}
		return instance;
	}

	private FirebaseAuth() {
		store = application() == null ? null
			: application().getSharedPreferences("com.google.firebase.auth.api.Store", Context.MODE_PRIVATE);
		if (store == null) return;
		// "user.<uid>": the user's identities as "<provider>/<identity>" separated by spaces
		for (Map.Entry<String, ?> entry : store.getAll().entrySet()) {
			if (!entry.getKey().startsWith("user.")) continue;
			FirebaseUser user = new FirebaseUser(this, entry.getKey().substring("user.".length()));
			users.put(user.getUid(), user);
			for (String key : String.valueOf(entry.getValue()).split(" ")) {
				int slash = key.indexOf('/');
				if (slash < 0) continue;
				usersByIdentity.put(key, user);
				user.addProfile(new ProviderProfile(key.substring(0, slash), key.substring(slash + 1)));
			}
		}
		currentUser = users.get(store.getString("current", ""));
	}

	/** The app, as Firebase's own init provider gets it; null off Android. */
	private static Application application() {
		try {
			return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
			return null;
		}
	}

	private void persist() {
		if (store == null) return;
		SharedPreferences.Editor editor = store.edit().clear();
		for (FirebaseUser user : users.values()) {
			StringBuilder keys = new StringBuilder();
			for (UserInfo profile : user.getProviderData()) {
				keys.append(profile.getProviderId()).append('/').append(profile.getUid()).append(' ');
			}
			editor.putString("user." + user.getUid(), keys.toString().trim());
		}
		if (currentUser != null) editor.putString("current", currentUser.getUid());
		editor.commit();
	}

	public synchronized FirebaseUser getCurrentUser() {
		return currentUser;
	}

	public Task<AuthResult> signInAnonymously() {
		FirebaseUser user = new FirebaseUser(this, UUID.randomUUID().toString().replace("-", ""));
		synchronized (this) {
			users.put(user.getUid(), user);
			currentUser = user;
			persist();
		}
		return done(new AuthResult(user));
	}

	public Task<AuthResult> signInWithCredential(AuthCredential credential) {
		FirebaseUser user;
		synchronized (this) {
			user = usersByIdentity.get(credential.key());
			if (user == null) {
				user = new FirebaseUser(this, UUID.randomUUID().toString().replace("-", ""));
				users.put(user.getUid(), user);
				link(user, credential);
			}
			currentUser = user;
			persist();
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
			users.put(user.getUid(), user);
			currentUser = user;
			persist();
		}
		source.setResult(null);
		return source.getTask();
	}

	public synchronized void signOut() {
		currentUser = null;
		persist();
	}

	/**
	 * A user may link an identity it already holds here, which adds a second profile for it;
	 * Firebase fails a link to an already linked provider with ERROR_PROVIDER_ALREADY_LINKED.
	 */
	synchronized Task<AuthResult> linkWithCredential(FirebaseUser user, AuthCredential credential) {
		FirebaseUser holder = usersByIdentity.get(credential.key());
		if (holder != null && holder != user) {
			TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
			source.setException(new FirebaseAuthUserCollisionException("ERROR_CREDENTIAL_ALREADY_IN_USE",
				"This credential is already associated with a different user account."));
			return source.getTask();
		}
		link(user, credential);
		persist();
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
