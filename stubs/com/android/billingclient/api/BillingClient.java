// Stand-in for com.android.billingclient.api.BillingClient (Google Play Billing, served only as an
// AAR). There is no store here: every product asked for is listed (at no price, in the currency of
// the device's locale), and a purchase flow ends unpaid (USER_CANCELED) unless a test has set a
// purchase of that product with setPurchase; each flow logs its product and outcome. Listeners are
// called on the calling thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BillingClient {

	public @interface BillingResponseCode {
		int SERVICE_DISCONNECTED = -1;
		int OK = 0;
		int USER_CANCELED = 1;
		int SERVICE_UNAVAILABLE = 2;
		int BILLING_UNAVAILABLE = 3;
		int ITEM_UNAVAILABLE = 4;
		int DEVELOPER_ERROR = 5;
		int ERROR = 6;
		int ITEM_ALREADY_OWNED = 7;
		int ITEM_NOT_OWNED = 8;
	}

	public @interface ProductType {
		String INAPP = "inapp";
		String SUBS = "subs";
	}

	/** Purchases that tests have set, by purchase token, with their product type. */
	private static final Map<String, Purchase> purchases = new LinkedHashMap<>();
	private static final Map<String, String> purchaseTypes = new LinkedHashMap<>();

	private final PurchasesUpdatedListener listener;
	private boolean connected;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder(context);
	}

	/**
	 * For tests only: the store owns this purchase of a product of the given type. A purchase flow of
	 * one of its products answers with it, and queryPurchasesAsync lists it until it is consumed.
	 */
	public static void setPurchase(String productType, Purchase purchase) {
		synchronized (purchases) {
			purchases.put(purchase.getPurchaseToken(), purchase);
			purchaseTypes.put(purchase.getPurchaseToken(), productType);
		}
	}

	public boolean isReady() {
		return connected;
	}

	public void startConnection(BillingClientStateListener stateListener) {
		connected = true;
		stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
	}

	public void endConnection() {
		connected = false;
	}

	public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
		List<ProductDetails> list = new ArrayList<>();
		if (!connected) {
			responseListener.onProductDetailsResponse(disconnected(), new QueryProductDetailsResult(list));
			return;
		}
		Locale locale = Locale.getDefault();
		String currencyCode = currencyOf(locale);
		NumberFormat format = NumberFormat.getCurrencyInstance(locale);
		format.setCurrency(Currency.getInstance(currencyCode));
		String formattedPrice = format.format(0);
		for (QueryProductDetailsParams.Product product : params.getProductList()) {
			list.add(new ProductDetails(product.getProductId(), product.getProductType(), 0L, currencyCode, formattedPrice));
		}
		responseListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), new QueryProductDetailsResult(list));
	}

	private static String currencyOf(Locale locale) {
		try {
			return Currency.getInstance(locale).getCurrencyCode();
		} catch (IllegalArgumentException | NullPointerException e) {
			return "USD";
		}
	}

	public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
		if (!connected) {
			responseListener.onQueryPurchasesResponse(disconnected(), new ArrayList<>());
			return;
		}
		List<Purchase> owned = new ArrayList<>();
		synchronized (purchases) {
			for (Map.Entry<String, Purchase> entry : purchases.entrySet()) {
				if (params.getProductType().equals(purchaseTypes.get(entry.getKey()))) {
					owned.add(entry.getValue());
				}
			}
		}
		responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), owned);
	}

	/**
	 * Opens the purchase flow (OK) and ends it at once: with a purchase a test has set for the product,
	 * or else unpaid, as USER_CANCELED.
	 */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		if (!connected) {
			return disconnected();
		}
		String productId = params.getProductDetailsParamsList().get(0).getProductDetails().getProductId();
		Purchase paid = null;
		synchronized (purchases) {
			for (Purchase purchase : purchases.values()) {
				if (purchase.getProducts().contains(productId)) {
					paid = purchase;
				}
			}
		}
		Log.i("BillingClient", "purchase flow of " + productId + ": " + (paid != null ? "paid by a test's purchase" : "not paid"));
		if (paid != null) {
			List<Purchase> list = new ArrayList<>();
			list.add(paid);
			listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), list);
		} else {
			listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "Not paid: no store is connected"), null);
		}
		return result(BillingResponseCode.OK, "");
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
		if (!connected) {
			responseListener.onConsumeResponse(disconnected(), params.getPurchaseToken());
			return;
		}
		boolean owned;
		synchronized (purchases) {
			owned = purchases.remove(params.getPurchaseToken()) != null;
			purchaseTypes.remove(params.getPurchaseToken());
		}
		responseListener.onConsumeResponse(owned ? result(BillingResponseCode.OK, "")
			: result(BillingResponseCode.ITEM_NOT_OWNED, "No purchase with this token"), params.getPurchaseToken());
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
		if (!connected) {
			responseListener.onAcknowledgePurchaseResponse(disconnected());
			return;
		}
		boolean owned;
		synchronized (purchases) {
			owned = purchases.containsKey(params.getPurchaseToken());
		}
		responseListener.onAcknowledgePurchaseResponse(owned ? result(BillingResponseCode.OK, "")
			: result(BillingResponseCode.ITEM_NOT_OWNED, "No purchase with this token"));
	}

	private static BillingResult disconnected() {
		return result(BillingResponseCode.SERVICE_DISCONNECTED, "Client is not connected");
	}

	private static BillingResult result(int code, String message) {
		return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
	}

	public static final class Builder {
		private final Context context;
		private PurchasesUpdatedListener listener;
		private PendingPurchasesParams pendingPurchasesParams;

		private Builder(Context context) {
			this.context = context;
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder enablePendingPurchases(PendingPurchasesParams params) {
			this.pendingPurchasesParams = params;
			return this;
		}

		/** The client here never loses its connection, so there is nothing to reconnect. */
		public Builder enableAutoServiceReconnection() {
			return this;
		}

		public BillingClient build() {
			if (context == null) {
				throw new IllegalArgumentException("Please provide a valid Context.");
			}
			if (listener == null) {
				throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
			}
			if (pendingPurchasesParams == null) {
				throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
			}
			return new BillingClient(listener);
		}
	}
}
