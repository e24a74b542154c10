// Stand-in for com.usercentrics.sdk.UsercentricsSDK (Usercentrics consent SDK, served only as an
// AAR): the consents of the ruleset's services, which here has none.
package com.usercentrics.sdk;

import com.usercentrics.sdk.errors.UsercentricsError;
import com.usercentrics.sdk.services.tcf.interfaces.TCFData;
import com.usercentrics.sdk.v2.location.data.UsercentricsLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class UsercentricsSDK {
	private final UsercentricsOptions options;
	private final List<UsercentricsServiceConsent> consents = new ArrayList<>();

	UsercentricsSDK(UsercentricsOptions options) {
		this.options = options;
	}

	synchronized UsercentricsReadyStatus readyStatus() {
		return new UsercentricsReadyStatus(!consents.isEmpty() && hasUndecided(), new UsercentricsLocation(Locale.getDefault().getCountry()),
			new ArrayList<>(consents));
	}

	synchronized List<UsercentricsServiceConsent> getConsents() {
		return new ArrayList<>(consents);
	}

	private boolean hasUndecided() {
		for (UsercentricsServiceConsent consent : consents) {
			if (!consent.getStatus()) {
				return true;
			}
		}
		return false;
	}

	/** Without a TCF vendor list there is no TC string. */
	public void getTCFData(Function1<TCFData, Unit> callback) {
		callback.invoke(new TCFData(""));
	}

	/**
	 * onError is never called here; Usercentrics reports a failed reset through it.
	 */
	public void clearUserSession(Function1<UsercentricsReadyStatus, Unit> onSuccess, Function1<UsercentricsError, Unit> onError) {
		synchronized (this) {
			consents.clear();
		}
		onSuccess.invoke(readyStatus());
	}
}
