/*
 * Read-only reply model filled by Gson; any field missing from the JSON stays null.
 */
package com.brivino.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of POST /authenticate: the user's access token and the application's settings.
 */
public class AuthenticateResult {
    @SerializedName("status")
    private Status status = null;

    @SerializedName("accessToken")
    private String accessToken = null;

    /**
     * config may be null, so check it before reading fileUploadLimit.
     */
    @SerializedName("config")
    private AuthenticateResultConfig config = null;

    public Status getStatus() {
        return status;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public AuthenticateResultConfig getConfig() {
        return config;
    }
}
