// Stand-in for com.applovin.sdk.AppLovinCmpService (AppLovin MAX SDK, served only as an AAR): the
// SDK's consent flow. No consent platform is integrated here, so the flow ends with that error.
package com.applovin.sdk;

import android.app.Activity;

public class AppLovinCmpService {

	public interface OnCompletedListener {
		void onCompleted(AppLovinCmpError error);
	}

	AppLovinCmpService() {
	}

	/**
	 * The listener is called before this returns, and the activity is never used.
	 */
	public void showCmpForExistingUser(Activity activity, OnCompletedListener listener) {
		listener.onCompleted(new AppLovinCmpError(AppLovinCmpError.Code.INTEGRATION_ERROR,
			"No consent management platform is integrated"));
	}
}
