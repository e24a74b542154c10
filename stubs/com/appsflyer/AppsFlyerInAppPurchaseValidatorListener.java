// Stand-in for com.appsflyer.AppsFlyerInAppPurchaseValidatorListener (AppsFlyer SDK, AAR only).
package com.appsflyer;

public interface AppsFlyerInAppPurchaseValidatorListener {
	void onValidateInApp();

	void onValidateInAppFailure(String error);
}
