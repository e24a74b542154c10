// Stand-in for com.appsflyer.AFAdRevenueData (AppsFlyer SDK, AAR only).
package com.appsflyer;

public final class AFAdRevenueData {
	private final String monetizationNetwork;
	private final MediationNetwork mediationNetwork;
	private final String currencyIso4217Code;
	private final double revenue;

	public AFAdRevenueData(String monetizationNetwork, MediationNetwork mediationNetwork, String currencyIso4217Code, double revenue) {
		this.monetizationNetwork = monetizationNetwork;
		this.mediationNetwork = mediationNetwork;
		this.currencyIso4217Code = currencyIso4217Code;
		this.revenue = revenue;
	}

	@Override
	public String toString() {
		return monetizationNetwork + " via " + mediationNetwork + ": " + revenue + " " + currencyIso4217Code;
	}
}
