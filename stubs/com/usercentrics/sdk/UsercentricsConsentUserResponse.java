// Stand-in for com.usercentrics.sdk.UsercentricsConsentUserResponse (Usercentrics consent SDK, AAR only).
package com.usercentrics.sdk;

import java.util.List;

public class UsercentricsConsentUserResponse {
	private final List<UsercentricsServiceConsent> consents;

	UsercentricsConsentUserResponse(List<UsercentricsServiceConsent> consents) {
		this.consents = consents;
	}

	public List<UsercentricsServiceConsent> getConsents() {
		return consents;
	}
}
