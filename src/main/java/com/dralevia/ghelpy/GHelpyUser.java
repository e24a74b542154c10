/*
 * Keeps one process-wide user whose state lives partly here and partly on the default ApiClient:
 * setToken writes the access token to both, while isTokenSet reads only the local copy. init
 * stores the app's callback and then requests a token. When the request succeeds, the token is set
 * and onInitialized runs; when it fails, the token is cleared. onAuthFail and onException are the
 * entry points GHelpyApiCallback uses to report later failures.
 */
package com.dralevia.ghelpy;

import com.dralevia.ghelpy.model.TokenRequest;
import com.dralevia.ghelpy.model.TokenResponse;

import java.util.List;
import java.util.Map;

/**
 * The user the backend calls are made for: the application token, the user id and the access
 * token fetched for them, set on the default ApiClient. Its callback hears of token failures and
 * of the other failures of the calls.
 */
public class GHelpyUser {

    /**
     * Created on the first call to getInstance and shared by every caller after that.
     */
    private static GHelpyUser instance;

    private String userId;
    private String accessToken;
    private GHelpyCallback callback;

    public static GHelpyUser getInstance() {
        if (instance == null) {
            instance = new GHelpyUser();
        }
        return instance;
    }

    private GHelpyUser() {
    }

    public void setApplicationToken(String applicationToken) {
        Configuration.getDefaultApiClient().setApiKey(applicationToken);
    }

    /**
     * Fetches an access token for the user; the callback's onInitialized follows once it is set.
     */
    public void init(String userId, String applicationToken, GHelpyCallback callback) {
        // Stored before the request, so failures reported later through onAuthFail or onException
        // reach it. callback must not be null, because the method reference on the next line
        // throws NullPointerException for a null receiver.
        this.callback = callback;
        setAccessToken(userId, applicationToken, callback::onInitialized);
    }

    public void setAccessToken(String userId, String applicationToken) {
        setAccessToken(userId, applicationToken, null);
    }

    /**
     * @param onTokenSet run once the token is set, may be null
     */
    public void setAccessToken(String userId, String applicationToken, final Runnable onTokenSet) {
        this.userId = userId;
        // userId is stored before the request, so getUserId returns the new id even if no token is
        // ever granted.
        TokenRequest tokenRequest = new TokenRequest().userId(userId).applicationToken(applicationToken);
        ApiWrapper.setToken(tokenRequest, new GHelpyApiCallback<TokenResponse>() {
            @Override
            public void onSuccess(TokenResponse result, int statusCode, Map<String, List<String>> responseHeaders) {
                setToken(result.getToken());
                if (onTokenSet != null) {
                    onTokenSet.run();
                }
            }

            // This override replaces the base class's 401 and exception routing for this request
            // only; the token is cleared whatever the status.
            @Override
            public void onFailure(ApiException e, int statusCode, Map<String, List<String>> responseHeaders) {
                // ApiWrapper has already reported the failure; the old token is no longer trusted
                setToken(null);
            }
        });
    }

    private void setToken(String token) {
        // Kept in step with the default ApiClient, so isTokenSet matches the token handed to the
        // client; null removes the token from both.
        accessToken = token;
        Configuration.getDefaultApiClient().setAccessToken(token);
    }

    public boolean isTokenSet() {
        return accessToken != null;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * The access token was refused or is missing: it is dropped, and the callback may fetch another.
     */
    public void onAuthFail() {
        setToken(null);
        if (callback != null) {
            callback.authFailed();
        }
    }

    public void onException(GHelpyException e) {
        if (callback != null) {
            callback.onException(e);
        } else {
            e.printStackTrace();
        }
    }
}
