/*
 * Holds the status code and message of a single-event reply, read-only; AnalyticsStatus.fromCode
 * turns the code into a status.
 */
package com.dralevia.engine.platform.analytics.response;

/**
 * Reply of POST /logEvent, read by field name. code is an AnalyticsStatus code.
 */
public class LogEventResponse {

	private int code;
	private String message;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
