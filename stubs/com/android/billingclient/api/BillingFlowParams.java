// Stand-in for com.android.billingclient.api.BillingFlowParams (Google Play Billing, AAR only).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class BillingFlowParams {
	private final List<ProductDetailsParams> productDetailsParamsList;

	private BillingFlowParams(List<ProductDetailsParams> productDetailsParamsList) {
		this.productDetailsParamsList = productDetailsParamsList;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	List<ProductDetailsParams> getProductDetailsParamsList() {
		return productDetailsParamsList;
	}

	public static final class Builder {
		private List<ProductDetailsParams> productDetailsParamsList;

		public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
			this.productDetailsParamsList = new ArrayList<>(productDetailsParamsList);
			return this;
		}

		public BillingFlowParams build() {
			if (productDetailsParamsList == null || productDetailsParamsList.isEmpty()) {
				throw new IllegalArgumentException("Details of the products must be provided.");
			}
			return new BillingFlowParams(productDetailsParamsList);
		}
	}

	public static final class ProductDetailsParams {
		private final ProductDetails productDetails;

		private ProductDetailsParams(ProductDetails productDetails) {
			this.productDetails = productDetails;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		ProductDetails getProductDetails() {
			return productDetails;
		}

		public static final class Builder {
			private ProductDetails productDetails;
			private String offerToken;

			public Builder setProductDetails(ProductDetails productDetails) {
				this.productDetails = productDetails;
				return this;
			}

			public Builder setOfferToken(String offerToken) {
				this.offerToken = offerToken;
				return this;
			}

			/** As in Play Billing, a subscription needs the token of one of its offers. */
			public ProductDetailsParams build() {
				if (productDetails == null) {
					throw new IllegalArgumentException("ProductDetails is required for constructing ProductDetailsParams.");
				}
				if (productDetails.getSubscriptionOfferDetails() != null && offerToken == null) {
					throw new IllegalArgumentException("offerToken is required for constructing ProductDetailsParams for subscriptions.");
				}
				// The offer token is checked but not stored, so no offer reaches the flow; Play
				// Billing passes the offer on.
				return new ProductDetailsParams(productDetails);
			}
		}
	}
}
