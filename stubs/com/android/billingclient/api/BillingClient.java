// Stand-in for com.android.billingclient.api.BillingClient (Google Play Billing, served only as an
// AAR). There is no store here: every product asked for is listed (at no price, in the currency of
// the device's locale), no purchase is owned, and a purchase flow ends unpaid (USER_CANCELED); each
// flow logs its product. Listeners are called on the calling thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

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

	private final PurchasesUpdatedListener listener;
	private boolean connected;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder(context);
	}

	public boolean isReady() {
		return connected;
	}

	public void startConnection(BillingClientStateListener stateListener) {
		// Setup always succeeds before this method returns, and onBillingServiceDisconnected is
		// never called; Play Billing reports setup asynchronously.
		connected = true;
		stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
	}

	public void endConnection() {
		// In Play Billing a closed client cannot be reused, but here a later startConnection
		// connects it again.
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
			// A locale without a country, such as plain "en", makes Currency throw, so the stub
			// falls back to USD; Play Billing takes the currency from the store account.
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
		responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), new ArrayList<>());
	}

	/**
	 * Opens the purchase flow (OK) and ends it at once, unpaid, as USER_CANCELED.
	 */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		if (!connected) {
			return disconnected();
		}
		String productId = params.getProductDetailsParamsList().get(0).getProductDetails().getProductId();
		// The activity is never used and no purchase screen appears, and only the first product is
		// read.
		Log.i("BillingClient", "purchase flow of " + productId + ": not paid");
		listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "Not paid: no store is connected"), null);
		return result(BillingResponseCode.OK, "");
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
		if (!connected) {
			responseListener.onConsumeResponse(disconnected(), params.getPurchaseToken());
			return;
		}
		responseListener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "No purchase with this token"), params.getPurchaseToken());
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
		if (!connected) {
			responseListener.onAcknowledgePurchaseResponse(disconnected());
			return;
		}
		responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "No purchase with this token"));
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
