/*
 * Connects the game to Play Billing. inject builds and connects the BillingClient. Product queries
 * fill detailsMap with ProductDetails and iapDataMap with display prices, and purchaseProduct uses
 * detailsMap to hand the sku to the alternate payment module, replay a still-owned purchase, or
 * launch the Play purchase flow. Results arrive through purchasesUpdatedListener into
 * handlePurchase, which sends completed purchases through verifyWithServer to
 * commonValidatePurchaseViaAuth; consumePurchase and acknowledgePurchase finish them later from a
 * LocalPurchaseRecord. Billing callbacks post follow-up work with Gdx.app.postRunnable so events
 * fire on the libGDX render thread, and fetchAdditionalSkus waits until setup has succeeded.
 */
package com.dralevia.engine.platform;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.YooMoney;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.billing.ActiveSubscriptionsFetchedEvent;
import com.dralevia.engine.events.list.billing.BillingSKUDetailsFetchedEvent;
import com.dralevia.engine.events.list.billing.LockShopItemsEvent;
import com.dralevia.engine.events.list.billing.PurchaseFailedEvent;
import com.dralevia.engine.events.list.billing.UnlockShopItemsEvent;
import com.dralevia.engine.events.payments.RUBCurrencyCodeProductFetched;
import com.dralevia.engine.logic.ATransactionManager;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.platform.billing.IAPData;
import com.dralevia.engine.platform.billing.LocalPurchaseRecord;
import com.dralevia.engine.platform.billing.ProductType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BillingImpl extends CommonBilling<AndroidLauncherWrapper> {
	private final static String TAG = "BillingImpl";
	private static final Logger log = LoggerFactory.getLogger(BillingImpl.class);

	private BillingClient billingClient;
	AndroidLauncherWrapper activity;
	private PurchasesUpdatedListener purchasesUpdatedListener;

	/**
	 * ProductDetails keyed by product id, filled by every details query; purchaseProduct and
	 * verifyWithServer can only act on skus present here.
	 */
	private ObjectMap<String, ProductDetails> detailsMap = new ObjectMap<>();
	/**
	 * Display data built from the same query results, keyed by product id and returned by
	 * getSkuData.
	 */
	private ObjectMap<String, IAPData> iapDataMap = new ObjectMap<>();
	private ArrayList<String> querySKUList = new ArrayList<>();
	private ArrayList<String> querySubscriptionsSKUList = new ArrayList<>();
	/**
	 * Purchase token for each active subscription, keyed by the first product id of its purchase
	 * and filled by fetchPurchases.
	 */
	private ObjectMap<String, String> subscriptionTokenMap = new ObjectMap<>();
	private BillingClientStateListener billingClientStateListener;
	/**
	 * Set to true once setup reports OK and never reset here; fetchAdditionalSkus polls it before
	 * querying.
	 */
	private boolean billingClientConnected = false;

	/**
	 * One map instance reused by verifyWithServer: it is cleared and refilled for each product
	 * before being passed to validation.
	 */
	private ObjectMap<String, Object> userParamsTmp = new ObjectMap<>();
	/**
	 * In-app purchases the store still reports as owned when the client connects, keyed by each
	 * product id in the purchase.
	 */
	private ObjectMap<String, Purchase> purchasesStillOnSystem = new ObjectMap<>();

	@Override
	public void inject(AndroidLauncherWrapper application) {
		this.activity = application;
		// A successful update is handled one purchase at a time, and each is verified separately.
		// Any other response code, cancel included, fires the failure events.
		purchasesUpdatedListener = new PurchasesUpdatedListener() {
			@Override
			public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
					&& purchases != null) {

					for (Purchase purchase : purchases) {
						handlePurchase(purchase);
					}
				} else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
					handlePurchaseError();
				} else {
					handlePurchaseError();
				}


			}
		};
		// Lets one-time products go through the pending state. handlePurchase ignores such
		// purchases until a later update reports them as PURCHASED.
		PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder()
			.enableOneTimeProducts()
			.build();

		billingClient = BillingClient.newBuilder(this.activity.getActivity())
			.setListener(purchasesUpdatedListener)
			.enablePendingPurchases(pendingPurchasesParams)
			.enableAutoServiceReconnection()
			.build();

		billingClientStateListener = new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					// If the libGDX application is gone there is no render thread to post to, so
					// the connected state is never set.
					if (Gdx.app == null) {
						return;
					}
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							billingClientConnected();
						}
					});
				}
			}

			@Override
			public void onBillingServiceDisconnected() {

			}
		};
		billingClient.startConnection(billingClientStateListener);
	}

	/**
	 * Runs on the render thread after a successful setup. It marks the client usable and snapshots
	 * owned in-app purchases so purchaseProduct can replay one instead of starting a new flow. A
	 * purchase containing two products is stored under both ids.
	 */
	private void billingClientConnected(){
		billingClientConnected = true;

		billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
			@Override
			public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null){
					for (Purchase purchase : list){
						for (String sku : purchase.getProducts()){
							purchasesStillOnSystem.put(sku, purchase);
						}
					}
				}
			}
		});
	}

	/**
	 * Looks up owned subscriptions and reports their product ids together with shouldMigrateCheck.
	 * Only the first product id of each purchase is recorded. On a non-OK response no event fires,
	 * so listeners get nothing rather than an empty list.
	 */
	private void fetchPurchases(boolean shouldMigrateCheck){
		billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
			new PurchasesResponseListener() {
				@Override
				public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
						Array<String> subscriptions = new Array<>();
						if (list  != null) {
							for (Purchase purchase : list){
								String productId = purchase.getProducts().get(0);
								subscriptions.add(productId);
								subscriptionTokenMap.put(productId, purchase.getPurchaseToken());
							}
						}


						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								ActiveSubscriptionsFetchedEvent.fire(subscriptions, null, shouldMigrateCheck);
							}
						});
					}
				}
			});
	}

	@Override
	public void setSKUList(Array<Sku> skuList) {
		querySKUList.clear();
		Iterator<Sku> iterator = skuList.iterator();
		while (iterator.hasNext()) {
			Sku next = iterator.next();
			querySKUList.add(next.getName());
		}
	}

	@Override
	public void fetchAdditionalSkus( Array<String> skuList) {
		// Until setup succeeds, the call reschedules itself every 2 seconds with the same list.
		// There is no limit, so it keeps polling if the client never connects.
		if(!billingClientConnected){
			Timer.schedule(new Timer.Task() {
				@Override
				public void run() {
					fetchAdditionalSkus(skuList);
				}
			}, 2f);
			return;
		}

		final Array<String> safeSkuList = skuList;
		ArrayList<String> skuListAdditional = new ArrayList<>();
		Iterator<String> iterator = skuList.iterator();
		while (iterator.hasNext()) {
			String next = iterator.next();
			skuListAdditional.add(next);
		}
		ArrayList<QueryProductDetailsParams.Product> products = new ArrayList<>();
		for (String sku : skuListAdditional) {
			products.add(QueryProductDetailsParams.Product.newBuilder()
				.setProductId(sku)
				.setProductType(BillingClient.ProductType.INAPP)
				.build());
		}
		QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
			.setProductList(products)
			.build();

		billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
			@Override
			public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
				List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
				int responseCode = billingResult.getResponseCode();

				// Any non-OK result retries the whole query after 2 seconds. The Timer is
				// scheduled from the render thread, and safeSkuList is simply the original list
				// reference.
				if(responseCode == BillingClient.BillingResponseCode.OK){

				} else {
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							Timer.schedule(new Timer.Task() {
								@Override
								public void run() {
									fetchAdditionalSkus(safeSkuList);//Recursive call to try again
								}
							}, 2f);
						}
					});
					return;
				}

				final Array<String> additionalInappSkusFetched = new Array<>();
				// Each returned product is assumed to be a one-time product, because its
				// OneTimePurchaseOfferDetails is read without a null check.
				for(ProductDetails productDetails : productDetailsList){
					additionalInappSkusFetched.add(productDetails.getProductId());
					ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
					long priceAmountMicros = offerDetails.getPriceAmountMicros();
					String priceCurrencyCode = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();

					// Currency.getInstance throws IllegalArgumentException for a code that is not
					// ISO 4217, which would end the loop and skip the event.
					Currency currency = Currency.getInstance(priceCurrencyCode);
					String symbol = currency.getSymbol();


					// Micros to currency units, e.g. 4_990_000 micros gives 4.99f.
					float priceValue = (float)priceAmountMicros / 1_000_000f;

					iapDataMap.put(productDetails.getProductId(), new IAPData(productDetails.getProductId(),  offerDetails.getFormattedPrice(),  offerDetails.getFormattedPrice(),  priceCurrencyCode, priceValue, symbol,  productDetails.getName()));

					detailsMap.put(productDetails.getProductId(), productDetails);
				}
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						// Lists only the ids the store returned; requested ids that are unknown to
						// the store are absent.
						BillingSKUDetailsFetchedEvent.fire(additionalInappSkusFetched);
					}
				});
			}
		});
	}

	@Override
	public void setSubscriptionsSKUList(Array<String> subscriptionsSKUList) {
		querySubscriptionsSKUList.clear();
		Iterator<String> iterator = subscriptionsSKUList.iterator();
		while (iterator.hasNext()) {
			String next = iterator.next();
			querySubscriptionsSKUList.add(next);
		}
	}

	@Override
	public IAPData getSkuData(String skuId) {
		// Returns null until a details query has returned this id.
		return iapDataMap.get(skuId, null);
	}

	@Override
	public boolean purchaseProduct(final String skuID, String skuCustomPayloadID) {
		// When the superclass returns true, this call returns false and starts nothing here. Every
		// other path returns true, including an unknown sku.
		boolean canUseYooMoney = super.purchaseProduct(skuID, skuCustomPayloadID);
		if(canUseYooMoney){
			return false;
		}

		if (detailsMap.containsKey(skuID)){
			ProductDetails productDetails = detailsMap.get(skuID);

			// With the superclass flag set, every known sku, subscriptions included, goes to the
			// alternate module. Without it, only non-subscription products priced in RUB go there.
			if (FORCE_YOU_MONEY) {
				YooMoney yooMoney = API.get(YooMoney.class);
				yooMoney.getEmailAndPurchaseProduct(skuID);
				return true;
			} else {
				if (!productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
					if (productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode().equals("RUB")) {
						YooMoney yooMoney = API.get(YooMoney.class);
						yooMoney.getEmailAndPurchaseProduct(skuID);
						return true;
					}

				}
			}

			PlatformUtils platformUtils = API.get(PlatformUtils.class);
			platformUtils.AppsFlyer().prepareCachedEventParams(skuID);

			// An owned purchase found at connection time is verified again instead of launching a
			// new flow. It is removed even when its state is not PURCHASED, so the next attempt
			// for that sku launches the flow.
			if (purchasesStillOnSystem.containsKey(skuID)){
				Purchase purchase = purchasesStillOnSystem.get(skuID);
				if (purchase != null){
					handlePurchase(purchase);
					purchasesStillOnSystem.remove(skuID);
					return true;
				}
			}

			BillingFlowParams.ProductDetailsParams.Builder productDetailsBuilder  = BillingFlowParams.ProductDetailsParams.newBuilder()
				.setProductDetails(productDetails);

			// A subscription needs an offer token. The first offer is always used, so its list
			// must not be empty.
			if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
				String offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
				productDetailsBuilder.setOfferToken(offerToken);
			}

			BillingFlowParams.ProductDetailsParams productDetailsParams = productDetailsBuilder
				.build();
			BillingFlowParams flowParams = BillingFlowParams.newBuilder()
				.setProductDetailsParamsList(Collections.singletonList(productDetailsParams))
				.build();

			// OK only means the purchase screen opened. Locking the shop items lasts until the
			// purchase listener reports a result, and a failure unlocks them.
			int response = billingClient.launchBillingFlow(this.activity.getActivity(), flowParams).getResponseCode();
			if (response == BillingClient.BillingResponseCode.OK) {
				EventModule eventModule = API.get(EventModule.class);
				eventModule.quickFire(LockShopItemsEvent.class);
			} else {
				EventModule eventModule = API.get(EventModule.class);
				eventModule.quickFire(UnlockShopItemsEvent.class);

			}
		} else {
			// Unknown sku, e.g. before fetchProducts has returned, unlocks the shop without
			// starting a purchase.
			EventModule eventModule = API.get(EventModule.class);
			eventModule.quickFire(UnlockShopItemsEvent.class);
		}

		return true;
	}

	/**
	 * Only PURCHASED is verified. Pending purchases are dropped here and come back through
	 * onPurchasesUpdated when their state changes.
	 */
	void handlePurchase(Purchase purchase) {
		if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					verifyWithServer(purchase);
				}
			});
		}
	}

	/**
	 * Runs on the render thread so that both events and the placement change happen together with
	 * game logic.
	 */
	void handlePurchaseError() {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				EventModule eventModule = API.get(EventModule.class);
				eventModule.quickFire(PurchaseFailedEvent.class);
				eventModule.quickFire(UnlockShopItemsEvent.class);

				ATransactionManager aTransactionManager = API.get(ATransactionManager.class);
				aTransactionManager.setPlacement("iap");
			}
		});
	}

	@Override
	public void consumePurchase(LocalPurchaseRecord record) {
		// The token comes from the record's saved payload, so the record must carry the original
		// purchase token or transaction id.
		String purchaseToken = record.getToSendPayload().getData().getData().getPurchaseTokenOrTransactionId();
		ConsumeParams consumeParams = ConsumeParams.newBuilder()
			.setPurchaseToken(purchaseToken)
			.build();

		ConsumeResponseListener listener = new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							log.info("Consumed purchase with token: {}", purchaseToken);
						}
					});
				} else {
					log.error("Failed to consume purchase with token: {}", purchaseToken);
				}
			}
		};

		// Consuming is asynchronous. The result is only logged, and the record is not changed
		// here.
		billingClient.consumeAsync(consumeParams, listener);
	}

	@Override
	public void acknowledgePurchase(LocalPurchaseRecord record) {
		// Same token path as consumePurchase. Acknowledging is used instead of consuming when the
		// purchase must stay owned.
		String purchaseToken = record.getToSendPayload().getData().getData().getPurchaseTokenOrTransactionId();
		AcknowledgePurchaseParams acknowledgePurchaseParams =
			AcknowledgePurchaseParams.newBuilder()
				.setPurchaseToken(purchaseToken)
				.build();

		billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
			@Override
			public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						System.out.println("Acknowledged purchase");
					}
				});
			}
		});
	}

	private void verifyWithServer(Purchase purchase) {
		// One validation request per product in the purchase, all sharing the purchase token and
		// order id.
		for (String productID : purchase.getProducts()) {

			ASaveData data = API.get(ASaveData.class);

			data.get();
			String platform = Gdx.app.getType().name();
			String purchaseToken = purchase.getPurchaseToken();
			PlatformUtils platformUtils = API.get(PlatformUtils.class);
			String packageName = platformUtils.Misc().getPackageName();

			String currency = "";
			long microAmount = 0;
			ProductType productType;
			// Details are missing if the purchase arrives before the product queries have filled
			// detailsMap, or for an id that was never queried. That product is reported as a
			// non-fatal error and skipped without validation.
			ProductDetails productDetails = detailsMap.get(productID);
			if (productDetails == null) {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						try {
							PlatformUtils platformUtils = API.get(PlatformUtils.class);
							platformUtils.Firebase().recordNonFatal(new Exception("ProductDetails is null for sku: " + productID), true);
						} catch (Exception e) {
							//no problem failed to send to firebase
						}
					}
				});
				continue;
			}
			if (productDetails.getProductType().equals(BillingClient.ProductType.INAPP)) {
				ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
				currency = offerDetails.getPriceCurrencyCode();
				microAmount = offerDetails.getPriceAmountMicros();
				productType = ProductType.INAPP;
			} else {
				// A subscription is priced from its first offer's first pricing phase, matching
				// the price shown by fetchProducts.
				ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails().get(0);
				ProductDetails.PricingPhase pricingPhase = subscriptionOfferDetails.getPricingPhases().getPricingPhaseList().get(0);
				microAmount = pricingPhase.getPriceAmountMicros();
				currency = pricingPhase.getPriceCurrencyCode();
				productType  = ProductType.SUBS;
			}

			// Rounds to two decimals with a US locale so the decimal separator is always a dot,
			// e.g. 1_990_000 micros gives "1.99".
			String valueString= String.format(Locale.US, "%.2f", ((float) microAmount / 1_000_000f));
			float value = Float.parseFloat(valueString);

			// The stored GSTAT user params are copied into the shared temp map and the order id is
			// added, so the saved map itself is not modified.
			ObjectMap<String, Object> gstat = data.getUserParams(EventModule.AnalyticsEventType.GSTAT);
			userParamsTmp.clear();
			userParamsTmp.putAll(gstat);
			userParamsTmp.put("order_id", purchase.getOrderId());
			// The placement is fixed to "iap" and the quantity to 1. Prices go as the formatted
			// string together with the currency code.
			commonValidatePurchaseViaAuth(productType, new AndroidPurchaseWrapper(purchase), productID, null, "iap" , purchaseToken, valueString, currency, 1, userParamsTmp);
		}
	}


	/**
	 * Sends two independent queries, in-app then subscriptions. Each fires its own
	 * BillingSKUDetailsFetchedEvent, so listeners can get two events in either order. Neither
	 * checks the response code or waits for billingClientConnected.
	 */
	private void fetchProducts(){
		ArrayList<QueryProductDetailsParams.Product> products = new ArrayList<>();
		for (String sku : querySKUList) {
			products.add(QueryProductDetailsParams.Product.newBuilder()
				.setProductId(sku)
				.setProductType(BillingClient.ProductType.INAPP)
				.build());
		}
		QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
			.setProductList(products)
			.build();
		billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
			@Override
			public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
				List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
				final Array<String> inappSkus = new Array<>();
				for (ProductDetails productDetails : productDetailsList){
					inappSkus.add(productDetails.getProductId());
					ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
					long priceAmountMicros = offerDetails.getPriceAmountMicros();
					String priceCurrencyCode = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();

					Currency currency = Currency.getInstance(priceCurrencyCode);
					String symbol = currency.getSymbol();


					float priceValue = (float)priceAmountMicros / 1_000_000f;

					iapDataMap.put(productDetails.getProductId(), new IAPData(productDetails.getProductId(),  offerDetails.getFormattedPrice(),  offerDetails.getFormattedPrice(),  priceCurrencyCode, priceValue, symbol,  productDetails.getName()));
					detailsMap.put(productDetails.getProductId(), productDetails);

					// Fires once for each RUB-priced product, so several RUB products give several
					// events.
					if (productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode().equalsIgnoreCase("RUB")) {
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								RUBCurrencyCodeProductFetched.quickFire();
							}
						});
					}
				}
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						BillingSKUDetailsFetchedEvent.fire(inappSkus);
					}
				});
			}
		});
		products.clear();
		for (String sku : querySubscriptionsSKUList) {
			products.add(QueryProductDetailsParams.Product.newBuilder()
				.setProductId(sku)
				.setProductType(BillingClient.ProductType.SUBS)
				.build());
		}
		queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
			.setProductList(products)
			.build();
		billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, queryProductDetailsResult) -> {
			List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
			final Array<String> subsSkus = new Array<>();
			// Each subscription must have at least one offer with at least one pricing phase,
			// because both are read at index 0.
			for (ProductDetails productDetails : productDetailsList){
				subsSkus.add(productDetails.getProductId());

				List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = productDetails.getSubscriptionOfferDetails();
				ProductDetails.SubscriptionOfferDetails offerDetails = subscriptionOfferDetailsList.get(0);
				List<ProductDetails.PricingPhase> pricingPhases = offerDetails.getPricingPhases().getPricingPhaseList();
				ProductDetails.PricingPhase pricingPhase  = pricingPhases.get(0);

				long priceAmountMicros = pricingPhase.getPriceAmountMicros();
				String priceCurrencyCode = pricingPhase.getPriceCurrencyCode();

				Currency currency = Currency.getInstance(priceCurrencyCode);
				String symbol = currency.getSymbol();

				// Same micros conversion as for in-app products, applied to the first pricing
				// phase.
				float priceValue = (float)priceAmountMicros / 1_000_000f;

				iapDataMap.put(productDetails.getProductId(), new IAPData(productDetails.getProductId(), pricingPhase.getFormattedPrice(),  pricingPhase.getFormattedPrice(),  priceCurrencyCode, priceValue, symbol,  productDetails.getName()));
				detailsMap.put(productDetails.getProductId(), productDetails);
			}

			Gdx.app.postRunnable(() -> {
				BillingSKUDetailsFetchedEvent.fire(subsSkus);
			});
		});
	}

	@Override
	public void fetchProductInfos() {
		// Only the lists set through setSKUList and setSubscriptionsSKUList are queried.
		fetchProducts();
	}

	@Override
	public ObjectMap<String, String> getSubscriptionTokenMap() {
		// Returns the live map, which fills only after subMigrate's query returns.
		return subscriptionTokenMap;
	}

	@Override
	public void subMigrate() {
		// The true flag is passed through to ActiveSubscriptionsFetchedEvent.
		fetchPurchases(true);
	}

	@Override
	public void restore() {
	}

	@Override
	public void dispose() {
		// endConnection is wrapped so that disposal goes on even if the client throws while
		// shutting down.
		if(billingClient != null){
			try {
				billingClient.endConnection();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public ObjectMap<String, IAPData> getFakeDataMap() {
		return null;
	}
}
