// Stand-in for com.appsflyer.AppsFlyerLib (AppsFlyer SDK, served only as an AAR). No attribution
// server is reachable: every install is organic, the first start on a device is its first launch,
// a deep link is read from the link that opened the activity (its deep_link_value), and events go
// to the device log.
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class AppsFlyerLib {
	private static final String TAG = "AppsFlyer";
	private static final String PREFS = "appsflyer-data";
	private static final AppsFlyerLib instance = new AppsFlyerLib();

	private String devKey;
	private AppsFlyerConversionListener conversionListener;
	private DeepLinkListener deepLinkListener;
	private AppsFlyerInAppPurchaseValidatorListener validatorListener;
	private String host = "appsflyersdk.com";

	public static AppsFlyerLib getInstance() {
		return instance;
	}

	/**
	 * The host only appears in the log line in start; the SDK sends its traffic to it.
	 */
	public void setHost(String hostPrefixName, String hostName) {
		this.host = (hostPrefixName == null || hostPrefixName.isEmpty() ? "" : hostPrefixName + ".") + hostName;
	}

	public void subscribeForDeepLink(DeepLinkListener listener) {
		this.deepLinkListener = listener;
	}

	public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
		this.devKey = devKey;
		this.conversionListener = conversionListener;
		return this;
	}

	public void start(Context context, String devKey, AppsFlyerRequestListener requestListener) {
		if (devKey != null) {
			this.devKey = devKey;
		}
		if (this.devKey == null || this.devKey.isEmpty()) {
			if (requestListener != null) {
				requestListener.onError(41, "No dev key");
			}
			return;
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		boolean firstLaunch = !prefs.getBoolean("launched", false);
		prefs.edit().putBoolean("launched", true).apply();
		Log.d(TAG, "start, reporting to " + host);
		if (requestListener != null) {
			// Every callback runs synchronously before start returns; the SDK reports them later,
			// from its server's replies.
			requestListener.onSuccess();
		}
		if (conversionListener != null) {
			Map<String, Object> conversionData = new HashMap<>();
			// Only these two keys are given; the SDK's conversion data carries many more from its
			// server.
			conversionData.put("af_status", "Organic");
			conversionData.put("is_first_launch", firstLaunch);
			conversionListener.onConversionDataSuccess(conversionData);
		}
		if (deepLinkListener != null) {
			Uri link = context instanceof Activity && ((Activity) context).getIntent() != null
				? ((Activity) context).getIntent().getData() : null;
			String value = link != null && link.isHierarchical() ? link.getQueryParameter("deep_link_value") : null;
			deepLinkListener.onDeepLinking(value != null
				? new DeepLinkResult(DeepLinkResult.Status.FOUND, new DeepLink(value))
				: new DeepLinkResult(DeepLinkResult.Status.NOT_FOUND, null));
		}
	}

	public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener validatorListener) {
		// The listener is stored but never called here; the SDK reports validation results to it.
		this.validatorListener = validatorListener;
	}

	public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
		Log.d(TAG, "event " + eventName + " " + eventValues + " customer " + AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID));
	}

	public void logAdRevenue(AFAdRevenueData adRevenueData, Map<String, Object> additionalParameters) {
		Log.d(TAG, "ad revenue " + adRevenueData + " " + additionalParameters);
	}

	/** The AppsFlyer id of this install, made on first use and kept, as the SDK does. */
	public String getAppsFlyerUID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String uid = prefs.getString("uid", null);
		if (uid == null) {
			uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
			prefs.edit().putString("uid", uid).apply();
		}
		return uid;
	}

	public void setCustomerUserId(String id) {
		AppsFlyerProperties.getInstance().set(AppsFlyerProperties.APP_USER_ID, id);
	}
}
