// Stand-in for com.applovin.sdk.AppLovinCmpError (AppLovin MAX SDK, AAR only).
package com.applovin.sdk;

public class AppLovinCmpError {
	public enum Code {
		UNSPECIFIED, INTEGRATION_ERROR, FORM_UNAVAILABLE, FORM_NOT_REQUIRED
	}

	private final Code code;
	private final String message;

	AppLovinCmpError(Code code, String message) {
		this.code = code;
		this.message = message;
	}

	public Code getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
