// Stand-in for com.google.firebase.auth.AuthCredential (Firebase Authentication, AAR only): a
// provider's token. The sign-in stand-ins make tokens "<identity>.<nonce>", so the identity a
// credential proves is the token up to its first dot.
package com.google.firebase.auth;

/**
 * The identity here is whatever precedes the token's first dot, read locally; Firebase instead
 * sends the token to its backend to verify it.
 */
public class AuthCredential {
	private final String provider;
	private final String token;

	AuthCredential(String provider, String token) {
		if (token == null || token.isEmpty()) {
			throw new IllegalArgumentException("A credential needs a token");
		}
		this.provider = provider;
		this.token = token;
	}

	public String getProvider() {
		return provider;
	}

	String identity() {
		int dot = token.indexOf('.');
		return dot > 0 ? token.substring(0, dot) : token;
	}

	String key() {
		return provider + "/" + identity();
	}
}
