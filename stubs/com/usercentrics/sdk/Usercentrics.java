// Stand-in for com.usercentrics.sdk.Usercentrics (Usercentrics consent SDK, served only as an
// AAR). The ruleset's services come from Usercentrics' servers, which are not reachable: with no
// service to consent to, no consent has to be collected and the consent list is empty. The user's
// location is the country of the device's locale.
package com.usercentrics.sdk;

import android.content.Context;

import com.usercentrics.sdk.errors.UsercentricsError;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class Usercentrics {
	private static UsercentricsSDK instance;

	private Usercentrics() {
	}

	public static synchronized void initialize(Context context, UsercentricsOptions options) {
		if (instance == null) {
			instance = new UsercentricsSDK(options);
		}
	}

	/** Fails when initialize has not run. */
	public static void isReady(Function1<UsercentricsReadyStatus, Unit> onSuccess, Function1<UsercentricsError, Unit> onFailure) {
		UsercentricsSDK sdk;
		synchronized (Usercentrics.class) {
			sdk = instance;
		}
		if (sdk == null) {
			onFailure.invoke(new UsercentricsError("Usercentrics was not initialized", null));
			return;
		}
		// Answers at once on the calling thread, while Usercentrics answers only once its ruleset
		// has loaded.
		onSuccess.invoke(sdk.readyStatus());
	}

	public static synchronized UsercentricsSDK getInstance() {
		if (instance == null) {
			throw new IllegalStateException("Usercentrics was not initialized");
		}
		return instance;
	}
}
