// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (Google Sign-In of Play
// services, AAR only).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
	private final String idToken;

	GoogleSignInAccount(String idToken) {
		this.idToken = idToken;
	}

	/** Present when the options asked for one (requestIdToken). */
	public String getIdToken() {
		return idToken;
	}
}
