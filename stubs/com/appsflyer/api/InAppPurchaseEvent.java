// Stand-in for com.appsflyer.api.InAppPurchaseEvent (AppsFlyer purchase connector, AAR only).
package com.appsflyer.api;

import java.util.List;

public class InAppPurchaseEvent {
	private final List<String> productIds;

	public InAppPurchaseEvent(List<String> productIds) {
		this.productIds = productIds;
	}

	public List<String> getProductIds() {
		return productIds;
	}
}
