// Stand-in for com.appsflyer.api.PurchaseClient (AppsFlyer purchase connector, served only as an
// AAR). Observing transactions reads the purchases the Play Billing stand-in holds, asks the data
// sources for each purchase's extra parameters and logs it; AppsFlyer's validation server is not
// reachable, so every validation fails.
package com.appsflyer.api;

import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.appsflyer.internal.models.InAppPurchaseValidationResult;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PurchaseClient {
	private static final String TAG = "AppsFlyerPurchases";

	public interface InAppPurchaseEventDataSource {
		Map<String, Object> onNewPurchases(List<? extends InAppPurchaseEvent> purchaseEvents);
	}

	public interface SubscriptionPurchaseEventDataSource {
		Map<String, Object> onNewPurchases(List<? extends SubscriptionPurchaseEvent> purchaseEvents);
	}

	public interface InAppPurchaseValidationResultListener {
		void onResponse(Map<String, ? extends InAppPurchaseValidationResult> result);

		void onFailure(String result, Throwable error);
	}

	private final Builder config;
	private final Set<String> reported = new HashSet<>();
	private BillingClient billingClient;

	private PurchaseClient(Builder config) {
		this.config = config;
	}

	public void startObservingTransactions() {
		billingClient = BillingClient.newBuilder(config.context)
			.setListener((result, purchases) -> {
				if (purchases != null) {
					report(purchases, false);
				}
			})
			.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
			.build();
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				if (config.logInApps) {
					billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
						(result, purchases) -> report(purchases, false));
				}
				if (config.logSubscriptions) {
					billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
						(result, purchases) -> report(purchases, true));
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
				Log.d(TAG, "billing disconnected, no purchases are observed");
			}
		});
	}

	private void report(List<Purchase> purchases, boolean subscriptions) {
		for (Purchase purchase : purchases) {
			synchronized (reported) {
				if (!reported.add(purchase.getPurchaseToken())) {
					continue;
				}
			}
			Map<String, Object> extra = null;
			if (subscriptions && config.subscriptionDataSource != null) {
				extra = config.subscriptionDataSource.onNewPurchases(Collections.singletonList(new SubscriptionPurchaseEvent(purchase.getProducts())));
			} else if (!subscriptions && config.inAppDataSource != null) {
				extra = config.inAppDataSource.onNewPurchases(Collections.singletonList(new InAppPurchaseEvent(purchase.getProducts())));
			}
			// The extra parameters from the data sources are only logged here; the connector sends
			// them to AppsFlyer with the purchase.
			Log.d(TAG, (subscriptions ? "subscription " : "in-app purchase ") + purchase.getProducts() + " " + extra);
			// Only in-app purchases get a validation callback here. It is always onFailure with a
			// null error, and onResponse is never called.
			if (!subscriptions && config.validationResultListener != null) {
				config.validationResultListener.onFailure("Purchase validation server is not reachable", null);
			}
		}
	}

	public static class Builder {
		private final Context context;
		private final Store store;
		private InAppPurchaseEventDataSource inAppDataSource;
		private SubscriptionPurchaseEventDataSource subscriptionDataSource;
		private InAppPurchaseValidationResultListener validationResultListener;
		private boolean logInApps;
		private boolean logSubscriptions;

		public Builder(Context context, Store store) {
			this.context = context;
			this.store = store;
		}

		public Builder setInAppPurchaseEventDataSource(InAppPurchaseEventDataSource dataSource) {
			this.inAppDataSource = dataSource;
			return this;
		}

		public Builder setSubscriptionPurchaseEventDataSource(SubscriptionPurchaseEventDataSource dataSource) {
			this.subscriptionDataSource = dataSource;
			return this;
		}

		public Builder setInAppValidationResultListener(InAppPurchaseValidationResultListener listener) {
			this.validationResultListener = listener;
			return this;
		}

		public Builder autoLogInApps(boolean autoLogInApps) {
			this.logInApps = autoLogInApps;
			return this;
		}

		public Builder logSubscriptions(boolean logSubscriptions) {
			this.logSubscriptions = logSubscriptions;
			return this;
		}

		/** Only Google Play's purchases can be observed here. */
		public PurchaseClient build() {
			if (store != Store.GOOGLE) {
				throw new IllegalArgumentException("Unsupported store: " + store);
			}
			return new PurchaseClient(this);
		}
	}
}
