// Part of the stand-in for AppLovin MAX's full-screen ads (com.applovin.mediation.ads, served only
// as an AAR): an ad unit that loads at once and, shown, draws nothing, reports its impression and
// closes; a rewarded ad gives its reward before it closes. Listeners are called on the calling thread.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

class PlainFullscreenAd {
	private final String adUnitId;
	private final MaxAdFormat format;
	private MaxAdListener listener;
	private MaxRewardedAdListener rewardListener;
	private MaxAdRevenueListener revenueListener;
	private boolean ready;

	PlainFullscreenAd(String adUnitId, MaxAdFormat format) {
		this.adUnitId = adUnitId;
		this.format = format;
	}

	void listen(MaxAdListener listener) {
		this.listener = listener;
	}

	void listenForReward(MaxRewardedAdListener rewardListener) {
		this.listener = rewardListener;
		this.rewardListener = rewardListener;
	}

	public void setRevenueListener(MaxAdRevenueListener revenueListener) {
		this.revenueListener = revenueListener;
	}

	/**
	 * The load finishes at once, and onAdLoaded fires before loadAd returns; the SDK loads over
	 * the network and calls back later.
	 */
	public void loadAd() {
		synchronized (this) {
			ready = true;
		}
		if (listener != null) {
			listener.onAdLoaded(new MaxAd(adUnitId, format, null));
		}
	}

	public synchronized boolean isReady() {
		return ready;
	}

	/** A shown ad is used up; the next show needs another load. */
	void show(String placement) {
		MaxAd ad = new MaxAd(adUnitId, format, placement);
		boolean wasReady;
		synchronized (this) {
			wasReady = ready;
			ready = false;
		}
		if (listener == null) {
			return;
		}
		if (!wasReady) {
			listener.onAdDisplayFailed(ad, new MaxError(MaxError.AD_NOT_READY, "Attempted to show ad when not ready"));
			return;
		}
		listener.onAdDisplayed(ad);
		if (revenueListener != null) {
			revenueListener.onAdRevenuePaid(ad);
		}
		if (rewardListener != null) {
			// The reward is always an empty label and a zero amount, not the reward configured for
			// the ad unit.
			rewardListener.onUserRewarded(ad, new MaxReward(MaxReward.DEFAULT_LABEL, MaxReward.DEFAULT_AMOUNT));
		}
		listener.onAdHidden(ad);
	}
}
