// Stand-in for com.appsflyer.AppsFlyerProperties (AppsFlyer SDK, AAR only): the SDK's settings.
package com.appsflyer;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerProperties {
	public static final String APP_USER_ID = "AppUserId";
	private static final AppsFlyerProperties instance = new AppsFlyerProperties();

	private final Map<String, String> properties = new HashMap<>();

	public static AppsFlyerProperties getInstance() {
		return instance;
	}

	public synchronized void set(String key, String value) {
		properties.put(key, value);
	}

	public synchronized String getString(String key) {
		return properties.get(key);
	}
}
