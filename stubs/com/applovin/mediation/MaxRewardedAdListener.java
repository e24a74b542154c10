// Stand-in for com.applovin.mediation.MaxRewardedAdListener (AppLovin MAX SDK, AAR only).
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
	void onUserRewarded(MaxAd ad, MaxReward reward);
}
