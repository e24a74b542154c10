// Stand-in for com.google.android.ump.ConsentRequestParameters (Google User Messaging Platform, AAR only).
package com.google.android.ump;

public class ConsentRequestParameters {
	private ConsentRequestParameters() {
	}

	public static final class Builder {
		public ConsentRequestParameters build() {
			return new ConsentRequestParameters();
		}
	}
}
