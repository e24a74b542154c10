/*
 * Outcome of linking an anonymous user: success, already linked, or failure.
 */
package com.dralevia.engine.platform.auth;

public interface LinkToAccountCallback {
	void onSuccess();
	void onFailureAlreadyLinked();
	void onFailure(String message);
}
