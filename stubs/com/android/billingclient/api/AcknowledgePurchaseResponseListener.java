// Stand-in for com.android.billingclient.api.AcknowledgePurchaseResponseListener (Google Play Billing, AAR only).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
	void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
