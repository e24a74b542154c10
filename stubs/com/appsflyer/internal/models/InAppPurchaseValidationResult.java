// Stand-in for com.appsflyer.internal.models.InAppPurchaseValidationResult (AppsFlyer purchase
// connector, AAR only).
package com.appsflyer.internal.models;

public class InAppPurchaseValidationResult {
	private final boolean success;

	public InAppPurchaseValidationResult(boolean success) {
		this.success = success;
	}

	public boolean getSuccess() {
		return success;
	}
}
