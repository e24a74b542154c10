/*
 * Runs the client side of the game-auth HTTP API. Each public request method calls createRequest,
 * which fetches a platform auth token and then an App Check token. createBaseGameAuthReq then
 * builds an HttpRequest with identity headers and a JSON body, and hands it to a
 * CreateRequestCallback that sends it through NewGameAuthHttpRequestHandler. Endpoints that need a
 * bearer token first call getAccessToken, which reuses currentToken or logs in again through
 * auth/login. Shared state is the cached token, a session id kept in the "newGameAuth"
 * preferences, and a flag that stops every request after a session collision.
 */
package com.dralevia.engine.gameauth;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.EngineGameAdapter;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.net.AppCheckFinishAndFailedEvent;
import com.dralevia.engine.events.net.UserCheatedEvent;
import com.dralevia.engine.gameauth.data.UniversalAccount;
import com.dralevia.engine.gameauth.payloads.DeviceLinkPayloadResponse;
import com.dralevia.engine.gameauth.payloads.purchase.GameAuthUniversalAccountPayload;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.platform.auth.IAuth;
import com.dralevia.engine.platform.firebase.AppCheckTokenListener;
import com.dralevia.engine.threadutils.Runnables;
import com.dralevia.engine.utils.NetworkConnectivity;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewGameAuth {

    private static final Logger log = LoggerFactory.getLogger(NewGameAuth.class);

    /**
     * Access token from the last successful login through getAccessToken. Null forces a fresh
     * login on the next getAccessToken call; reset clears it.
     */
    private String currentToken;

    /**
     * While true, createRequest returns at once, so no request is built and no callback of any
     * kind fires until reset is called.
     */
    private boolean disableDueToSessionCollision;

    /**
     * Gives each thread its own Json instance, set to skip unknown fields and write standard JSON.
     * It is used only to serialize request bodies.
     */
    private final ThreadLocal<Json> threadLocalJson = new ThreadLocal<Json>() {
        @Override
        protected Json initialValue () {
            Json json = new Json();
            json.setIgnoreUnknownFields(true);
            json.setOutputType(JsonWriter.OutputType.json);
            return json;
        }
    };

    /**
     * Mirrors the "sessionId" preference so the same value outlives restarts. It is null until one
     * has been stored, and it is sent as the session-id header.
     */
    private transient String sessionId;

    /**
     * Reads Gdx.app, so the libGDX application must already exist when this is constructed.
     */
    public NewGameAuth() {
        Preferences newGameAuthPreferences = Gdx.app.getPreferences("newGameAuth");

        String storedSessionId = newGameAuthPreferences.getString("sessionId", null);
        sessionId = storedSessionId;
    }

    public void setCurrentToken(String currentToken) {
        this.currentToken = currentToken;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * The preference is written and flushed before the field changes, so the stored value is on
     * disk as soon as this returns.
     */
    public void setSessionId(String sessionId) {
        Preferences newGameAuthPreferences = Gdx.app.getPreferences("newGameAuth");
        newGameAuthPreferences.putString("sessionId", sessionId);
        newGameAuthPreferences.flush();

        this.sessionId = sessionId;
    }

    public void disableDueToSessionCollision() {
        disableDueToSessionCollision = true;
    }

    /**
     * Clears the collision block and the cached token, so the next getAccessToken logs in again.
     * The session id is kept.
     */
    public void reset() {
        disableDueToSessionCollision = false;
        currentToken = null;
    }

    @Deprecated
    public String getAccessTokenRaw() {
        return currentToken;
    }

    /**
     * If the save data or its universal account is missing, this returns without ever calling the
     * callback. On the network path both outcomes are posted through Runnables. On the cached path
     * the callback runs immediately on the caller's thread.
     */
    public void getAccessToken(AccessTokenCallback callback) {
        Runnables runnables = API.get(Runnables.class);

        ASaveData gameData = API.get(ASaveData.class);
        if(gameData == null || gameData.getUniversalAccount() == null) {
            log.info("Save data invalid, cannot get universal account token");
            return;
        }

        UniversalAccount universalAccount = gameData.getUniversalAccount();

        // Converted to seconds for isCurrentTokenExpired. For example, 90,500 ms becomes 90 s,
        // because integer division drops the remainder.
        long now = API.get(PlatformUtils.class).Misc().currentTimeMillis() / 1000; // seconds

        // Expiry is judged by the universal account's state, not by currentToken itself. A token
        // is therefore requested when nothing is cached or when the account reports expiry.
        if(currentToken == null || universalAccount.isCurrentTokenExpired(now)) {
            requestUniversalAccount(new GameAuthHttpResponseCallback<ResponseModel>() {
                @Override
                public void onResponse(ResponseModel response) {
                    // The token is read from data.accessToken of the login response.
                    String accessToken = response.getData().getAccessToken();

                    runnables.post(new Runnable() {
                        @Override
                        public void run() {
                            // The callback runs before the token is cached. Both happen in the
                            // same posted task.
                            callback.onTokenReceived(accessToken);
                            setCurrentToken(accessToken);
                        }
                    });
                }

                // Retry notifications from the handler are ignored here.
                @Override
                public void onRetry(int retryCount) {

                }

                @Override
                public void onFail(ResponseModel error, GameAuthErrorCodes errorCode, int statusCode) {
                    runnables.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onTokenFailed(error, errorCode, statusCode);
                        }
                    });
                }
            }, null);
        } else {
            // The cached token is returned synchronously, with no request and no posting.
            callback.onTokenReceived(currentToken);
        }
    }

    /**
     * Posts to auth/login/realms/ followed by the realm, with no body. For example, realm "x"
     * gives "auth/login/realms/x". The realm is appended unencoded.
     */
    public void loginToOtherRealm(String realm, GameAuthHttpResponseCallback<ResponseModel> callback) {
        createRequest("auth/login/realms/" + realm, "POST", null, new CreateRequestCallback() {
            @Override
            public void onRequestReady(Net.HttpRequest httpRequest) {
                NewGameAuthHttpRequestHandler<ResponseModel> requestHandler =
                    new NewGameAuthHttpRequestHandler<>(httpRequest, callback, ResponseModel.class);
                requestHandler.sendRequest();
            }
        });
    }

    /**
     * onNewAccountRequested is passed to the handler as given. getAccessToken passes null here.
     */
    public void requestUniversalAccount(GameAuthHttpResponseCallback<ResponseModel> callback, Runnable onNewAccountRequested ) {
        createRequest("auth/login", "POST", new GameAuthUniversalAccountPayload(), new CreateRequestCallback() {
            @Override
            public void onRequestReady(Net.HttpRequest httpRequest) {
                NewGameAuthHttpRequestHandler<ResponseModel> requestHandler =
                    new NewGameAuthHttpRequestHandler<>(httpRequest, callback, ResponseModel.class, onNewAccountRequested);
                requestHandler.sendRequest();
            }
        });
    }


    /**
     * The body serializes as an object holding a single zone field.
     */
    public void requestAccountCreationInZone(String zone, GameAuthHttpResponseCallback<ResponseModel> responseCallback) {
        createRequest("auth/register", "POST", new RequestAccountCreationPayload(zone), new CreateRequestCallback() {
            @Override
            public void onRequestReady(Net.HttpRequest httpRequest) {
                NewGameAuthHttpRequestHandler<ResponseModel> requestHandler =
                    new NewGameAuthHttpRequestHandler<>(httpRequest, responseCallback, ResponseModel.class);
                requestHandler.sendRequest();
            }
        });
    }

    /**
     * Gets an access token first. On failure, only the error code and status reach the caller, and
     * the error model is replaced by null.
     */
    public void requestAccountMigrationUtd(AccountServerMigrationRequest migrationRequest, GameAuthHttpResponseCallback<AccountServerMigrationResponse> callback) {
        getAccessToken(new AccessTokenCallback() {
            @Override
            public void onTokenFailed(ResponseModel error, GameAuthErrorCodes errorCode, int statusCode) {
                callback.onFail(null, errorCode, statusCode);
            }

            @Override
            public void onTokenReceived(String accessToken) {
                createRequest("accounts/migrations/utd", "POST", migrationRequest, new CreateRequestCallback() {
                    @Override
                    public void onRequestReady(Net.HttpRequest httpRequest) {
                        // The bearer token is attached after the request is built and before it is
                        // sent.
                        httpRequest.setHeader("authorization", "Bearer " + accessToken);
                        NewGameAuthHttpRequestHandler<AccountServerMigrationResponse> requestHandler =
                            new NewGameAuthHttpRequestHandler<>(httpRequest, callback, AccountServerMigrationResponse.class);
                        requestHandler.sendRequest();
                    }
                });
            }
        });
    }

    /**
     * Follows the same token-then-request pattern as the migration call, posting the link payload
     * to auth/link with a bearer header.
     */
    public void startDeviceLink(LinkPayload linkPayload, GameAuthHttpResponseCallback<DeviceLinkPayloadResponse> responseCallback) {
        getAccessToken(new AccessTokenCallback() {
            @Override
            public void onTokenFailed(ResponseModel error, GameAuthErrorCodes errorCode, int statusCode) {
                responseCallback.onFail(null, errorCode, statusCode);
            }

            @Override
            public void onTokenReceived(String accessToken) {
                createRequest("auth/link", "POST", linkPayload, new CreateRequestCallback() {
                    @Override
                    public void onRequestReady(Net.HttpRequest httpRequest) {
                        httpRequest.getHeaders().put("authorization", "Bearer " + accessToken);
                        NewGameAuthHttpRequestHandler<DeviceLinkPayloadResponse> requestHandler =
                            new NewGameAuthHttpRequestHandler<>(httpRequest, responseCallback, DeviceLinkPayloadResponse.class);
                        requestHandler.sendRequest();
                    }
                });
            }
        });
    }

    /**
     * clientTime is taken before the auth token is requested, so it marks when this attempt
     * started. Each retry calls createRequest again and takes a fresh value.
     */
    private void createRequest(String requestUrl, String method, Object sendObject, CreateRequestCallback createRequestCallback) {
        if(disableDueToSessionCollision) return;

        IAuth auth = API.get(PlatformUtils.class).Auth();
        long clientTime = API.get(PlatformUtils.class).Misc().currentTimeMillis();

        auth.getAuthToken(new IAuth.AuthTokenResponse() {
            @Override
            public void onAuthTokenReceived(String tokenId, long expiresAt) {
                NewGameAuth.this.createBaseGameAuthReqAppCheck(tokenId, sessionId, expiresAt, clientTime, requestUrl, auth, method, sendObject, createRequestCallback);
            }

            @Override
            public void failed() {
                // The token refresh failed; retry the request after a second.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        Timer.schedule(new Timer.Task() {
                            @Override
                            public void run() {
                                createRequest(requestUrl, method, sendObject, createRequestCallback);
                            }
                        }, 1);
                    }
                });
            }
        });
    }

    private void createBaseGameAuthReqAppCheck(String tokenId, String sessionId, long expiresAt, long clientTime,
                                               String requestUrl, IAuth auth, String method, Object sendObject,
                                               CreateRequestCallback createRequestCallback) {
        // An App Check token is required before any request is built.
        API.get(PlatformUtils.class).AppCheck().getAppCheckToken(new AppCheckTokenListener() {
            @Override
            public void onAppCheckTokenReceived(String appCheckToken) {
                NewGameAuth.this.createBaseGameAuthReq(tokenId, sessionId, expiresAt, clientTime, requestUrl, auth, method, sendObject, createRequestCallback, appCheckToken);
            }

            // On this path the request is never built and createRequestCallback is never called.
            // Only events are fired.
            @Override
            public void onAppCheckTokenFailed(Throwable error) {
                // With no application instance there is no thread to post the events to, so the
                // failure is dropped.
                if (Gdx.app == null) {
                    return;
                }

                Gdx.app.postRunnable(() -> {
                    AppCheckFinishAndFailedEvent.fire(auth.getAuthedUserWrapper().getAuthUserId(), sessionId, error.getMessage());

                    ASaveData data = API.get(ASaveData.class);
                    // The cheat event fires only when save data is registered. The App Check
                    // failure event fires regardless.
                    if(data != null) {
                        UserCheatedEvent.fire(NetworkConnectivity.CheatType.APP_CHECK);
                    }
                });
            }
        });
    }

    private void createBaseGameAuthReq(String tokenId, String sessionId, long expiresAt, long clientTime, String requestUrl, IAuth auth, String method, Object sendObject, CreateRequestCallback createRequestCallback, String appCheckToken) {
        HttpRequestBuilder httpRequestBuilder = new HttpRequestBuilder().newRequest();
        // The request URL is the configured base URL with the relative path appended directly.
        httpRequestBuilder.url(EngineGlobal.getNewGameAuthUrl() + requestUrl);

        httpRequestBuilder.header("firebase-id-token", tokenId);
        httpRequestBuilder.header("universal-id", auth.getAuthedUserWrapper().getAuthUserId());
        httpRequestBuilder.header("session-id", sessionId);
        httpRequestBuilder.header("Content-Type", "application/json");
        // Casts the application listener to EngineGameAdapter, so any other listener type throws
        // ClassCastException here.
        httpRequestBuilder.header("country-code", ((EngineGameAdapter) Gdx.app.getApplicationListener()).getGameAuthStateMachine().getGeo());
        // expiresAt and clientTime are sent as decimal strings. clientTime is in milliseconds.
        httpRequestBuilder.header("game-auth-meta-te", "" + expiresAt);
        httpRequestBuilder.header("game-auth-meta-ct", "" + clientTime);
        httpRequestBuilder.header("platform", "ANDROID");
        httpRequestBuilder.header("x-log-id", EngineGlobal.getArpiFlavour() + "ww:ww" + EngineGlobal.getPetConfigData() + "ww:wwK5bYIGkljffQE3WhNwk06XQw==");
        httpRequestBuilder.header("x-firebase-appcheck", appCheckToken);

        // The beta-mode header is added only in beta mode; otherwise it is left out entirely.
        if (EngineGlobal.isBetaMode()) {
            httpRequestBuilder.header("beta-mode", "true");
        }

        // Timeout is in milliseconds, here 5 seconds.
        httpRequestBuilder.timeout(5000);
        httpRequestBuilder.method(method);
        // A body with any method other than POST throws before the request is built. A null body
        // is allowed with any method.
        if (sendObject != null) {
            if (!method.equals("POST")) {
                throw new GdxRuntimeException("Body only allowed on post");
            }
        }
        if (sendObject != null) {
            httpRequestBuilder.content(threadLocalJson.get().toJson(sendObject));
        }
        Net.HttpRequest request = httpRequestBuilder.build();

        // The request is returned unsent. Each caller adds any extra headers and sends it.
        createRequestCallback.onRequestReady(request);
    }

    public interface CreateRequestCallback {
        void onRequestReady(Net.HttpRequest httpRequest);
    }

    /**
     * onTokenFailed is a no-op by default, so callers that ignore failures only need to implement
     * onTokenReceived.
     */
    public interface AccessTokenCallback {
        void onTokenReceived(String accessToken);

        default void onTokenFailed(ResponseModel error, GameAuthErrorCodes errorCode, int statusCode) {
        }
    }

    /**
     * The final field gives Lombok a constructor that takes zone, which is how
     * requestAccountCreationInZone fills it.
     */
    @Data
    public static class RequestAccountCreationPayload {
        final String zone;
    }

    /**
     * The list starts empty and has no setter. Callers add ids through the getter before sending.
     */
    @Getter
    public static class AccountServerMigrationRequest {
        private final Array<String> accountIdsToMigrate = new Array<>();
    }

    @Data
    public static class LinkPayload {
        private String anonymousAccessToken;
        private int anonymousAccountGlobalLevel;
    }

    /**
     * Builds the map by hand from data.migratedUtdAccounts in the response, keyed by game account
     * id.
     */
    @Getter
    public static class AccountServerMigrationResponse implements Json.Serializable {

        private final ObjectMap<String, MigratedAccountData> migratedAccountMap = new ObjectMap<>();

        @Override
        public void read(Json json, JsonValue jsonData) {
            // Clearing first means reading the same instance twice does not keep entries from the
            // earlier response.
            migratedAccountMap.clear();
            JsonValue data = jsonData.get("data");
            JsonValue migratedUtdAccounts = data.get("migratedUtdAccounts");

            for (JsonValue migratedAccount : migratedUtdAccounts) {
                MigratedAccountData accountData = new MigratedAccountData();
                accountData.setGameAccountId(migratedAccount.getString("gameAccountId"));
                accountData.setSourceRealm(migratedAccount.getString("sourceRealm"));
                accountData.setDestinationRealm(migratedAccount.getString("destinationRealm"));

                // If an id appears twice, the later entry replaces the earlier one.
                migratedAccountMap.put(accountData.getGameAccountId(), accountData);
            }
        }

        /**
         * Serializing writes nothing; this type is only ever read from responses.
         */
        @Override
        public void write(Json json) {

        }
    }

    @Setter
    @Getter
    public static class MigratedAccountData {
        private String gameAccountId;
        private String sourceRealm;
        private String destinationRealm;
    }

    /**
     * Outer envelope of a game-auth response: a status string plus a data object.
     */
    @Data
    public static class ResponseModel {
        private String status;
        private ResponseDataModel data;
    }

    @Data
    public static class ResponseDataModel {
        private String accessToken;
        private long expiresAt;

        private boolean isMigrationNeeded;

        /**
         * Starts at -1, so an instance whose status code was never set can be told apart from a
         * real one.
         */
        private int statusCode = -1;

        private String message;
        private String error;

        /**
         * Also starts at -1, so an unset auth error code can be told apart from a real one.
         */
        private int authErrorCode = -1;
    }

}
