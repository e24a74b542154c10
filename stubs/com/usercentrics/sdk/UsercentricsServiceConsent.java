// Stand-in for com.usercentrics.sdk.UsercentricsServiceConsent (Usercentrics consent SDK, AAR only).
package com.usercentrics.sdk;

public class UsercentricsServiceConsent {
	private final String templateId;
	private final boolean status;

	public UsercentricsServiceConsent(String templateId, boolean status) {
		this.templateId = templateId;
		this.status = status;
	}

	public String getTemplateId() {
		return templateId;
	}

	public boolean getStatus() {
		return status;
	}
}
