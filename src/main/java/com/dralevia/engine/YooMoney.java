/*
 * Runs in-game purchases through a YooMoney payment web view, and reports analytics and
 * remote-config sessions to a separate service. A session starts once core data is ready
 * (oceanStart), which fills nodeId, sessionId and the player id that later validation, batch and
 * config requests reuse; pending payments are re-checked only after that response. A purchase goes
 * from getEmailAndPurchaseProduct to an email event to purchaseProduct, which creates the payment,
 * saves its id with its SKU and creation time, and opens the confirmation page. Closing the page
 * starts a repeating Timer task per payment id that polls the validate endpoint until a final
 * status grants or drops the purchase. Every backend call goes through sendRequest, which waits
 * for an access token before sending.
 */
package com.dralevia.engine;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.aqremoteconfig.AQRemoteConfig;
import com.dralevia.engine.events.AppsFlyerYoomoneyPurchaseEvent;
import com.dralevia.engine.events.DollarsPurchaseEvent;
import com.dralevia.engine.events.EmailRetrievedEvent;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.FirstPurchaseEvent;
import com.dralevia.engine.events.RequestEmailEvent;
import com.dralevia.engine.events.YoomoneyDelayEvent;
import com.dralevia.engine.events.aq.AQRemoteConfigFetchedEvent;
import com.dralevia.engine.events.aq.GameStartFunnel;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.engine.events.payments.PlayerSpentCurrencyEvent;
import com.dralevia.engine.events.payments.RUBCurrencyCodeProductFetched;
import com.dralevia.engine.gameauth.GameAuth;
import com.dralevia.engine.gameauth.GameAuthErrorCodes;
import com.dralevia.engine.gameauth.GameAuthHttpResponseCallback;
import com.dralevia.engine.gameauth.NewGameAuth;
import com.dralevia.engine.gameauth.data.UniversalAccount;
import com.dralevia.engine.gameauth.payloads.CurrencyConverterPayload;
import com.dralevia.engine.gameauth.payloads.CurrencyConverterResponse;
import com.dralevia.engine.gameauth.payloads.purchase.GameAuthPurchasePayload;
import com.dralevia.engine.logic.data.APlayerData;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.platform.IAppsFlyer;
import com.dralevia.engine.platform.IWebViewManager;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.platform.billing.IAPData;
import com.dralevia.engine.platform.billing.LocalPurchaseRecord;
import com.dralevia.engine.threadutils.Runnables;
import com.dralevia.engine.utils.JsonObject;
import com.dralevia.engine.utils.NetworkConnectivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class YooMoney implements EventListener {

	private static final Logger log = LoggerFactory.getLogger(YooMoney.class);

	private static final String TAG = "Yoomoney";

	/**
	 * One hour in milliseconds (60 * 60 * 1000 = 3,600,000). A payment still reported as pending
	 * (612 or 614) is polled only while its saved creation time is within this span of now.
	 */
	private static final int PAYMENT_CHECK_TIME = 60 * 60 * 1000;

	/**
	 * Set true by infoDialogTask 8 seconds after the payment page closes. The next pending
	 * validation result then fires YoomoneyDelayEvent once and clears the flag again.
	 */
	private boolean showInfoDialog;

	private final IWebViewManager webViewManager;
	public String getYoomoneyServiceUrl() {
		return EngineGlobal.getYoomoneyServiceUrl();
	}

	/**
	 * Session values from the /ocean/start response; they stay null until that response arrives.
	 */
	private String nodeId;
	private String sessionId;
	private String appqId;
	/**
	 * Hex SHA-256 of the configured secret, set in oceanStart and sent as the token header on
	 * config and batch requests; it is null if hashing failed.
	 */
	private String token;

	/**
	 * Built once from the first session's node and session ids; later oceanStart responses leave
	 * it unchanged.
	 */
	private String sendBatchUrl;

	/**
	 * Id of the most recently created payment; closePaymentView validates this one and treats null
	 * as a cancelled purchase.
	 */
	private String paymentId;

	/**
	 * One repeating validation task per payment id, so a final status can cancel the task for
	 * exactly that payment.
	 */
	private final ObjectMap<String, Timer.Task> paymentIdTimerTaskMap = new ObjectMap<>();

	private String playerId;
	/**
	 * SKU chosen in getEmailAndPurchaseProduct and read later by purchaseProduct once the email
	 * arrives.
	 */
	private String lastSkuTryingToPurchase;

	/**
	 * Pending 8-second task that raises showInfoDialog; purchaseProduct cancels it so a new
	 * payment starts without a leftover delay flag.
	 */
	Timer.Task infoDialogTask = null;

	/**
	 * Last parsed remote config; it stays null until a 200 response has been parsed.
	 */
	private AQRemoteConfig aqRemoteConfig;

	/**
	 * Registers for engine events and listens to the web view. Any message containing
	 * closewebview, which matches the close_url that purchaseProduct sends, posts closePaymentView
	 * through Runnables.
	 */
	public YooMoney () {
		API.get(EventModule.class).registerEventListener(this);

		webViewManager = API.get(PlatformUtils.class).WebViewManager();
		Runnables runnables = API.get(Runnables.class);
		webViewManager.setListener(event -> {
			if (event.contains("closewebview")) {
				runnables.post(() -> {
					closePaymentView();
				});
			}
		});
	}

	public AQRemoteConfig getAqRemoteConfig () {
		return aqRemoteConfig;
	}

	public void closePaymentView() {
		Runnables runnables = API.get(Runnables.class);
		if (paymentId == null) {
			try {
				runnables.post(new Runnable() {
					@Override
					public void run() {
						API.get(PlatformUtils.class).Misc().showInfoDialog("Payment cancelled", "OK", null);
					}
				});
			} catch (Exception e) {

			}
			return;
		}
		// With a payment present, the flag is raised 8 seconds after closing, so only pending
		// results handled after that fire the delay event; polling of the current payment starts
		// next and the page is hidden.
		infoDialogTask = new Timer.Task() {
			@Override
			public void run () {
				showInfoDialog = true;
			}
		};
		Timer.schedule(infoDialogTask, 8f);
		startValidatePayment(paymentId);
		webViewManager.hideWebView();
	}


	@EventHandler
	public void onCoreDataReady (CoreDataReadyEvent event) {
		getCurrencyRate();
		oceanStart();
	}

	/**
	 * RUB-to-USD multiplier used for reported USD values. The default stays until the converter
	 * answers, and a failed lookup keeps it. Example: a 500 RUB product at 0.011 reports 5.5 USD.
	 */
	private float RATE = 0.011f;

	public void getCurrencyRate() {
		GameAuth gameAuth = ((EngineGameAdapter)Gdx.app.getApplicationListener()).getGameAuthStateMachine().getGameAuth();
		CurrencyConverterPayload currencyConverterPayload = new CurrencyConverterPayload();
		currencyConverterPayload.setCurrency("RUB");
		currencyConverterPayload.setTargetCurrency("USD");
		gameAuth.convertCurrency(currencyConverterPayload, new GameAuthHttpResponseCallback<CurrencyConverterResponse>() {
			@Override
			public void onResponse(CurrencyConverterResponse httpResponse) {
				// The converted amount is taken directly as the per-ruble rate; onFail and onRetry
				// leave RATE untouched.
				RATE = httpResponse.getConvertedAmount();
			}

			@Override
			public void onFail(CurrencyConverterResponse httpResponse, GameAuthErrorCodes errorCodes, int statusCode) {

			}

			@Override
			public void onRetry(int attempt) {

			}
		});
	}

	/**
	 * Resumes polling for every payment id saved in the player's sku map, including ones saved in
	 * earlier runs. It is called only after the session response has set appqId.
	 */
	private void checkPendingPayments() {
		ObjectMap<String, String> pendingSkuTokenMap = API.get(ASaveData.class).get().getYooMoneyTokenSkuMap();
		Iterator<String> iterator = pendingSkuTokenMap.keys().iterator();

		while (iterator.hasNext()) {
			startValidatePayment(iterator.next());
		}
	}

	/**
	 * libGDX scheduleTask(task, 5, 20, -1) runs the task 5 seconds from now and then every 20
	 * seconds with no repeat limit, until validatePayment cancels it on a final status. Putting a
	 * task for an id already in the map replaces that map entry.
	 */
	private void startValidatePayment(String paymentId) {
		Gdx.app.log(TAG, "start payment validation " + paymentId);
		paymentIdTimerTaskMap.put(paymentId, new Timer.Task() {
			@Override
			public void run () {
				validatePayment(paymentId);
			}
		});
		Timer.instance().scheduleTask(paymentIdTimerTaskMap.get(paymentId), 5f, 20, -1);
	}

	/**
	 * Posts one status check for a payment id and acts on the result. The saved sku map decides
	 * which product the id is for; without an entry nothing is sent.
	 */
	private void validatePayment(String paymentId) {
		JsonObject body = new JsonObject();

		ObjectMap<String, String> pendingSkuTokenMap = API.get(ASaveData.class).get().getYooMoneyTokenSkuMap();
		ObjectMap<String, Long> pendingDateTokenMap = API.get(ASaveData.class).get().getYooMoneyTokenDateMap();
		String skuFromPaymentID = pendingSkuTokenMap.get(paymentId);
		Runnables runnables = API.get(Runnables.class);

		if (skuFromPaymentID == null) {
			runnables.post(new Runnable() {
				@Override
				public void run() {
					API.get(PlatformUtils.class).Firebase().recordNonFatal(new Exception("YooMoney: skuFromPaymentID is null for paymentId " + paymentId), true);
					API.get(PlatformUtils.class).Misc().showInfoDialog("Failure to validate purchase, please contact support", "OK", null);
				}
			});
			return;
		}

		// Reads the custom product recorded for this SKU before the request, so the success record
		// can carry it.
		String potentialCustomSKU = API.get(PlatformUtils.class).Billing().getAndConsumeCustomSKUForSku(skuFromPaymentID);

		// Subscription is true only when the SKU equals the configured subscription SKU.
		boolean subscription = skuFromPaymentID.equals(EngineGlobal.getSubscriptionSku());
		body.put("player_id", appqId);
		body.put("session_id", sessionId);
		body.put("node_id", nodeId);
		body.put("idfa", API.get(PlatformUtils.class).Misc().getAdvertiserId());
		body.put("idfv", API.get(PlatformUtils.class).Misc().getIDFV());
		body.put("appsflyer_id", API.get(PlatformUtils.class).AppsFlyer().getAppsFlyerID());
		body.put("productId", skuFromPaymentID);
		body.put("bundleID", EngineGlobal.getPackageName());
		body.put("timestamp", System.currentTimeMillis());
		body.put("appVersion", EngineGlobal.getVersion());
		body.put("Subscription", subscription);
		// The payment id fills both orderId and TransactionID.
		body.put("orderId", paymentId);
		body.put("packageName", EngineGlobal.getPackageName());
		body.put("TransactionID", paymentId);

		UniversalAccount universalAccount = API.get(ASaveData.class).getUniversalAccount();
		body.put("universalAccountId", universalAccount.getUniversalAccountId());
		body.put("gameAccountId", universalAccount.getCurrentGameAccountId());
		body.put("applicationId", EngineGlobal.getGameAuthApplicationId());
		body.put("platform", Gdx.app.getType().name());

		Net.HttpRequest httpRequest = new Net.HttpRequest("POST");
		httpRequest.setUrl(getYoomoneyServiceUrl() + "/yoomoney/validate");
		httpRequest.setContent(body.toString());

		IAPData skuData = API.get(PlatformUtils.class).Billing().getSkuData(skuFromPaymentID);

		// Without product data there is no price to report, so the request is not sent.
		if (skuData == null) {
			API.get(PlatformUtils.class).Firebase().recordNonFatal(new Exception("YooMoney: skuData is null for paymentId " + paymentId + " sku " + skuFromPaymentID), true);
			return;
		}

		sendRequest(httpRequest, new NetworkConnectivity.IServerCallback<JsonValue>() {
			@Override
			public void handle(JsonValue res, int code) {
				Gdx.app.log(TAG, "payment validation response for " +paymentId + " is " + res.getInt("status_code"));
				// A missing status_code reads as -1 and is reported as a validation failure.
				int statusCode = res.getInt("status_code", -1);
				if (statusCode == -1) {
					try {
						runnables.post(new Runnable() {
							@Override
							public void run() {
								API.get(PlatformUtils.class).Misc().showInfoDialog("Failure to validate purchase, please contact support", "OK", null);
								API.get(PlatformUtils.class).Firebase().recordNonFatal(new Exception("Yooomoney Status code is -1 for paymentId " + paymentId + " " + res), true);
							}
						});
					} catch (Exception e) {

					}
					return;
				}
				runnables.post(new Runnable() {
					@Override
					public void run() {
						// still pending within the check window: keep the validation task running
						if (Math.abs(pendingDateTokenMap.get(paymentId) - System.currentTimeMillis()) <= PAYMENT_CHECK_TIME
								&& (statusCode == 614 || statusCode == 612)) {
							if (showInfoDialog) {
								showInfoDialog = false;
								API.get(EventModule.class).quickFire(YoomoneyDelayEvent.class);
							}
							return;
						}

						// Any other outcome is final. Example: a payment saved 30 minutes ago that
						// returns 612 keeps polling; the same 612 at 61 minutes falls through
						// here, is not granted, and is removed below. Only status 600 grants the
						// purchase.
						if (statusCode == 600) {
							String sku = skuFromPaymentID;

							ASaveData saveData = API.get(ASaveData.class);
							APlayerData playerData = saveData.get();

							AppsFlyerYoomoneyPurchaseEvent appsFlyerYoomoneyPurchaseEvent = API.get(EventModule.class).obtainFreeEvent(AppsFlyerYoomoneyPurchaseEvent.class);

							appsFlyerYoomoneyPurchaseEvent.setSku(sku);
							// Product id and group are the last dot-separated SKU segment; for
							// example, com.game.gems100 gives gems100.
							String[] skuSplit = sku.split("\\.");
							appsFlyerYoomoneyPurchaseEvent.setProductId(skuSplit[skuSplit.length - 1]);
							// Revenue and currency are sent as stored in the SKU data, while
							// valueUsd applies RATE to that price.
							appsFlyerYoomoneyPurchaseEvent.setRevenue(skuData.getPrice());
							appsFlyerYoomoneyPurchaseEvent.setPurchaseCount(1);
							appsFlyerYoomoneyPurchaseEvent.setTransactionId(paymentId);
							appsFlyerYoomoneyPurchaseEvent.setSkuGroup(skuSplit[skuSplit.length - 1]);
							appsFlyerYoomoneyPurchaseEvent.setCurrency(skuData.getCurrencyCode());
							float priceInRUB = skuData.getPrice();
							float priceInUSD = priceInRUB * RATE;
							appsFlyerYoomoneyPurchaseEvent.setValueUsd(priceInUSD);

							API.get(EventModule.class).fireEvent(appsFlyerYoomoneyPurchaseEvent);

							// The payment id is passed for both id arguments of the payload.
							GameAuthPurchasePayload purchasePayload = GameAuthPurchasePayload.createPayload(sku, paymentId, paymentId, new ObjectMap<>());
							LocalPurchaseRecord localPurchaseRecord = new LocalPurchaseRecord(purchasePayload);
							localPurchaseRecord.setPurchaseType(LocalPurchaseRecord.PurchaseType.YOOMONEY);
							localPurchaseRecord.setCustomSKUProduct(potentialCustomSKU);
							localPurchaseRecord.setPriceNumber(skuData.getPriceString());
							localPurchaseRecord.setPriceCurrency(skuData.getCurrencyCode());
							localPurchaseRecord.setUsdAmount(priceInUSD);
							localPurchaseRecord.setConsumeCheckState(LocalPurchaseRecord.ConsumeCheckState.CHECKED_AND_CAN_CONSUME);


							PlayerSpentCurrencyEvent.fire(priceInUSD);
							playerData.purchaseCount += 1;

							DollarsPurchaseEvent.checkAndFire(priceInUSD);


							// aggregate currency specific purchase stuff
							if (!saveData.isPayer()) {
								// Fire up first purchase event
								FirstPurchaseEvent firstPurchaseEvent = API.get(EventModule.class).obtainFreeEvent(FirstPurchaseEvent.class);
								firstPurchaseEvent.setSku(sku);
								API.get(EventModule.class).fireEvent(firstPurchaseEvent);
							}
							// The payer flag is set only after the check above, so
							// FirstPurchaseEvent fires just for the first granted purchase.
							saveData.setIsPayer(true);

							// purchase done in-game locally, so must add.
							API.get(ASaveData.class).get().getPurchaseRecords().addPendingRecord(localPurchaseRecord);
							// Billing processing is started after the record is queued, not
							// before.
							API.get(PlatformUtils.class).Billing().startProcessing();
						}
						// Final statuses, granted or not, remove the id from the saved sku map and
						// stop its timer, so checkPendingPayments will not resume it on a later
						// start.
						pendingSkuTokenMap.remove(paymentId);
						paymentIdTimerTaskMap.get(paymentId).cancel();
						paymentIdTimerTaskMap.remove(paymentId);
						Gdx.app.log(TAG, "payment validation task cancel " + paymentId);
					}
				});
			}

			@Override
			public void failed(Throwable t) {
				// Network failures only print; the repeating task stays scheduled and tries again
				// on its next 20-second run.
				t.printStackTrace();
			}

			@Override
			public void cancelled() {}

	});
	}

	/**
	 * Opens an analytics session. The request token is recomputed here, and store and platform
	 * default to googleplay and android, switching only on iOS; any other application type also
	 * sends the Android values.
	 */
	public void oceanStart() {

		JsonObject body = new JsonObject();

		token = sha256(EngineGlobal.getOceanSecret());
		String store = "googleplay";
		String platform = "android";
		if (Gdx.app.getType() != Application.ApplicationType.Android) {
			if (Gdx.app.getType() == Application.ApplicationType.iOS) {
				store = "appstore";
				platform = "ios";
			}
		}
		body.put("store", store);
		body.put("platform", platform);
		body.put("device_name", API.get(PlatformUtils.class).Misc().getDeviceName());
		body.put("appsflyer_id", API.get(PlatformUtils.class).AppsFlyer().getAppsFlyerID());
		body.put("bundle_id", EngineGlobal.getPackageName());
		body.put("bundle_version", EngineGlobal.getVersion());
		body.put("app_id", EngineGlobal.getPackageName());

		Net.HttpRequest httpRequest = new Net.HttpRequest("POST");
		httpRequest.setUrl(getYoomoneyServiceUrl() + "/ocean/start");
		httpRequest.setContent(body.toString());

		final String finalStore = store;
		Runnables runnables = API.get(Runnables.class);

		sendRequest(httpRequest, new NetworkConnectivity.IServerCallback<JsonValue>() {

			@Override
			public void handle(JsonValue res, int code) {
				// Without node_id the response is ignored, and the session fields keep their
				// previous values.
				if (!res.has("node_id")) return;

				nodeId = res.getString("node_id");
				sessionId = res.getString("session_id");
				playerId = res.getString("appq_id");
				if (sendBatchUrl == null) {
					sendBatchUrl = EngineGlobal.getOceanServiceUrl() + nodeId + "/batch/events/?session_id=" + sessionId;
				}

				// Remote config is requested as soon as the ids exist, before the player id is
				// saved below.
				fetchRemoteConfig(nodeId, sessionId, playerId, finalStore);
				runnables.post(new Runnable() {
					@Override
					public void run() {
						APlayerData playerData = API.get(ASaveData.class).get();
						playerData.setAppqId(playerId);
						// The field is read back from player data rather than taken from the
						// response.
						YooMoney.this.appqId = playerData.getAppqId();
						// Pending payments resume only here, once appqId is set for their
						// player_id.
						checkPendingPayments();
						// since we get this from the same request we can also say the analytics from ocean have started
						API.get(EventModule.class).quickFire(OceanStartedEvent.class);
						API.get(GameStartFunnel.class).immediatelyFinish("sdk_init_analytics");
					}
				});
			}

			@Override
			public void failed(Throwable t) {
			}

			@Override
			public void cancelled() {

			}
		});
	}

	/**
	 * Builds the config URL from the session ids and install referrer data, then fetches it with
	 * the token header. Only a 200 response is parsed; other statuses log an error, and network
	 * failures or cancellation leave aqRemoteConfig as it was.
	 */
	private void fetchRemoteConfig(String nodeId, String sessionId, String playerId, String store) {

		Runnables runnables = API.get(Runnables.class);

		runnables.post(new Runnable() {
			@Override
			public void run() {
				IAppsFlyer appsFlyer = API.get(PlatformUtils.class).AppsFlyer();

				String campaign = appsFlyer.getInstallReferrerCampaign();
				String medium = appsFlyer.getInstallReferrerMedium();
				String source = appsFlyer.getInstallReferrerSource();

				String platform = "android";
				String store = "googleplay";
				if (Gdx.app.getType() != Application.ApplicationType.Android) {
					if (Gdx.app.getType() == Application.ApplicationType.iOS) {
						store = "appstore";
						platform = "ios";
					}
				}

				// Missing referrer values are sent as empty parameters. The referrer values and
				// the device name are URL-encoded, while the ids and package values are appended
				// as they are. The source fills af_ad and the medium fills af_ad_id.
				String query = "?session_id=" + sessionId +
						"&player_id=" + playerId +
						"&campaign=" + (campaign == null ? "" : encodeQueryValue(campaign)) +
						"&af_ad=" + (source == null ? "" : encodeQueryValue(source)) +
						"&af_ad_id=" + (medium == null ? "" : encodeQueryValue(medium)) +
						"&app_id=" + EngineGlobal.getPackageName() +
						"&bundle_id=" + EngineGlobal.getPackageName() +
						"&bundle_version=" + EngineGlobal.getVersion() +
						"&platform=" + platform +
						"&device_name=" + encodeQueryValue(API.get(PlatformUtils.class).Misc().getDeviceName()) +
						"&appsflyer_id=" + API.get(PlatformUtils.class).AppsFlyer().getAppsFlyerID() +
						"&store=" + store +
						"&sdk_version=1.10.0";

				Net.HttpRequest request = new Net.HttpRequest();
				// Set the request method and URL
				request.setUrl(EngineGlobal.getAQRemoteConfigServiceUrl() + "/node/" + nodeId + "/config" + query);
				request.setMethod("GET");
				request.setHeader("Content-Type", "application/json");
				request.setHeader("token", token);

				Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
					@Override
					public void handleHttpResponse(Net.HttpResponse httpResponse) {
						// The body is read inside the listener, and the string is passed to the
						// posted runnable, which parses it.
						String responseString = httpResponse.getResultAsString();
						httpResponse.getStatus();

						runnables.post(new Runnable() {
							@Override
							public void run() {
								if (httpResponse.getStatus().getStatusCode() != 200) {
									log.error("Failed to fetch remote config, status code: {}", httpResponse.getStatus().getStatusCode());
									return;
								}

								Json json = new Json();
								// Unknown fields in the response are skipped instead of failing
								// the parse.
								json.setIgnoreUnknownFields(true);
								AQRemoteConfig remoteConfigData = json.fromJson(AQRemoteConfig.class, responseString);

								onAQRemoteConfigFetched(remoteConfigData);
							}
						});

					}

					@Override
					public void cancelled () {
					}

					@Override
					public void failed (Throwable t) {
					}

				});
			}
		});




	}

	/**
	 * URL-encodes a query value as UTF-8; for example, Pixel 7 becomes Pixel+7. A null becomes the
	 * text null through String.valueOf, and if the encoding is refused the raw text is returned.
	 */
	private static String encodeQueryValue(String value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	/**
	 * Stores the config before firing the event, so handlers of AQRemoteConfigFetchedEvent can
	 * read it through getAqRemoteConfig.
	 */
	private void onAQRemoteConfigFetched (AQRemoteConfig remoteConfigData) {
		this.aqRemoteConfig = remoteConfigData;

		API.get(EventModule.class).quickFire(AQRemoteConfigFetchedEvent.class);
	}

	/**
	 * Returns the lowercase hex digest, two characters per byte for 64 in all. Masking with 0xff
	 * turns a byte of -1 into ff, and a single digit such as a is padded to 0a. Any exception
	 * returns null.
	 */
	private String sha256(String data) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] hash = digest.digest(data.getBytes("UTF-8"));
			CharArray hexString = new CharArray();
			for (byte b : hash) {
				String hex = Integer.toHexString(0xff & b);
				if (hex.length() == 1) hexString.append('0');
				hexString.append(hex);
			}
			return hexString.toString();
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Sends a list of analytics events as one JSON array to sendBatchUrl. Device, app and account
	 * fields are read once and copied into every event with the same sent_at. Each event gets its
	 * own event_uuid and has its params added as strings, so a param with the same key as a fixed
	 * field replaces it.
	 */
	public void sendBatch(Array<EventPayload> eventPayloads, Runnable onSuccess) {

		String platform = "android";
		String store = "googleplay";
		if (Gdx.app.getType() != Application.ApplicationType.Android) {
			if (Gdx.app.getType() == Application.ApplicationType.iOS) {
				store = "appstore";
				platform = "ios";
			}
		}

		UniversalAccount universalAccount = API.get(ASaveData.class).getUniversalAccount();
		universalAccount.getCurrentGameAccountId();

		String device_name = API.get(PlatformUtils.class).Misc().getDeviceName();
		String bundle_id = EngineGlobal.getPackageName();
		String bundle_version = EngineGlobal.getVersion();
		String idfa = API.get(PlatformUtils.class).Misc().getAdvertiserId();
		String idfv = API.get(PlatformUtils.class).Misc().getIDFV();
		String namespaceId = universalAccount.getNamespaceId();
		String appsflyer_id = API.get(PlatformUtils.class).AppsFlyer().getAppsFlyerID();
		long sent_at = System.currentTimeMillis();

		Array<JsonObject> batchEvents = new Array<>();
		for (EventPayload eventPayload : eventPayloads) {

			JsonObject body = new JsonObject();
			body.put("store", store);
			body.put("platform", platform);
			body.put("device_name", device_name);
			body.put("bundle_id", bundle_id);
			body.put("bundle_version", bundle_version);
			body.put("player_id", appqId);
			body.put("session_id", sessionId);
			body.put("idfa", idfa);
			body.put("idfv", idfv);
			body.put("sent_at", String.valueOf(sent_at));
			body.put("event_uuid", UUID.randomUUID().toString());
			body.put("appsflyer_id", appsflyer_id);
			body.put("event_name", eventPayload.getEventName());
			body.put("namespace_id", namespaceId);

			for (ObjectMap.Entry<String, Object> entry : eventPayload.getParams()) {
				body.put(entry.key, entry.value.toString());
			}

			batchEvents.add(body);
		}

		Net.HttpRequest httpRequest = new Net.HttpRequest("POST");
		// libGDX Array.toString wraps the element strings in brackets, separated by commas, which
		// forms the JSON array; an empty list gives [].
		httpRequest.setContent(batchEvents.toString());
		httpRequest.setHeader("token", token);
		httpRequest.setUrl(sendBatchUrl);

		Runnables runnables = API.get(Runnables.class);

		sendRequest(httpRequest, new NetworkConnectivity.IServerCallback<JsonValue>() {
			@Override
			public void handle(JsonValue responseJson, int statusCode) {
				// Only status 200 runs onSuccess. Every outcome, including failure and
				// cancellation, clears OceanManager.sendingBlocked through Runnables.
				if(statusCode == 200) {
					log.info("{} Batch events sent successfully with status code: {}, responseJson: {}", eventPayloads.size, statusCode, responseJson.toString());
					runnables.post(new Runnable() {
						@Override
						public void run() {
							API.get(OceanManager.class).sendingBlocked = false;

							if(onSuccess != null) {
								onSuccess.run();
							}
						}
					});
				}else {
					// error sending, don't clear events and try again later
					runnables.post(new Runnable() {
						@Override
						public void run() {
							API.get(OceanManager.class).sendingBlocked = false;
						}
					});
					log.warn("Failed to send batch events, status code: {}, responseJson: {}", statusCode, responseJson.toString());
				}
			}

			@Override
			public void failed(Throwable t) {
				log.warn("Failed to send batch events", t);
				runnables.post(new Runnable() {
					@Override
					public void run() {
						API.get(OceanManager.class).sendingBlocked = false;
					}
				});
			}

			@Override
			public void cancelled() {
				log.info("Batch events cancelled");
				runnables.post(new Runnable() {
					@Override
					public void run() {
						API.get(OceanManager.class).sendingBlocked = false;
					}
				});
			}

		});

	}

	/**
	 * Creates a payment for lastSkuTryingToPurchase with the given email. A response without
	 * confirmation is ignored and no dialog is shown. On success the new id becomes paymentId and
	 * is saved with its SKU and creation time; any delay flag left from an earlier payment is
	 * cleared, and the confirmation_url page is opened.
	 */
	public void purchaseProduct(String email) {
		JsonObject openUrlBody = new JsonObject();

		openUrlBody.put("appq_id", appqId);
		openUrlBody.put("node_id", nodeId);
		openUrlBody.put("session_id", sessionId);

		IAPData skuData = API.get(PlatformUtils.class).Billing().getSkuData(lastSkuTryingToPurchase);

		if (skuData == null) {
			API.get(PlatformUtils.class).Misc().showInfoDialog("Failure to purchase, please contact support", "OK", null);
			API.get(PlatformUtils.class).Firebase().recordNonFatal(new Exception("YooMoney: skuData is null for paymentId " + paymentId + " sku " + lastSkuTryingToPurchase), true);
			return;
		}

		openUrlBody.put("idfa", API.get(PlatformUtils.class).Misc().getAdvertiserId());
		openUrlBody.put("idfv", API.get(PlatformUtils.class).Misc().getIDFV());
		openUrlBody.put("appsflyer_id", API.get(PlatformUtils.class).AppsFlyer().getAppsFlyerID());
		openUrlBody.put("product_id", lastSkuTryingToPurchase);
		openUrlBody.put("bundle_id", EngineGlobal.getPackageName());
		openUrlBody.put("timestamp", System.currentTimeMillis());
		openUrlBody.put("app_version", EngineGlobal.getVersion());
		openUrlBody.put("id", lastSkuTryingToPurchase);
		openUrlBody.put("price", skuData.getPrice());
		openUrlBody.put("email", email);
		// The web view listener set in the constructor reacts to this close address, so closing
		// the page leads to closePaymentView.
		openUrlBody.put("close_url", EngineGlobal.getPackageName() + "://closewebview");
		openUrlBody.put("description", skuData.getName());
		openUrlBody.put("event_uuid", UUID.randomUUID().toString());

		Net.HttpRequest createPaymentRequest = new Net.HttpRequest("POST");
		createPaymentRequest.setUrl(getYoomoneyServiceUrl() + "/yoomoney/create");
		createPaymentRequest.setContent(openUrlBody.toString());
		Runnables runnables = API.get(Runnables.class);

		sendRequest(createPaymentRequest, new NetworkConnectivity.IServerCallback<JsonValue>() {

			@Override
			public void handle(JsonValue res, int code) {
				if (!res.has("confirmation")) return;

				runnables.post(new Runnable() {
					@Override
					public void run() {
						paymentId = res.getString("id");

						Gdx.app.log(TAG, "payment created " + paymentId);
						APlayerData playerData = API.get(ASaveData.class).get();
						playerData.getYooMoneyTokenSkuMap().put(paymentId, lastSkuTryingToPurchase);
						// validatePayment measures the one-hour pending window from this creation
						// time.
						playerData.getYooMoneyTokenDateMap().put(paymentId, System.currentTimeMillis());
						// Saved before the page opens, so checkPendingPayments can resume the
						// payment after a restart.
						API.get(ASaveData.class).forceSave(false);

						showInfoDialog = false;
						if (infoDialogTask != null && infoDialogTask.isScheduled()) {
							infoDialogTask.cancel();
							infoDialogTask = null;
						}

						String value = res.get("confirmation").get("confirmation_url").asString();
						webViewManager.openWebView(value);
					}
				});
			}

			@Override
			public void failed(Throwable t) {
				t.printStackTrace();
				runnables.post(new Runnable() {
					@Override
					public void run() {
						API.get(PlatformUtils.class).Firebase().recordNonFatal(t, true);
					}
				});
			}

			@Override
			public void cancelled() {
			}
		});
	}

	/**
	 * Only records the SKU and asks for an email; the purchase itself starts when
	 * EmailRetrievedEvent arrives.
	 */
	public void getEmailAndPurchaseProduct(String sku) {
		lastSkuTryingToPurchase = sku;
		API.get(EventModule.class).quickFire(RequestEmailEvent.class);
	}

	@EventHandler
	public void onEmailRetrieved(EmailRetrievedEvent event) {
		purchaseProduct(event.getEmail());
	}

	/**
	 * Waits for an access token, then adds bearer authorization, an x-log-id header built from
	 * engine config, and the JSON content type, and sends through NetworkConnectivity on a posted
	 * runnable. Nothing is sent unless the token callback is invoked, and the headers are set on
	 * the caller's request object.
	 */
	private void sendRequest(Net.HttpRequest httpRequest, NetworkConnectivity.IServerCallback<JsonValue> serverCallback) {
		NewGameAuth gameAuth = ((EngineGameAdapter)Gdx.app.getApplicationListener()).getGameAuthStateMachine().getNewGameAuth();

		Runnables runnables = API.get(Runnables.class);

		gameAuth.getAccessToken(new NewGameAuth.AccessTokenCallback() {
			@Override
			public void onTokenReceived(String token) {
				httpRequest.setHeader("authorization", "Bearer " + token);
				httpRequest.setHeader("x-log-id", EngineGlobal.getArpiFlavour() + "ww:ww" + EngineGlobal.getPetConfigData() + "ww:wwK5bYIGkljffQE3WhNwk06XQw==");
				httpRequest.setHeader("Content-Type", "application/json; charset=UTF-8");

				runnables.post(new Runnable() {
					@Override
					public void run() {
						NetworkConnectivity.handleRequestOnly(httpRequest, serverCallback);
					}
				});

			}
		});
	}

	/**
	 * Set once any RUB-priced product has been fetched; nothing here resets it.
	 */
	private boolean hasSeenRUBProduct = false;

	@EventHandler
	public void onRUBCurrencyProductFetched(RUBCurrencyCodeProductFetched event) {
		hasSeenRUBProduct = true;
	}

	public boolean hasSeenRUBProduct() {
		return hasSeenRUBProduct;
	}
}
