// Stand-in for com.android.billingclient.api.Purchase (Google Play Billing, AAR only): a purchase
// read from the store's JSON, as the real class does. Billing's stand-in owns none, so none is made
// here.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {

	public @interface PurchaseState {
		int UNSPECIFIED_STATE = 0;
		int PURCHASED = 1;
		int PENDING = 2;
	}

	private final JSONObject parsedJson;

	/** The signature would let a server verify the purchase; nothing here checks it. */
	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		// The signature is dropped, and this stub has no getSignature, getOriginalJson or
		// isAcknowledged, which Play Billing's Purchase offers.
		this.parsedJson = new JSONObject(jsonPurchaseInfo);
	}

	public List<String> getProducts() {
		List<String> products = new ArrayList<>();
		JSONArray ids = parsedJson.optJSONArray("productIds");
		if (ids != null) {
			for (int i = 0; i < ids.length(); i++) {
				products.add(ids.optString(i));
			}
		} else if (parsedJson.has("productId")) {
			products.add(parsedJson.optString("productId"));
		}
		return products;
	}

	public String getPurchaseToken() {
		return parsedJson.optString("token", parsedJson.optString("purchaseToken"));
	}

	/** The store's state 4 is a pending payment; every other state is a completed purchase. */
	public int getPurchaseState() {
		return parsedJson.optInt("purchaseState", 1) == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
	}

	public String getOrderId() {
		String orderId = parsedJson.optString("orderId");
		return orderId.isEmpty() ? null : orderId;
	}

	public String getPackageName() {
		return parsedJson.optString("packageName");
	}

	public String getDeveloperPayload() {
		return parsedJson.optString("developerPayload");
	}
}
