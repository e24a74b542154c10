// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInOptions (Google Sign-In of Play
// services, AAR only).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
	public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, null);

	private final String serverClientId;
	private final String accountName;

	private GoogleSignInOptions(String serverClientId, String accountName) {
		this.serverClientId = serverClientId;
		this.accountName = accountName;
	}

	String getServerClientId() {
		return serverClientId;
	}

	String getAccountName() {
		return accountName;
	}

	public static final class Builder {
		private String serverClientId;
		private String accountName;

		public Builder() {
		}

		public Builder(GoogleSignInOptions options) {
			this.serverClientId = options.serverClientId;
			this.accountName = options.accountName;
		}

		/** An ID token for this server client id is returned with the account. */
		public Builder requestIdToken(String serverClientId) {
			this.serverClientId = serverClientId;
			return this;
		}

		/** The local account has no email or id beyond its ID token, so these scopes add nothing. */
		public Builder requestEmail() {
			return this;
		}

		public Builder requestId() {
			return this;
		}

		public Builder setAccountName(String accountName) {
			this.accountName = accountName;
			return this;
		}

		public GoogleSignInOptions build() {
			return new GoogleSignInOptions(serverClientId, accountName);
		}
	}
}
