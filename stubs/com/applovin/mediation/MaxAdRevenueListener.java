// Stand-in for com.applovin.mediation.MaxAdRevenueListener (AppLovin MAX SDK, AAR only).
package com.applovin.mediation;

public interface MaxAdRevenueListener {
	void onAdRevenuePaid(MaxAd ad);
}
