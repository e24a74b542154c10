// Stand-in for com.google.firebase.installations.InstallationTokenResult (Firebase Installations,
// AAR only).
package com.google.firebase.installations;

public class InstallationTokenResult {
	private final String token;
	private final long tokenExpirationTimestamp;

	InstallationTokenResult(String token, long tokenExpirationTimestamp) {
		this.token = token;
		this.tokenExpirationTimestamp = tokenExpirationTimestamp;
	}

	public String getToken() {
		return token;
	}

	/** Seconds since the epoch. */
	public long getTokenExpirationTimestamp() {
		return tokenExpirationTimestamp;
	}
}
