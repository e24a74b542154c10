// Stand-in for com.appsflyer.MediationNetwork (AppsFlyer SDK, AAR only).
package com.appsflyer;

public enum MediationNetwork {
	APPLOVIN_MAX
}
