// Stand-in for com.android.billingclient.api.PendingPurchasesParams (Google Play Billing, AAR only).
package com.android.billingclient.api;

public final class PendingPurchasesParams {
	private PendingPurchasesParams() {
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private boolean oneTimeProducts;

		public Builder enableOneTimeProducts() {
			oneTimeProducts = true;
			return this;
		}

		/** Play Billing requires pending purchases of one-time products to be enabled. */
		public PendingPurchasesParams build() {
			if (!oneTimeProducts) {
				throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
			}
			return new PendingPurchasesParams();
		}
	}
}
