/*
 * Carries a batch reply's status code, its message and the client ids of rejected events, with
 * setters for the code and message only.
 */
package com.dralevia.engine.platform.analytics.response;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of POST /logEventsBatch, read by field name. failedEvents holds the client ids of the
 * events the server did not take; those stay buffered. An absent list means none failed.
 */
public class LogBatchEventsResponse {

	private int code;
	private String message;
	/**
	 * Starts as an empty list, so getFailedEvents gives an empty list rather than null when the
	 * reply leaves the field out.
	 */
	private List<String> failedEvents = new ArrayList<>();

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<String> getFailedEvents() {
		return failedEvents;
	}
}
