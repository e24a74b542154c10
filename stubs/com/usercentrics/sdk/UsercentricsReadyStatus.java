// Stand-in for com.usercentrics.sdk.UsercentricsReadyStatus (Usercentrics consent SDK, AAR only).
package com.usercentrics.sdk;

import com.usercentrics.sdk.v2.location.data.UsercentricsLocation;

import java.util.List;

public class UsercentricsReadyStatus {
	private final boolean shouldCollectConsent;
	private final UsercentricsLocation location;
	private final List<UsercentricsServiceConsent> consents;

	UsercentricsReadyStatus(boolean shouldCollectConsent, UsercentricsLocation location, List<UsercentricsServiceConsent> consents) {
		this.shouldCollectConsent = shouldCollectConsent;
		this.location = location;
		this.consents = consents;
	}

	public boolean getShouldCollectConsent() {
		return shouldCollectConsent;
	}

	public UsercentricsLocation getLocation() {
		return location;
	}

	public List<UsercentricsServiceConsent> getConsents() {
		return consents;
	}
}
