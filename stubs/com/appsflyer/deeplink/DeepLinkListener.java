// Stand-in for com.appsflyer.deeplink.DeepLinkListener (AppsFlyer SDK, AAR only).
package com.appsflyer.deeplink;

public interface DeepLinkListener {
	void onDeepLinking(DeepLinkResult deepLinkResult);
}
