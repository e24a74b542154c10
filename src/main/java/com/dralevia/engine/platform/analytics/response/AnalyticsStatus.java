/*
 * Maps the integer code in analytics replies to named statuses. fromCode scans every constant, so
 * a new status needs only a new constant with its number.
 */
package com.dralevia.engine.platform.analytics.response;

/**
 * The code that the analytics API puts in its replies. TOKEN_EXPIRED (also given locally when no
 * token is held) makes the client fetch a new token.
 */
public enum AnalyticsStatus {
	OK(0),
	TOKEN_EXPIRED(3);

	private final int code;

	AnalyticsStatus(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Null for a code that is none of these.
	 */
	public static AnalyticsStatus fromCode(int code) {
		for (AnalyticsStatus status : values()) {
			if (status.code == code) return status;
		}
		return null;
	}
}
