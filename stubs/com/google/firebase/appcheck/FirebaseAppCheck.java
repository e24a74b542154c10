// Stand-in for com.google.firebase.appcheck.FirebaseAppCheck (Firebase App Check, served only as an
// AAR). App Check vouches that requests come from the genuine app on a genuine device; nothing here
// can attest that, so a token request fails, with or without a provider installed.
package com.google.firebase.appcheck;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseAppCheck {
	private static final FirebaseAppCheck instance = new FirebaseAppCheck();

	private AppCheckProviderFactory providerFactory;

	public static FirebaseAppCheck getInstance() {
		return instance;
	}

	public synchronized void installAppCheckProviderFactory(AppCheckProviderFactory factory) {
		this.providerFactory = factory;
	}

	public Task<AppCheckToken> getAppCheckToken(boolean forceRefresh) {
		TaskCompletionSource<AppCheckToken> source = new TaskCompletionSource<>();
		AppCheckProviderFactory factory;
		synchronized (this) {
			factory = providerFactory;
		}
		source.setException(new IllegalStateException(factory == null
			? "No AppCheckProvider installed."
			: "The app or device could not be attested by " + factory.getClass().getSimpleName()));
		return source.getTask();
	}
}
