// Stand-in for com.applovin.mediation.ads.MaxRewardedAd (AppLovin MAX SDK, served only as an AAR):
// one rewarded ad per ad unit; shown, it ends with its reward callback and closes.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends PlainFullscreenAd {
	private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

	private MaxRewardedAd(String adUnitId) {
		super(adUnitId, MaxAdFormat.REWARDED);
	}

	/**
	 * As in the SDK, there is one instance per ad unit id, but the activity is ignored here.
	 */
	public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
		MaxRewardedAd ad = instances.get(adUnitId);
		if (ad == null) {
			ad = new MaxRewardedAd(adUnitId);
			instances.put(adUnitId, ad);
		}
		return ad;
	}

	public void setListener(MaxRewardedAdListener listener) {
		listenForReward(listener);
	}

	public void showAd(String placement, Activity activity) {
		show(placement);
	}
}
