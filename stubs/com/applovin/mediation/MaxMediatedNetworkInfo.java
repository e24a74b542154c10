// Stand-in for com.applovin.mediation.MaxMediatedNetworkInfo (AppLovin MAX SDK, AAR only).
package com.applovin.mediation;

public class MaxMediatedNetworkInfo {
	private final String name;

	public MaxMediatedNetworkInfo(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
