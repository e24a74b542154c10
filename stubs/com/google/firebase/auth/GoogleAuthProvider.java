// Stand-in for com.google.firebase.auth.GoogleAuthProvider (Firebase Authentication, AAR only).
package com.google.firebase.auth;

public class GoogleAuthProvider {
	public static final String PROVIDER_ID = "google.com";

	/** The ID token proves the identity; an access token adds nothing here. */
	public static AuthCredential getCredential(String idToken, String accessToken) {
		return new AuthCredential(PROVIDER_ID, idToken != null ? idToken : accessToken);
	}
}
