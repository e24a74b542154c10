// Stand-in for com.android.billingclient.api.ConsumeResponseListener (Google Play Billing, AAR only).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
	void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
