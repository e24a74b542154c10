// Stand-in for com.usercentrics.sdk.UsercentricsBanner (Usercentrics consent SDK, served only as an
// AAR): the ruleset has no service here, so the banner has nothing to ask and answers at once with
// the current consents.
package com.usercentrics.sdk;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class UsercentricsBanner {

	/**
	 * Ignores both arguments; Usercentrics builds its banner from them.
	 */
	public UsercentricsBanner(Context context, BannerSettings settings) {
	}

	public void showFirstLayer(Function1<UsercentricsConsentUserResponse, Unit> callback) {
		callback.invoke(new UsercentricsConsentUserResponse(Usercentrics.getInstance().getConsents()));
	}
}
