// Stand-in for com.usercentrics.sdk.UsercentricsOptions (Usercentrics consent SDK, AAR only).
package com.usercentrics.sdk;

import com.usercentrics.sdk.models.common.UsercentricsLoggerLevel;

public class UsercentricsOptions {
	/**
	 * Ignored here; Usercentrics fetches its ruleset and logs by these.
	 */
	private String ruleSetId;
	private boolean consentMediation;
	private UsercentricsLoggerLevel loggerLevel = UsercentricsLoggerLevel.NONE;

	public void setRuleSetId(String ruleSetId) {
		this.ruleSetId = ruleSetId;
	}

	public void setConsentMediation(boolean consentMediation) {
		this.consentMediation = consentMediation;
	}

	public void setLoggerLevel(UsercentricsLoggerLevel loggerLevel) {
		this.loggerLevel = loggerLevel;
	}
}
