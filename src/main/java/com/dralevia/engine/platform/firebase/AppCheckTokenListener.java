/*
 * Receives an App Check token on success, or the error on failure.
 */
package com.dralevia.engine.platform.firebase;

public interface AppCheckTokenListener {
	void onAppCheckTokenReceived(String token);

	void onAppCheckTokenFailed(Throwable error);
}
