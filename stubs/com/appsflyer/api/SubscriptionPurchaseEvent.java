// Stand-in for com.appsflyer.api.SubscriptionPurchaseEvent (AppsFlyer purchase connector, AAR only).
package com.appsflyer.api;

import java.util.List;

public class SubscriptionPurchaseEvent {
	private final List<String> productIds;

	public SubscriptionPurchaseEvent(List<String> productIds) {
		this.productIds = productIds;
	}

	public List<String> getProductIds() {
		return productIds;
	}
}
