// Stand-in for com.applovin.sdk.AppLovinSdk (AppLovin MAX SDK, served only as an AAR): one SDK per
// process; initialization completes at once, and its ads are the plain ads of MaxRewardedAd and
// MaxInterstitialAd.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public final class AppLovinSdk {
	private static final String TAG = "AppLovinSdk";
	private static AppLovinSdk instance;

	private final AppLovinSdkSettings settings;
	private final AppLovinCmpService cmpService = new AppLovinCmpService();
	private String mediationProvider;
	private AppLovinSdkConfiguration configuration;

	public interface SdkInitializationListener {
		void onSdkInitialized(AppLovinSdkConfiguration configuration);
	}

	private AppLovinSdk(AppLovinSdkSettings settings) {
		this.settings = settings;
	}

	public static AppLovinSdk getInstance(Context context) {
		return getInstance(null, context);
	}

	/** The settings count only when they come with the first call; later ones get the same SDK. */
	public static synchronized AppLovinSdk getInstance(AppLovinSdkSettings settings, Context context) {
		if (instance == null) {
			instance = new AppLovinSdk(settings != null ? settings : new AppLovinSdkSettings(context));
		}
		return instance;
	}

	public static void initializeSdk(Context context, SdkInitializationListener listener) {
		getInstance(context).initializeSdk(listener);
	}

	/**
	 * The listener runs on the caller's thread before this returns; the SDK initializes over the
	 * network and calls back later on the main thread.
	 */
	public void initializeSdk(SdkInitializationListener listener) {
		AppLovinSdkConfiguration config;
		synchronized (this) {
			if (configuration == null) {
				configuration = new AppLovinSdkConfiguration();
			}
			config = configuration;
		}
		if (listener != null) {
			listener.onSdkInitialized(config);
		}
	}

	public synchronized void setMediationProvider(String mediationProvider) {
		this.mediationProvider = mediationProvider;
	}

	public AppLovinSdkSettings getSettings() {
		return settings;
	}

	public AppLovinCmpService getCmpService() {
		return cmpService;
	}

	/** The debugger would list the mediated networks; here there are none to list. */
	public synchronized void showMediationDebugger() {
		// This writes a log line instead of opening the SDK's debugger screen.
		Log.i(TAG, "Mediation debugger: provider " + mediationProvider + ", initialized " + (configuration != null)
			+ ", no mediated networks");
	}
}
