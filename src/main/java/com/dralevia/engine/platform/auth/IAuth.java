package com.dralevia.engine.platform.auth;

import com.dralevia.engine.platform.LauncherInjectable;

/**
 * T is the object the launcher passes to inject.
 */
public interface IAuth<T> extends LauncherInjectable<T> {

	// signs in anonymously
	void signInAnonymously();

	// makes the given user the current one
	void switchAccountToCurrentAuthedUser(AuthedUserWrapper authedUserWrapper);


	// restores a previously retained user
	void restoreUser(AuthedUserWrapper user);

	// sign out from the current user
	void signOut();
	/**
	 * Platform-specific part of signOut. CommonAuth calls it after removing player data and before
	 * clearing the token and user.
	 */
	void signOutImpl();

	// implemented natively, returns a token identifying the user with the backend
	void getAuthTokenImpl(AuthTokenResponse authTokenResponse);

	/**
	 * Returns the cached token while it is valid, and otherwise asks getAuthTokenImpl.
	 */
	void getAuthToken(AuthTokenResponse authTokenResponse);

	AuthedUserWrapper getAuthedUserWrapper();

	PreviousAccounts getPreviousAccounts();
	// links an anonymous user to an account of the given provider
	void tryToLinkAnonymousToAnAccount(AuthedUserWrapper anonymousUser, AuthProvider authProvider, CredentialWrapper credentialWrapper, LinkToAccountCallback linkToAccountCallback);

	// signs into an account of the given provider
	void signInToAccount(AuthProvider authProvider, String email, SignIntoAccountCallback signIntoAccountCallback);

	/**
	 * Exchanges a provider credential for a Firebase sign-in. The result arrives through the
	 * callback.
	 */
	void signIntoFirebase(AuthProvider authProvider, CredentialWrapper credentialWrapper, SignIntoFirebaseCallback signIntoFirebaseCallback);

	void removePreviousAccount(AuthProvider authProvider, String identifier);
	boolean isLinked(AuthProvider applicationReferenceToAuthProvider);

	boolean isLoggedIn();

	/**
	 * Expiry is in seconds since the epoch. CommonAuth compares it with currentTimeMillis / 1000.
	 */
	interface AuthTokenResponse {
		void onAuthTokenReceived(String authToken, long expiry);
		void failed();
	}

	/**
	 * Returns the email linked with the given provider, or a fallback to what the user is currently linked as
	 * when no email can be obtained.
	 */
	String getLinkEmailOrFallback(AuthProvider appleIdProvider);

	boolean isLinkedToAny();
}
