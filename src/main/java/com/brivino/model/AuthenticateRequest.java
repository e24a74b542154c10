/*
 * Write-only request model. Each fluent setter returns this so calls can be chained, for example
 * new AuthenticateRequest().userId(id).applicationToken(t). Gson writes each field under its
 * SerializedName key.
 */
package com.brivino.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of POST /authenticate: the user, and the application's token.
 */
public class AuthenticateRequest {
    /**
     * Every field starts null, and the class has no getters, so the values are only visible in the
     * serialized JSON.
     */
    @SerializedName("userId")
    private String userId = null;

    @SerializedName("username")
    private String username = null;

    @SerializedName("email")
    private String email = null;

    @SerializedName("applicationToken")
    private String applicationToken = null;

    public AuthenticateRequest userId(String userId) {
        this.userId = userId;
        return this;
    }

    public AuthenticateRequest username(String username) {
        this.username = username;
        return this;
    }

    public AuthenticateRequest email(String email) {
        this.email = email;
        return this;
    }

    public AuthenticateRequest applicationToken(String applicationToken) {
        this.applicationToken = applicationToken;
        return this;
    }
}
