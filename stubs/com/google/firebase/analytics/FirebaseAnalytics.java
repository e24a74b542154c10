// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase Analytics, served only as
// an AAR): events go to the device log, tagged with the user id, and are dropped while the user
// denies analytics storage, as Analytics stops collecting then.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.EnumMap;
import java.util.Map;

public final class FirebaseAnalytics {
	private static final String TAG = "FirebaseAnalytics";
	private static FirebaseAnalytics instance;

	public enum ConsentType {
		AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA, AD_PERSONALIZATION
	}

	public enum ConsentStatus {
		GRANTED, DENIED
	}

	private final Map<ConsentType, ConsentStatus> consent = new EnumMap<>(ConsentType.class);
	private String userId;

	private FirebaseAnalytics() {
	}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics();
		}
		return instance;
	}

	public synchronized void logEvent(String name, Bundle params) {
		if (consent.get(ConsentType.ANALYTICS_STORAGE) == ConsentStatus.DENIED) {
			return;
		}
		StringBuilder text = new StringBuilder(name).append(" user=").append(userId);
		if (params != null) {
			for (String key : params.keySet()) {
				text.append(' ').append(key).append('=').append(params.get(key));
			}
		}
		Log.d(TAG, text.toString());
	}

	public synchronized void setUserId(String id) {
		this.userId = id;
	}

	/** Changes the given consent types only; the others keep their status. */
	public synchronized void setConsent(Map<ConsentType, ConsentStatus> consentSettings) {
		consent.putAll(consentSettings);
		Log.i(TAG, "consent " + consent);
	}
}
