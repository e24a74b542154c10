/*
 * Adapts a Play Billing purchase to the engine's IPurchase by forwarding each getter to the
 * wrapped object and always reporting the Google Play platform.
 */
package com.dralevia.engine.platform;

import com.android.billingclient.api.Purchase;

/**
 * A Play Billing purchase seen as an IPurchase.
 */
public class AndroidPurchaseWrapper implements IPurchase {

	private final Purchase purchase;

	public AndroidPurchaseWrapper (Purchase purchase) {
		this.purchase = purchase;
	}

	@Override
	public PurchasePlatform getPurchasePlatform () {
		return PurchasePlatform.GOOGLE_PLAY_STORE;
	}

	@Override
	public String getPackage () {
		return purchase.getPackageName();
	}

	@Override
	public String getSKU () {
		// Only the first product is reported, so a purchase covering several products appears as
		// its first one.
		return purchase.getProducts().get(0);
	}

	@Override
	public String getOrderID () {
		return purchase.getOrderId();
	}

	@Override
	public String getPurchaseToken () {
		return purchase.getPurchaseToken();
	}

	@Override
	public String getDeveloperPayload () {
		return purchase.getDeveloperPayload();
	}
}
