/*
 * Holds the code, message and token of a token reply. It has no setters, so the fields are filled
 * only when the JSON is read.
 */
package com.dralevia.engine.platform.analytics.response;

/**
 * Reply of POST /token, read by field name.
 */
public class FetchTokenResponse {

	private int code;
	private String message;
	private String token;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getToken() {
		return token;
	}
}
