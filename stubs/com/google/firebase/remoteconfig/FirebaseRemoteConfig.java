// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Firebase Remote Config,
// served only as an AAR). No Remote Config backend is reachable, so a fetch brings no values and
// activates nothing (false); the values are the in-app defaults, read with Remote Config's
// conversions.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {
	private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
	private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

	private final Map<String, String> defaults = new HashMap<>();

	public static FirebaseRemoteConfig getInstance() {
		return instance;
	}

	/** A fetch brings no values here, so how often one may run changes nothing. */
	public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
		return done(null);
	}

	public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
		synchronized (this) {
			this.defaults.clear();
			for (Map.Entry<String, Object> entry : defaults.entrySet()) {
				this.defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
			}
		}
		return done(null);
	}

	public Task<Boolean> fetchAndActivate() {
		return done(false);
	}

	public synchronized boolean getBoolean(String key) {
		String value = defaults.get(key);
		return value != null && TRUE.matcher(value).matches();
	}

	public synchronized double getDouble(String key) {
		String value = defaults.get(key);
		try {
			return value == null ? 0d : Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return 0d;
		}
	}

	public synchronized long getLong(String key) {
		String value = defaults.get(key);
		try {
			return value == null ? 0L : Long.parseLong(value);
		} catch (NumberFormatException e) {
			return 0L;
		}
	}

	public synchronized String getString(String key) {
		String value = defaults.get(key);
		return value == null ? "" : value;
	}

	private static <T> Task<T> done(T value) {
		TaskCompletionSource<T> source = new TaskCompletionSource<>();
		source.setResult(value);
		return source.getTask();
	}
}
