// Stand-in for com.android.billingclient.api.ProductDetails (Google Play Billing, AAR only): a
// product as BillingClient lists it. A subscription has one offer with one pricing phase.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class ProductDetails {
	private final String productId;
	private final String productType;
	private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;
	private final List<SubscriptionOfferDetails> subscriptionOfferDetails;

	ProductDetails(String productId, String productType, long priceAmountMicros, String currencyCode, String formattedPrice) {
		this.productId = productId;
		this.productType = productType;
		if (BillingClient.ProductType.SUBS.equals(productType)) {
			oneTimePurchaseOfferDetails = null;
			subscriptionOfferDetails = new ArrayList<>();
			List<PricingPhase> phases = new ArrayList<>();
			phases.add(new PricingPhase(priceAmountMicros, currencyCode, formattedPrice));
			// The offer token is built from the product id, so "premium" gives "premium:base",
			// where Play Billing hands over an opaque store token; the one phase has no billing
			// period or recurrence mode.
			subscriptionOfferDetails.add(new SubscriptionOfferDetails(productId + ":base", new PricingPhases(phases)));
		} else {
			oneTimePurchaseOfferDetails = new OneTimePurchaseOfferDetails(priceAmountMicros, currencyCode, formattedPrice);
			subscriptionOfferDetails = null;
		}
	}

	public String getProductId() {
		return productId;
	}

	public String getProductType() {
		return productType;
	}

	/** The store's display name; without a store catalog it is the product id. */
	public String getName() {
		return productId;
	}

	public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
		return oneTimePurchaseOfferDetails;
	}

	public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
		return subscriptionOfferDetails;
	}

	public static final class OneTimePurchaseOfferDetails {
		private final long priceAmountMicros;
		private final String priceCurrencyCode;
		private final String formattedPrice;

		OneTimePurchaseOfferDetails(long priceAmountMicros, String priceCurrencyCode, String formattedPrice) {
			this.priceAmountMicros = priceAmountMicros;
			this.priceCurrencyCode = priceCurrencyCode;
			this.formattedPrice = formattedPrice;
		}

		public long getPriceAmountMicros() {
			return priceAmountMicros;
		}

		public String getPriceCurrencyCode() {
			return priceCurrencyCode;
		}

		public String getFormattedPrice() {
			return formattedPrice;
		}
	}

	public static final class SubscriptionOfferDetails {
		private final String offerToken;
		private final PricingPhases pricingPhases;

		SubscriptionOfferDetails(String offerToken, PricingPhases pricingPhases) {
			this.offerToken = offerToken;
			this.pricingPhases = pricingPhases;
		}

		public String getOfferToken() {
			return offerToken;
		}

		public PricingPhases getPricingPhases() {
			return pricingPhases;
		}
	}

	public static final class PricingPhases {
		private final List<PricingPhase> pricingPhaseList;

		PricingPhases(List<PricingPhase> pricingPhaseList) {
			this.pricingPhaseList = pricingPhaseList;
		}

		public List<PricingPhase> getPricingPhaseList() {
			return pricingPhaseList;
		}
	}

	public static final class PricingPhase {
		private final long priceAmountMicros;
		private final String priceCurrencyCode;
		private final String formattedPrice;

		PricingPhase(long priceAmountMicros, String priceCurrencyCode, String formattedPrice) {
			this.priceAmountMicros = priceAmountMicros;
			this.priceCurrencyCode = priceCurrencyCode;
			this.formattedPrice = formattedPrice;
		}

		public long getPriceAmountMicros() {
			return priceAmountMicros;
		}

		public String getPriceCurrencyCode() {
			return priceCurrencyCode;
		}

		public String getFormattedPrice() {
			return formattedPrice;
		}
	}
}
