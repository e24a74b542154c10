/*
 * Shared billing logic that turns store purchases into server-validated records. Construction
 * fills a static map of restore hooks and registers this object for events. Once core data is
 * ready, a fresh LocalPurchaseProcessor is created, product info is fetched and processing starts
 * on a later frame. purchaseProduct either resumes an existing pending record or remembers an
 * optional custom SKU, which commonValidatePurchaseViaAuth later attaches to the record it builds
 * from the GameAuth response. Server responses are handled inside Gdx.app.postRunnable, so save
 * data, events and the processor queue are changed on the game thread.
 */
package com.dralevia.engine.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.EngineGameAdapter;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.debug.console.Console;
import com.dralevia.engine.debug.console.RawCommandEvent;
import com.dralevia.engine.events.DollarsPurchaseEvent;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.FirstPurchaseEvent;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.engine.events.list.billing.MissionGunHackRestore;
import com.dralevia.engine.events.list.billing.ProductProvisionCritFailureEvent;
import com.dralevia.engine.events.list.billing.PurchaseOwnerByOtherUserEvent;
import com.dralevia.engine.events.list.billing.PurchaseRestoredEvent;
import com.dralevia.engine.events.list.billing.UnlockShopItemsEvent;
import com.dralevia.engine.events.payments.PlayerSpentCurrencyEvent;
import com.dralevia.engine.gameauth.GameAuth;
import com.dralevia.engine.gameauth.GameAuthErrorCodes;
import com.dralevia.engine.gameauth.GameAuthHttpResponseCallback;
import com.dralevia.engine.gameauth.payloads.purchase.GameAuthPurchasePayload;
import com.dralevia.engine.gameauth.payloads.purchase.GameAuthPurchaseValidateResponse;
import com.dralevia.engine.gameauth.payloads.subs.GameAuthSubPayload;
import com.dralevia.engine.logic.data.APlayerData;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.platform.billing.LocalPurchaseProcessor;
import com.dralevia.engine.platform.billing.LocalPurchaseRecord;
import com.dralevia.engine.platform.billing.ProductType;
import com.dralevia.engine.platform.billing.PurchaseRecords;
import com.dralevia.engine.threadutils.ThreadUtils;

import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CommonBilling<T> implements IBilling<T> {
	private static final Logger log = LoggerFactory.getLogger(CommonBilling.class);

	/**
	 * Static, so it is shared by every instance and can be queried without one. Maps a product SKU
	 * to the action that re-applies its perks when a restore-purchases request includes it.
	 */
	private static final ConcurrentHashMap<String, Runnable> restoredActionsMap = new ConcurrentHashMap<>();

	/**
	 * Custom SKU per product SKU. It is set by preProcessPurchaseProduct and removed when read
	 * back, either by getAndConsumeCustomSKUForSku or when a validated record is built. A second
	 * put for the same SKU replaces the first.
	 */
	protected ObjectMap<String, String> customPayloadSkus = new ObjectMap<>();

	/**
	 * Both flags start off and are flipped only by the console commands handled in onRawCommand.
	 */
	protected boolean FORCE_YOU_MONEY = false;
	protected boolean FAIL_IAP_PROVISION = false;

	public boolean isTestFail () {
		return FAIL_IAP_PROVISION;
	}


	/**
	 * Tells whether a SKU has a restore hook registered in the static map.
	 */
	public static boolean isAPermanentRestoreHackProduct (final String productSku) {
		return restoredActionsMap.containsKey(productSku);
	}

	protected static Runnable getPermanentRestoreHackAction (final String productSku) {
		return restoredActionsMap.get(productSku);
	}

	/**
	 * SKUs the player started buying through preProcessPurchaseProduct. The critical-failure event
	 * fires only for these, and only once per attempt, since the SKU is removed when it fires.
	 */
	private ObjectSet<String> immediatePuchaseAttempts = new ObjectSet<>();

	@EventHandler
	public void onRawCommand (RawCommandEvent rawCommandEvent) {
		// Each matching command toggles its flag and shows a dialog with an empty ok action. Any
		// other command text leaves both flags unchanged.
		if (rawCommandEvent.getCommandText().equals("force_yoomoney")) {
			FORCE_YOU_MONEY = !FORCE_YOU_MONEY;
			API.get(PlatformUtils.class)
					.Misc()
					.showInfoDialog("Forcing yoomoney state: " + FORCE_YOU_MONEY, "ok", new Runnable() {
						@Override
						public void run () {

						}
					});
		}

		if (rawCommandEvent.getCommandText().equals("fail_iap_provision")) {
			FAIL_IAP_PROVISION = !FAIL_IAP_PROVISION;
			log.info("Fail iap provision: " + FAIL_IAP_PROVISION);
			if (FAIL_IAP_PROVISION) {
				API.get(PlatformUtils.class)
						.Misc()
						.showInfoDialog("All purchases with half fail until restart", "ok", new Runnable() {
							@Override
							public void run () {

							}
						});
			} else {
				API.get(PlatformUtils.class)
						.Misc()
						.showInfoDialog("Purchases will now recover and succeed", "ok", new Runnable() {
							@Override
							public void run () {

							}
						});
			}
		}
	}

	/**
	 * Replaced in onCoreDataLoaded, so every later startProcessing call goes to whichever instance
	 * was created last.
	 */
	LocalPurchaseProcessor localPurchaseProcessor;

	public CommonBilling () {
		// -------------------------------------------------------------------------------------------------------------
		// Permanent purchase restore hooks.
		// post process hooks that activate a product's perks in case it is included in a restore purchases request.
		// -------------------------------------------------------------------------------------------------------------
		restoredActionsMap.put("com.dralevia.zombieoutpost.missionsgun1", () -> {
			MissionGunHackRestore.fire("com.dralevia.zombieoutpost.missionsgun1");
		});
		restoredActionsMap.put("com.dralevia.zombieoutpost.missionsgun2", () -> {
			MissionGunHackRestore.fire("com.dralevia.zombieoutpost.missionsgun2");
		});
		restoredActionsMap.put("com.dralevia.zombieoutpost.missionsgun3", () -> {
			MissionGunHackRestore.fire("com.dralevia.zombieoutpost.missionsgun3");
		});
		restoredActionsMap.put("com.dralevia.zombieoutpost.missionsgun4", () -> {
			MissionGunHackRestore.fire("com.dralevia.zombieoutpost.missionsgun4");
		});
		restoredActionsMap.put("com.dralevia.zombieoutpost.permanent2xoffer", () -> {
			PurchaseRestoredEvent.fire("com.dralevia.zombieoutpost.permanent2xoffer");
		});
		restoredActionsMap.put("com.dralevia.zombieoutpost.zombiepasspro", () -> {
			PurchaseRestoredEvent.fire("com.dralevia.zombieoutpost.zombiepasspro");
		});
		restoredActionsMap.put("com.dralevia.zombieoutpost.zombiepasspremium", () -> {
			PurchaseRestoredEvent.fire("com.dralevia.zombieoutpost.zombiepasspremium");
		});
		restoredActionsMap.put("com.dralevia.zombieoutpost.shovelinstantupgrade1", () -> {
			PurchaseRestoredEvent.fire("com.dralevia.zombieoutpost.shovelinstantupgrade1");
		});
		restoredActionsMap.put("com.dralevia.zombieoutpost.shovelinstantupgrade2", () -> {
			PurchaseRestoredEvent.fire("com.dralevia.zombieoutpost.shovelinstantupgrade2");
		});
		restoredActionsMap.put("com.dralevia.zombieoutpost.shovelinstantupgrade3", () -> {
			PurchaseRestoredEvent.fire("com.dralevia.zombieoutpost.shovelinstantupgrade3");
		});
		restoredActionsMap.put("com.dralevia.zombieoutpost.unlockmissioncharacter", () -> {
			PurchaseRestoredEvent.fire("com.dralevia.zombieoutpost.unlockmissioncharacter");
		});
		restoredActionsMap.put("com.dralevia.zombieoutpost.revenue4xoffer", () -> {
			PurchaseRestoredEvent.fire("com.dralevia.zombieoutpost.revenue4xoffer");
		});
		restoredActionsMap.put("com.dralevia.zombieoutpost.zombiebaroffer", () -> {
			PurchaseRestoredEvent.fire("com.dralevia.zombieoutpost.zombiebaroffer");
		});
		restoredActionsMap.put("com.dralevia.zombieoutpost.christmasoffer", () -> {
			PurchaseRestoredEvent.fire("com.dralevia.zombieoutpost.christmasoffer");
		});
		// -------------------------------------------------------------------------------------------------------------

		localPurchaseProcessor = new LocalPurchaseProcessor();
		// Registration lets onRawCommand and onCoreDataLoaded receive their events.
		API.get(EventModule.class).registerEventListener(this);
	}

	@EventHandler(priority = EventPriority.LOWEST)
	public void onCoreDataLoaded (CoreDataReadyEvent event) {
		// The processor is rebuilt here, and startProcessing is deferred through postRunnable, so
		// it runs on a later frame after fetchProductInfos has been called.
		localPurchaseProcessor = new LocalPurchaseProcessor();

		fetchProductInfos();

		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run () {
				localPurchaseProcessor.startProcessing();
			}
		});
	}

	@Override
	public void startProcessing () {
		localPurchaseProcessor.startProcessing();
	}

	@Override
	public String getAndConsumeCustomSKUForSku (String sku) {
		// Returns the custom SKU stored for this product at most once. A second call for the same
		// SKU returns null until another purchase stores one.
		if (customPayloadSkus.containsKey(sku)) {
			String payload = customPayloadSkus.get(sku);
			customPayloadSkus.remove(sku);
			return payload;
		}
		return null;
	}

	@Override
	public void reachedProvisionFailureAmount (LocalPurchaseRecord record) {
		// The SKU is read from the record's payload. Reaching the failure threshold for a SKU not
		// started through preProcessPurchaseProduct does nothing.
		String sku = record.getToSendPayload().getData().getData().getSku();
		if (immediatePuchaseAttempts.contains(sku)) {
			immediatePuchaseAttempts.remove(sku);
			ProductProvisionCritFailureEvent.quickFire();
		}
	}

	@Override
	public boolean purchaseProduct (String productId, String customSkuProduct) {
		return preProcessPurchaseProduct(productId, customSkuProduct);
	}

	@Override
	public boolean preProcessPurchaseProduct (String productId, String customSkuProduct) {
		immediatePuchaseAttempts.add(productId);

		PurchaseRecords purchaseRecords = API.get(ASaveData.class).get().getPurchaseRecords();

		// When a pending record already exists, its failures are reset, the processor is restarted
		// and true is returned without storing the custom SKU. Otherwise the custom SKU, if any,
		// is kept for validation and false is returned. The SKU joins immediatePuchaseAttempts in
		// both cases.
		if (purchaseRecords.hasPendingPurchaseForSku(productId, customSkuProduct)) {
			purchaseRecords.resetFailures(productId, customSkuProduct);
			localPurchaseProcessor.startProcessing();
			return true;
		} else {
			if (customSkuProduct != null) {
				customPayloadSkus.put(productId, customSkuProduct);
			}
		}
		return false;
	}

	@Override
	public void commonValidatePurchaseViaAuth (ProductType productType, IPurchase purchaseWrapper, String sku, String customSkuProduct,
											   String currencyToPayWithName,
											   String currentPurchaseToken, String priceNumber, String priceCurrency, int count,
											   ObjectMap additionalData) {


		// Checks that the call is on the game thread before save data is read.
		ThreadUtils.gdxThreadSafetyCheck();

		final APlayerData playerData = API.get(ASaveData.class).get();

		// Subscriptions skip the local record queue. A successful response directly updates
		// purchase info, fires the spend and unlock events, stores the token under the SKU, counts
		// the purchase and sends the Firebase event. Failures and retries do nothing for them.
		if (productType == ProductType.SUBS) {
			GameAuth gameAuth = ((EngineGameAdapter) Gdx.app.getApplicationListener()).getGameAuthStateMachine().getGameAuth();

			GameAuthSubPayload subsPayload = GameAuthSubPayload.createPayload(sku, currentPurchaseToken,
					purchaseWrapper.getOrderID(), additionalData);

			gameAuth.requestValidateAndLogSubscription(subsPayload, new GameAuthHttpResponseCallback<GameAuthPurchaseValidateResponse>() {
				@Override
				public void onResponse (GameAuthPurchaseValidateResponse response) {
					Gdx.app.postRunnable(() -> {
						API.get(ASaveData.class).getUniversalAccount().getPurchaseInfo().setFrom(response);

						PlayerSpentCurrencyEvent.fire(response.getPrice());

						API.get(EventModule.class).quickFire(UnlockShopItemsEvent.class);

						getSubscriptionTokenMap().put(sku, currentPurchaseToken);

						playerData.purchaseCount++;

						sendFirebasePurchaseEvent(purchaseWrapper, priceNumber, priceCurrency);
					});
				}

				@Override
				public void onFail (GameAuthPurchaseValidateResponse response, GameAuthErrorCodes errorCode, int responseCode) {
				}

				@Override
				public void onRetry (int attempt) {
				}
			});
		} else {
			GameAuth gameAuth = ((EngineGameAdapter) Gdx.app.getApplicationListener()).getGameAuthStateMachine().getGameAuth();

			// The payload carries the count, the paying currency name and the custom SKU. The same
			// object becomes the LocalPurchaseRecord below, so the values set here are what the
			// record holds.
			GameAuthPurchasePayload toSendPayload = GameAuthPurchasePayload.createPayload(sku, currentPurchaseToken,
					purchaseWrapper.getOrderID(), additionalData);
			toSendPayload.setCount(count);
			toSendPayload.getData().setCurrency(currencyToPayWithName);

			toSendPayload.getData().getData().setCustomSku(customSkuProduct);
			if (EngineGlobal.isDebugMode()) {
				Console.addMessage("Making request to validate and log " + sku);
			}
			gameAuth.requestValidateAndLog(toSendPayload, new GameAuthHttpResponseCallback<GameAuthPurchaseValidateResponse>() {
				@Override
				public void onResponse (GameAuthPurchaseValidateResponse response) {
					Gdx.app.postRunnable(() -> {
						try {
							if (EngineGlobal.isDebugMode()) {
								Console.addMessage("Got response: " + response.isSuccess());
							}


							// A successful reply can still carry an error. For a SKU with a
							// restore hook the shop is unlocked anyway; for any other SKU the
							// error is logged and reported as non-fatal. No record is created in
							// either case.
							if (response.isSuccess()) {
								if (response.getError() != null) {
									if (EngineGlobal.isDebugMode()) {
										Console.addMessage("Purchase validation failed: " + response.getError() + " " + response);
									}
									if (isAPermanentRestoreHackProduct(sku)) {
										if (EngineGlobal.isDebugMode()) {
											Console.addMessage("Purchase validation failed, but this is a known restore hack product, unlocking shop");
										}
										API.get(EventModule.class).quickFire(UnlockShopItemsEvent.class);
									} else {
										log.error("Purchase validation failed: {} {}", response.getError(), response);
										NonFatalEvent.fire(new Throwable(response.getError()));
									}

								} else {
									// Returns before any record exists, so nothing is queued or
									// counted for this purchase.
									if (response.getErrorCode() == GameAuthErrorCodes.PURCHASE_BY_OTHER_USER.getCode()) {
										if (EngineGlobal.isDebugMode()) {
											Console.addMessage("Purchase validation client error, likely a parsing error");
										}
										// bad ID, nothing changed, but revoke validation and reset states
										log.error("Purchase validation client error, likely a parsing error");
										API.get(EventModule.class).quickFire(PurchaseOwnerByOtherUserEvent.class);
										return;
									}

									// Only non-iap purchases take the server's transaction id as
									// their order id; iap purchases keep the order id from the
									// store.
									if (!toSendPayload.getData().getCurrency().equalsIgnoreCase("iap")) {
										toSendPayload.getData().setOrderId(response.getTransactionId());
									}
									LocalPurchaseRecord record = new LocalPurchaseRecord(toSendPayload);

									record.setPurchaseType(LocalPurchaseRecord.PurchaseType.fromId(currencyToPayWithName));
									// The server's count overrides the requested count only when
									// the server sends one.
									if (response.getCount() != null) {
										record.setCount(response.getCount());
									}
									record.setConsumeCheckState(LocalPurchaseRecord.ConsumeCheckState.CHECKED_AND_CAN_CONSUME);
									// Takes and removes the custom SKU stored by
									// preProcessPurchaseProduct, so it is attached to one record
									// only.
									if (customPayloadSkus.containsKey(sku)) {
										record.setCustomSKUProduct(customPayloadSkus.get(sku));
										customPayloadSkus.remove(sku);
									} else {
										record.setCustomSKUProduct(null);
									}


									record.setPriceNumber(priceNumber);
									record.setPriceCurrency(priceCurrency);
									record.setUsdAmount(response.getPrice());

									// just in case
									if (response.isCreated()) {
										// Runs only when the server reports the purchase as newly
										// created. Spend, dollar and first-purchase handling apply
										// only to iap currency, while purchaseCount and the
										// Firebase event apply to every created purchase.
										API.get(ASaveData.class).getUniversalAccount().getPurchaseInfo().setFrom(response);

										boolean isIAP = "iap".equals(response.getCurrency());

										if (isIAP) {
											PlayerSpentCurrencyEvent.fire(response.getPrice());
										}

										playerData.purchaseCount++;

										sendFirebasePurchaseEvent(purchaseWrapper, priceNumber, priceCurrency);

										if (isIAP) {
											DollarsPurchaseEvent.checkAndFire(response.getPrice());
										}


										ASaveData saveData = API.get(ASaveData.class);
										if (isIAP) {
											// isPayer is checked before setIsPayer, so
											// FirstPurchaseEvent fires only for the first created
											// iap purchase.
											if (!saveData.isPayer()) {
												FirstPurchaseEvent firstPurchaseEvent = API.get(EventModule.class).obtainFreeEvent(FirstPurchaseEvent.class);
												firstPurchaseEvent.setSku(sku);
												API.get(EventModule.class).fireEvent(firstPurchaseEvent);
											}
											saveData.setIsPayer(true);
										}
									}


									// An already consumed purchase is consumed at once and never
									// queued. Otherwise the record is saved as pending and the
									// processor is started to handle it.
									if (response.isConsumedState()) {
										consumePurchase(record);
										System.out.println("Already consumed, do not repeat this purchase");

									} else {
										API.get(ASaveData.class).get().getPurchaseRecords().addPendingRecord(record);
										localPurchaseProcessor.startProcessing();
									}
								}
							} else {
								if (EngineGlobal.isDebugMode()) {
									Console.addMessage("Purchase validation failed: " + response.getErrorCode() + " " + response);
								}
								log.error("Purchase validation failed: {} {}", response.getErrorCode(), response);
							}
						} catch (Exception e) {
							e.printStackTrace();
							API.get(PlatformUtils.class).Firebase().recordNonFatal(e, true);
						}
					});
				}

				@Override
				public void onFail (GameAuthPurchaseValidateResponse response, GameAuthErrorCodes errorCode, int responseCode) {
					if (EngineGlobal.isDebugMode()) {
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run () {

								Console.addMessage("Failed to validate purchase: " + errorCode.getFriendlyString() + " " + responseCode);
							}
						});
					}
				}

				@Override
				public void onRetry (int retryAttempt) {
					if (EngineGlobal.isDebugMode()) {
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run () {

								Console.addMessage("Failed to validate purchase, retrying... Attempt: " + retryAttempt);
							}
						});
					}
				}
			});

		}


	}

	/**
	 * Sends a Firebase purchase event whose value is the price string as passed in, with the order
	 * id and SKU taken from the purchase wrapper.
	 */
	private void sendFirebasePurchaseEvent (IPurchase purchase, String priceNumber, String priceCurrency) {
		IFirebase firebase = API.get(PlatformUtils.class).Firebase();

		ObjectMap<String, Object> eventData = new ObjectMap<>();
		eventData.put("currency", priceCurrency);
		eventData.put("value", priceNumber);
		eventData.put("transaction_id", purchase.getOrderID());
		eventData.put("item_id", purchase.getSKU());

		firebase.sendEvent("purchase", eventData);

	}

	/**
	 * Delegates to whichever processor instance is current.
	 */
	public void resetAllAndStartProcessing () {
		localPurchaseProcessor.resetAllAndStartProcessing();
	}
}
