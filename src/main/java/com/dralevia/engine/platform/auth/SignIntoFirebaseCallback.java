/*
 * Delivers the resulting user wrapper after credential sign-in, or a failure message.
 */
package com.dralevia.engine.platform.auth;

public interface SignIntoFirebaseCallback {
	void onSuccess(AuthedUserWrapper authedUserWrapper);

	void onFailure(String message);
}
