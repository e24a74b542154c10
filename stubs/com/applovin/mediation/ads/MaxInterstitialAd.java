// Stand-in for com.applovin.mediation.ads.MaxInterstitialAd (AppLovin MAX SDK, served only as an
// AAR): shown, it closes at once; an interstitial gives nothing.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd extends PlainFullscreenAd {

	/**
	 * The activity is ignored here, while the SDK uses it to show the ad.
	 */
	public MaxInterstitialAd(String adUnitId, Activity activity) {
		super(adUnitId, MaxAdFormat.INTERSTITIAL);
	}

	public void setListener(MaxAdListener listener) {
		listen(listener);
	}

	public void showAd(String placement, Activity activity) {
		show(placement);
	}
}
