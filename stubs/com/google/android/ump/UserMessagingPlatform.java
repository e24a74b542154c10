// Stand-in for com.google.android.ump.UserMessagingPlatform (Google User Messaging Platform, served
// only as an AAR).
package com.google.android.ump;

import android.content.Context;

public final class UserMessagingPlatform {
	private static ConsentInformation consentInformation;

	private UserMessagingPlatform() {
	}

	public static synchronized ConsentInformation getConsentInformation(Context context) {
		if (consentInformation == null) {
			consentInformation = new ConsentInformation();
		}
		return consentInformation;
	}
}
