// Stand-in for com.google.android.ump.ConsentInformation (Google User Messaging Platform, served
// only as an AAR). The consent server would place the user by location; here the country of the
// device's locale decides: consent is required in the EEA, the United Kingdom and Switzerland, and
// stays required, as no consent form can be shown here to obtain it.
package com.google.android.ump;

import android.app.Activity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class ConsentInformation {
	private static final Set<String> CONSENT_REGION = new HashSet<>(Arrays.asList(
		"AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV",
		"LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB", "CH"));

	public @interface ConsentStatus {
		int UNKNOWN = 0;
		int NOT_REQUIRED = 1;
		int REQUIRED = 2;
		int OBTAINED = 3;
	}

	public interface OnConsentInfoUpdateSuccessListener {
		void onConsentInfoUpdateSuccess();
	}

	public interface OnConsentInfoUpdateFailureListener {
		void onConsentInfoUpdateFailure(FormError formError);
	}

	private int consentStatus = ConsentStatus.UNKNOWN;

	ConsentInformation() {
	}

	public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
		OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
		String country = Locale.getDefault().getCountry();
		synchronized (this) {
			consentStatus = CONSENT_REGION.contains(country) ? ConsentStatus.REQUIRED : ConsentStatus.NOT_REQUIRED;
		}
		// This runs on the caller's thread before requestConsentInfoUpdate returns. The UMP SDK
		// calls it later, after its server answers, so here code placed after the request runs
		// second.
		onSuccess.onConsentInfoUpdateSuccess();
	}

	public synchronized int getConsentStatus() {
		return consentStatus;
	}
}
