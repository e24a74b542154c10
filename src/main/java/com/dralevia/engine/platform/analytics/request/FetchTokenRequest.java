/*
 * Gson serializes the one field under the JSON key userId, which is set through the plain setter.
 */
package com.dralevia.engine.platform.analytics.request;

import com.google.gson.annotations.SerializedName;

/**
 * Body of POST /token: the user the analytics token is asked for.
 */
public class FetchTokenRequest {

	@SerializedName("userId")
	private String userId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
