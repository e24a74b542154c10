// Stand-in for com.appsflyer.deeplink.DeepLink (AppsFlyer SDK, AAR only).
package com.appsflyer.deeplink;

public class DeepLink {
	private final String deepLinkValue;

	public DeepLink(String deepLinkValue) {
		this.deepLinkValue = deepLinkValue;
	}

	public String getDeepLinkValue() {
		return deepLinkValue;
	}
}
