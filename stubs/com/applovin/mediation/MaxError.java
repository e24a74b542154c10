// Stand-in for com.applovin.mediation.MaxError (AppLovin MAX SDK, AAR only).
package com.applovin.mediation;

public class MaxError {
	/** The SDK's code for showing an ad that is not ready. */
	public static final int AD_NOT_READY = -24;

	private final int code;
	private final String message;

	public MaxError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	/** The networks asked for the ad; the SDK's own ads ask none, so there is no waterfall. */
	public MaxAdWaterfallInfo getWaterfall() {
		return null;
	}
}
