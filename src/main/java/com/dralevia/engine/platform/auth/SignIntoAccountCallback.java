/*
 * Delivers the provider and native credential after account sign-in, or a failure message.
 */
package com.dralevia.engine.platform.auth;

public interface SignIntoAccountCallback {
	void onSuccess(AuthProvider authProvider, CredentialWrapper credentialWrapper);
	void onFailure(String message);
}
