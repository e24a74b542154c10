// Stand-in for com.applovin.sdk.AppLovinSdkSettings (AppLovin MAX SDK, AAR only).
package com.applovin.sdk;

import android.content.Context;
import android.net.Uri;

public class AppLovinSdkSettings {
	private final TermsAndPrivacyPolicyFlowSettings termsAndPrivacyPolicyFlowSettings = new TermsAndPrivacyPolicyFlowSettings();

	public AppLovinSdkSettings(Context context) {
	}

	public TermsAndPrivacyPolicyFlowSettings getTermsAndPrivacyPolicyFlowSettings() {
		return termsAndPrivacyPolicyFlowSettings;
	}

	/**
	 * These values are stored but never read here; the SDK uses them to show its terms and privacy
	 * flow.
	 */
	public static class TermsAndPrivacyPolicyFlowSettings {
		private boolean enabled;
		private Uri privacyPolicyUri;

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		public void setPrivacyPolicyUri(Uri privacyPolicyUri) {
			this.privacyPolicyUri = privacyPolicyUri;
		}
	}
}
