/*
 * Holds one bearer token and, when asked, writes it into the Authorization header. Query
 * parameters are never touched.
 */
package com.brivino.auth;

import com.brivino.Pair;

import java.util.List;
import java.util.Map;

/**
 * Bearer token authentication: once an access token is set, every call that names this scheme
 * sends it in the Authorization header.
 */
public class OAuth implements Authentication {
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * A null token adds nothing. Otherwise put replaces any existing Authorization value; for
     * example, token abc yields "Bearer abc".
     */
    @Override
    public void applyToParams(List<Pair> queryParams, Map<String, String> headerParams) {
        if (accessToken != null) {
            headerParams.put("Authorization", "Bearer " + accessToken);
        }
    }
}
