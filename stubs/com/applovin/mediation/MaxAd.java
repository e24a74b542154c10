// Stand-in for com.applovin.mediation.MaxAd (AppLovin MAX SDK, served only as an AAR): an ad the
// SDK itself serves, with no mediated network and no revenue.
package com.applovin.mediation;

public class MaxAd {
	private final String adUnitId;
	private final MaxAdFormat format;
	private final String placement;

	public MaxAd(String adUnitId, MaxAdFormat format, String placement) {
		this.adUnitId = adUnitId;
		this.format = format;
		this.placement = placement;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public MaxAdFormat getFormat() {
		return format;
	}

	public String getPlacement() {
		return placement;
	}

	/** The ad is the SDK's own, not a mediated network's. */
	public String getNetworkName() {
		return "AppLovin";
	}

	/** Nobody pays for these impressions. */
	public double getRevenue() {
		return 0d;
	}
}
