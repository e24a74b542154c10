/*
 * Connects the game to the AppsFlyer SDK on Android for install attribution, deep-link rewards,
 * analytics events and purchase logging. inject must run first: it stores the launcher, registers
 * the deep-link and conversion listeners, initializes and starts the SDK, and sets up the purchase
 * client. The conversion callback fills the inherited source, medium, campaign and first-launch
 * fields under the shared lock, and the getters below read them. prepareCachedEventParams stores
 * per-SKU parameters in cachedSkuMaps, and the purchase client's data sources copy them when that
 * SKU's transaction is observed.
 */
package com.dralevia.engine.platform;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.appsflyer.api.InAppPurchaseEvent;
import com.appsflyer.api.PurchaseClient;
import com.appsflyer.api.Store;
import com.appsflyer.api.SubscriptionPurchaseEvent;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.appsflyer.internal.models.InAppPurchaseValidationResult;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.logic.data.APlayerData;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.utils.MiscUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerImpl extends CommonAppsFlyer<AndroidLauncherWrapper> {

	/**
	 * Set only by inject; sendEvent checks it for null, and getAppsFlyerID reads its activity.
	 */
	private AndroidLauncherWrapper launcher;

	/**
	 * Reused by every sendEvent call; it is cleared and refilled each time.
	 */
	private final Map<String, Object> adaptedParams = new HashMap<>();

	/**
	 * Keyed by SKU; written by prepareCachedEventParams and read by the purchase data sources,
	 * always while holding cachedSkuMapLock.
	 */
	private final HashMap<String, HashMap<String, Object>> cachedSkuMaps = new HashMap<>();
	private final Object cachedSkuMapLock = new Object();

	@Override
	public void inject(AndroidLauncherWrapper androidLauncherWrapper) {
		launcher = androidLauncherWrapper;

		AppsFlyerLib.getInstance().setHost("", "appsflyersdk.com");

		AppsFlyerLib.getInstance().subscribeForDeepLink(new DeepLinkListener(){
			@Override
			public void onDeepLinking(DeepLinkResult deepLinkResult) {

				if(deepLinkResult.getStatus().equals(DeepLinkResult.Status.FOUND)) {
					String deeplinkValue = deepLinkResult.getDeepLink().getDeepLinkValue();
					// The prefix check does not require the '=', so "playable_gems" with nothing
					// after it still grants the default amount.
					if(deeplinkValue != null && deeplinkValue.startsWith("playable_gems")) {
						String[] split = deeplinkValue.split("playable_gems=");
						// Default used when nothing follows the key or the text is not an integer:
						// "playable_gems=50" splits into ["", "50"] and gives 50, while
						// "playable_gems=abc" falls back to 20.
						int amount = 20;
						try {
							if(split.length > 1) {
								amount = Integer.parseInt(split[1]);
							}
						} catch (NumberFormatException exception) {
							exception.printStackTrace();
						}
						int finalAmount = amount;
						// The SDK may call back off the game thread, so the reward is stored and
						// saved on the libGDX render thread.
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								getDeepLinkData().setGemsToGive(finalAmount);
								saveDeepLinkData();
							}
						});

					}

				}
			}
		});

		AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
			@Override
			public void onConversionDataSuccess(Map<String, Object> map) {
				synchronized (lock) {
					initialized = true;
					// Each field is set only while still null, so the first value recorded is
					// kept. A missing key and a null value are treated alike and give the "null_…"
					// marker string, so the getters return non-null after the first success.
					if (tempSource == null) {
						if (map.containsKey("media_source")) {
							if (map.get("media_source") != null) {
								tempSource = (String) map.get("media_source");
							} else {
								tempSource = "null_source";
							}
						} else {
							tempSource = "null_source";
						}
					}

					if (tempMed == null) {
						if (map.containsKey("medium")) {
							if (map.get("medium") != null) {
								tempMed = (String) map.get("medium");
							} else {
								tempMed = "null_medium";
							}
						} else {
							tempMed = "null_medium";
						}
					}

					if (tempCamp == null) {
						if (map.containsKey("campaign")) {
							if (map.get("campaign") != null) {
								tempCamp = (String) map.get("campaign");
							} else {
								tempCamp = "null_campaign";
							}
						} else {
							tempCamp = "null_campaign";
						}
					}


					if (map.containsKey("is_first_launch")) {
						if ((boolean) map.get("is_first_launch")) {
							isFirstLaunch = true;
						}
					}

					// Attribution is pushed on the render thread and is still posted while the
					// lock is held, but it runs later.
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							updateAttributionData();
						}
					});
				}
			}

			@Override
			public void onConversionDataFail(String s) {
				// Delegates to onError; the inherited attribution fields are left untouched.
				onError();
			}

			@Override
			public void onAppOpenAttribution(Map<String, String> map) {

			}

			@Override
			public void onAttributionFailure(String s) {

			}
		};


		AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionListener, androidLauncherWrapper.getActivity());


		AppsFlyerLib.getInstance().start(androidLauncherWrapper.getActivity(), "YOUR_APPSFLYER_DEV_KEY", new AppsFlyerRequestListener() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int i, String s) {

			}
		});

		AppsFlyerLib.getInstance().registerValidatorListener(androidLauncherWrapper.getActivity(), new AppsFlyerInAppPurchaseValidatorListener() {
			@Override
			public void onValidateInApp() {
			}

			@Override
			public void onValidateInAppFailure(String s) {
			}
		});

		PurchaseClient.Builder builder = new PurchaseClient.Builder(launcher.getActivity(), Store.GOOGLE);

		builder.setInAppPurchaseEventDataSource(new PurchaseClient.InAppPurchaseEventDataSource() {

			@Override
			public Map<String, Object> onNewPurchases(List<? extends InAppPurchaseEvent> purchases) {

				HashMap<String, Object> resultMap = new HashMap<>();
				// Custom data is attached only for one purchase holding one product ID; anything
				// else returns only a debug_info entry.
				if (purchases.size() != 1) {
					resultMap.put("debug_info", "Multiple In App Purchase");
					return resultMap;
				}

				List<String> productIds = purchases.get(0).getProductIds();
				if (productIds.size() != 1) {
					resultMap.put("debug_info", "Multiple product ids");
					return resultMap;
				}

				String sku = productIds.get(0);

				synchronized(cachedSkuMapLock) {
					if(cachedSkuMaps.containsKey(sku)) {
						HashMap<String, Object> cachedSkuMap = cachedSkuMaps.get(sku);
						// The cached entries are copied into a new map, so later calls to
						// prepareCachedEventParams do not change what was returned.
						resultMap.putAll(cachedSkuMap);
					} else {
						// Reached when prepareCachedEventParams was never called for this SKU
						// before the purchase.
						resultMap.put("debug_info", String.format("Can not find custom data for '%s' Sku", sku));
					}
				}

				return resultMap;
			}
		});

		builder.setSubscriptionPurchaseEventDataSource(new PurchaseClient.SubscriptionPurchaseEventDataSource() {
			@Override
			public Map<String, Object> onNewPurchases(List<? extends SubscriptionPurchaseEvent> purchases) {
				HashMap<String, Object> resultMap = new HashMap<>();
				// Unlike the in-app source, mismatches and unknown SKUs here return an empty map
				// with no debug_info.
				if (purchases.size() != 1) {
					return resultMap;
				}

				List<String> productIds = purchases.get(0).getProductIds();
				if (productIds.size() != 1) {
					return resultMap;
				}

				String sku = productIds.get(0);

				synchronized(cachedSkuMapLock) {
					if(cachedSkuMaps.containsKey(sku)) {
						HashMap<String, Object> cachedSkuMap = cachedSkuMaps.get(sku);
						resultMap = new HashMap<>(cachedSkuMap);
					}
				}

				return resultMap;
			}
		});

		builder.setInAppValidationResultListener(new PurchaseClient.InAppPurchaseValidationResultListener() {
			@Override
			public void onResponse(Map<String, ? extends InAppPurchaseValidationResult> map) {
			}

			@Override
			public void onFailure(String message, Throwable throwable) {
				if(throwable != null) {
					throwable.printStackTrace();
				}
			}
		});
		// Automatic logging and observation start only after both data sources are attached, so
		// every observed transaction can query them.
		builder.autoLogInApps(true);
		builder.logSubscriptions(true);
		PurchaseClient pc = builder.build();
		pc.startObservingTransactions();
	}


	@Override
	public boolean isInitialized() {
		return initialized;
	}

	@Override
	public boolean isFirstLaunch() {
		return isFirstLaunch;
	}

	@Override
	public String getInstallReferrerSource() {
		return tempSource;
	}

	@Override
	public String getInstallReferrerMedium() {
		return tempMed;
	}

	@Override
	public String getInstallReferrerCampaign() {
		return tempCamp;
	}

	@Override
	public void sendEvent(String eventName, ObjectMap<String, Object> params) {
		// Every value is sent as a string, and null becomes the literal "null". Maps are built
		// even when the launcher is missing.
		adaptedParams.clear();

		for(String key:params.keys()) {
			Object o = params.get(key);
			if(o == null) {
				adaptedParams.put(key, "null");
			} else {
				adaptedParams.put(key, params.get(key).toString());
			}
		}

		if(launcher == null) {
			System.err.println("AppsFlyerImpl: Launcher is null, cannot send event: " + eventName);
			return;
		}

		AppsFlyerLib.getInstance().logEvent(launcher.getActivity(), eventName, adaptedParams);

	}

	@Override
	public void prepareCachedEventParams(String sku) {
		ASaveData saveData = API.get(ASaveData.class);
		APlayerData playerData = saveData.get();

		Map<String, Object> eventValue = new HashMap<>();
		eventValue.put("af_quantity", "1");
		eventValue.put("product_id", sku);
		// All counters are stored as strings, matching how sendEvent stringifies its parameters.
		eventValue.put("purchase_count", playerData.purchaseCount + "");
		eventValue.put("sku", sku);
		// Patch removing ending numbers and comrockbitezombieoutpost prefix from SKU name
		String skuGroup = MiscUtils.removeEndingNumber(sku.replace(".", ""));
		// The dots are removed before this check, so a dotted product ID still matches the prefix,
		// which is exactly 24 characters long and is cut off whole.
		skuGroup = skuGroup.startsWith("comrockbitezombieoutpost") ? skuGroup.substring(24) : skuGroup;

		eventValue.put("sku_group", skuGroup);
		// Stored one-based: a saved level of 0 is reported as "1".
		eventValue.put("level_number", String.valueOf(playerData.level + 1));
		eventValue.put("level_name", "Level");
		eventValue.put("time", playerData.gameplayTime + "");
		eventValue.put("session_id", playerData.analyticsData.nSessions + "");

		// Get event parameters
		ObjectMap<String, Object> userParams = saveData.getUserParams(EventModule.AnalyticsEventType.APPS_FLYER);
		ObjectMap<String, Object> gameParams = saveData.getGameContextParamsForPayment();

		// Add event parameters
		for (ObjectMap.Entry<String, Object> entry : userParams) {
			// User parameters and then game-context parameters are put after the fixed keys, so a
			// matching key replaces the value set above; game parameters win over user ones.
			eventValue.put(entry.key, entry.value);
		}
		for (ObjectMap.Entry<String, Object> entry : gameParams) {
			eventValue.put(entry.key, entry.value);
		}

		synchronized(cachedSkuMapLock) {
			// The map for a SKU is made once and then cleared and refilled in place, so only the
			// most recent call's values remain.
			if(!cachedSkuMaps.containsKey(sku)) {
				HashMap<String, Object> emptyCachedMap = new HashMap<>();
				cachedSkuMaps.put(sku, emptyCachedMap);
			}
			HashMap<String, Object> cachedSkuMap = cachedSkuMaps.get(sku);
			cachedSkuMap.clear();
			for(String key:eventValue.keySet()) {
				cachedSkuMap.put(key, eventValue.get(key));
			}
		}
	}

	@Override
	public String getAppsFlyerID() {
		// Needs inject to have run first, because it reads the launcher's activity.
		return AppsFlyerLib.getInstance().getAppsFlyerUID(launcher.getActivity());
	}

	@Override
	public void updateCustomerId() {

		ASaveData saveData = API.get(ASaveData.class);
		String currentGameAccountId = saveData.getUniversalAccount().getCurrentGameAccountId();

		// The customer ID is set only while the SDK has no stored "AppUserId", so the first
		// account ID set is kept.
		if(AppsFlyerProperties.getInstance().getString("AppUserId") == null) {
			AppsFlyerLib.getInstance().setCustomerUserId(currentGameAccountId);
		}
	}


}
