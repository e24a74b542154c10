// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (Firebase Crashlytics, served
// only as an AAR): non-fatal reports go to the device log with the user id.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
	private static final String TAG = "FirebaseCrashlytics";
	private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

	private volatile String userId;

	public static FirebaseCrashlytics getInstance() {
		return instance;
	}

	public void setUserId(String identifier) {
		this.userId = identifier;
	}

	public void recordException(Throwable throwable) {
		if (throwable == null) {
			Log.w(TAG, "A null value was passed to recordException. Ignoring.");
			return;
		}
		// Nothing is stored or uploaded here, whereas Crashlytics keeps non-fatal reports and
		// sends them on a later launch.
		Log.e(TAG, "Non-fatal exception, user " + userId, throwable);
	}
}
