/*
 * Contract for an ad backend: registering requesters per unit, checking readiness, showing ads or
 * granting rewards, and receiving completion and failure callbacks. It is also launcher-injectable
 * and reloadable.
 */
package com.dralevia.engine.ads;

import com.dralevia.engine.api.Reloadable;
import com.dralevia.engine.platform.LauncherInjectable;

public interface IAds<T> extends LauncherInjectable<T>, Reloadable {
	void registerRequester(RewardedAdRequesterInterface requester, String product, AdUnits.AdUnitData adUnit);

	void setRewardedAdConfirmationDelegate(RewardedAdConfirmationDelegate delegate);

	boolean isAdUnitReady(AdUnits.AdUnitData unit);

	void showAd(RewardedAdRequesterInterface requester);

	void showDebug();

	void giveImmediately(RewardedAdRequesterInterface currentWatchingAd);

	/**
	 * In CommonAds, a reload follows only when failed is false and wasForFree is true.
	 */
	void onCurrentRewardVideoWatched(boolean failed, boolean wasForFree, double revenue, boolean wasAFreebie, boolean wasInterstitial);

	void failedToShowAd(String errorType, String errorCode, String network);

	void preloadAdUnit(AdUnits.AdUnitData t);

	boolean isInGDPR();

	void showAppLovinConsentFlow();

}
