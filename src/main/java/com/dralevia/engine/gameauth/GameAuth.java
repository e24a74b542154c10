/*
 * Sends calls to the game-auth server and hands each parsed reply to the caller's
 * GameAuthHttpResponseCallback. Every request method passes a path, an HTTP method and an optional
 * body to createRequest, which may first wait for an access token. The request then goes to
 * createBaseGameAuthReqAppCheck, which can wait for an app-check token, and on to
 * createBaseGameAuthReq, which builds the request with identifying headers and a JSON body. The
 * built request goes back to the caller's CreateRequestCallback, which wraps it in a
 * GameAuthHttpRequestHandler with a response type and retry settings and sends it. All requests
 * share a session-collision flag that stops new requests until reset.
 */
package com.dralevia.engine.gameauth;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Net.HttpRequest;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.google.gson.annotations.SerializedName;
import com.dralevia.engine.EngineGameAdapter;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.net.AppCheckFinishAndFailedEvent;
import com.dralevia.engine.events.net.UserCheatedEvent;
import com.dralevia.engine.gameauth.data.dto.GameAccountExtrasDTO;
import com.dralevia.engine.gameauth.payloads.CountryCheckResponse;
import com.dralevia.engine.gameauth.payloads.CurrencyConverterPayload;
import com.dralevia.engine.gameauth.payloads.CurrencyConverterResponse;
import com.dralevia.engine.gameauth.payloads.GameAuthAdRevenueRequest;
import com.dralevia.engine.gameauth.payloads.GameAuthEmptyResponse;
import com.dralevia.engine.gameauth.payloads.PurchaseConsumptionStatePayload;
import com.dralevia.engine.gameauth.payloads.ShopItemUpdateResponse;
import com.dralevia.engine.gameauth.payloads.TimeCheckResponse;
import com.dralevia.engine.gameauth.payloads.purchase.GameAuthConsumePurchaseResponse;
import com.dralevia.engine.gameauth.payloads.purchase.GameAuthConsumptionStateResponse;
import com.dralevia.engine.gameauth.payloads.purchase.GameAuthPurchasePayload;
import com.dralevia.engine.gameauth.payloads.purchase.GameAuthPurchaseValidateResponse;
import com.dralevia.engine.gameauth.payloads.purchase.GameAuthVirtualCurrencyStatusResponse;
import com.dralevia.engine.gameauth.payloads.purchase.GameAuthWebshopAuthenticateResponse;
import com.dralevia.engine.gameauth.payloads.subs.GameAuthConsumeDailyPayload;
import com.dralevia.engine.gameauth.payloads.subs.GameAuthMigrateSubsPayload;
import com.dralevia.engine.gameauth.payloads.subs.GameAuthSubPayload;
import com.dralevia.engine.gameauth.payloads.subs.GameAuthSubscriptionInfoResponse;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.platform.auth.IAuth;
import com.dralevia.engine.platform.billing.LocalPurchaseRecord;
import com.dralevia.engine.platform.firebase.AppCheckTokenListener;
import com.dralevia.engine.threadutils.Runnables;
import com.dralevia.engine.utils.NetworkConnectivity;

public class GameAuth {

    /**
     * Application id read once in the constructor and sent as the game-auth-application header on
     * every built request.
     */
    private final String GAME_AUTH_APPLICATION;

    //THREAD SAFE
    private final ThreadLocal<Json> threadLocalJson = new ThreadLocal<Json>() {
        @Override
        protected Json initialValue() {
            // Each thread gets its own Json on first use, so createBaseGameAuthReq can serialize
            // bodies inside token callbacks on any thread without two threads using one Json
            // instance.
            Json json = new Json();
            // Unknown fields in parsed JSON are skipped instead of raising an error.
            json.setIgnoreUnknownFields(true);
            // Writes standard JSON with quoted names rather than libGDX's default minimal form.
            json.setOutputType(JsonWriter.OutputType.json);
            return json;
        }
    };

    /**
     * Once set, every createRequest call returns at once without building a request or invoking
     * any callback, until reset clears it.
     */
    private boolean disableDueToSessionCollision;

    public GameAuth() {
        this.GAME_AUTH_APPLICATION = EngineGlobal.getGameAuthApplicationId();
    }

    public void disableDueToSessionCollision() {
        this.disableDueToSessionCollision = true;
    }

    public void reset() {
        this.disableDueToSessionCollision = false;
    }

    /**
     * Fire-and-forget POST: the uid goes into the body's character field, and no callback is
     * passed, so the reply reaches no caller. The retry limit is 0 instead of the handler default.
     */
    public void updateShopItemLimit(String shopItemUid) {
        UpdateShopItemBody body = new UpdateShopItemBody();
        body.character = shopItemUid;

        createRequest("shopitems/update", "POST", body, new CreateRequestCallback() {
            @Override
            public void onRequestReady(HttpRequest r) {
                GameAuthHttpRequestHandler<ShopItemUpdateResponse> handler = new GameAuthHttpRequestHandler<>(r, null, ShopItemUpdateResponse.class);
                handler.setRetryLimit(0);
                handler.sendRequest();
            }
        }, false);
    }

    /**
     * Posts the revenue in a GameAuthAdRevenueRequest body and, like the shop update, sets the
     * retry limit to 0.
     */
    public void requestLogAdWatch(float revenue, GameAuthHttpResponseCallback<GameAuthEmptyResponse> callback) {
        createRequest("misc/adwatch", "POST", new GameAuthAdRevenueRequest(revenue), new CreateRequestCallback() {
            @Override
            public void onRequestReady(HttpRequest r) {
                GameAuthHttpRequestHandler<GameAuthEmptyResponse> handler = new GameAuthHttpRequestHandler<>(r, callback, GameAuthEmptyResponse.class);
                handler.setRetryLimit(0);
                handler.sendRequest();
            }
        }, false);
    }

    /**
     * Wraps the subscription sku in a payload and posts it, keeping the handler's default retry
     * limit.
     */
    public void consumeDaily(String subSku, GameAuthHttpResponseCallback<GameAuthSubscriptionInfoResponse> callback) {
        GameAuthConsumeDailyPayload payload = new GameAuthConsumeDailyPayload();
        payload.setSku(subSku);

        createRequest("subs/consumedaily", "POST", payload, new CreateRequestCallback() {
            @Override
            public void onRequestReady(HttpRequest r) {
                GameAuthHttpRequestHandler<GameAuthSubscriptionInfoResponse> handler = new GameAuthHttpRequestHandler<>(r, callback, GameAuthSubscriptionInfoResponse.class);
                handler.sendRequest();
            }
        }, false);
    }

    /**
     * Posts the caller's migration payload with a retry limit of 2.
     */
    public void migrateSubs(GameAuthMigrateSubsPayload migrateSubsPayload, GameAuthHttpResponseCallback<GameAuthSubscriptionInfoResponse> callback) {
        createRequest("subs/migrate", "POST", migrateSubsPayload, new CreateRequestCallback() {
            @Override
            public void onRequestReady(HttpRequest r) {
                GameAuthHttpRequestHandler<GameAuthSubscriptionInfoResponse> handler = new GameAuthHttpRequestHandler<>(r, callback, GameAuthSubscriptionInfoResponse.class);
                handler.setRetryLimit(2);
                handler.sendRequest();
            }
        }, false);
    }

    /**
     * POST with no body, because the four-argument createRequest passes null, and a retry limit of
     * 2.
     */
    public void requestSubscriptionInfo(GameAuthHttpResponseCallback<GameAuthSubscriptionInfoResponse> callback) {
        createRequest("subs/getsubstate", "POST", new CreateRequestCallback() {
            @Override
            public void onRequestReady(HttpRequest r) {
                GameAuthHttpRequestHandler<GameAuthSubscriptionInfoResponse> handler = new GameAuthHttpRequestHandler<>(r, callback, GameAuthSubscriptionInfoResponse.class);
                handler.setRetryLimit(2);
                handler.sendRequest();
            }
        }, false);
    }

    public void requestValidateAndLogSubscription(GameAuthSubPayload payload, GameAuthHttpResponseCallback<GameAuthPurchaseValidateResponse> callback) {
        createRequest("purchase/subscriptionValidateAndLog", "POST", payload, new CreateRequestCallback() {
            @Override
            public void onRequestReady(HttpRequest r) {
                GameAuthHttpRequestHandler<GameAuthPurchaseValidateResponse> handler = new GameAuthHttpRequestHandler<>(r, callback, GameAuthPurchaseValidateResponse.class);
                handler.sendRequest();
            }
        }, false);
    }

    public void requestValidateAndLog(GameAuthPurchasePayload payload, GameAuthHttpResponseCallback<GameAuthPurchaseValidateResponse> callback) {
        createRequest("purchase/validateAndLog2", "POST", payload, new CreateRequestCallback() {
            @Override
            public void onRequestReady(HttpRequest r) {
                GameAuthHttpRequestHandler<GameAuthPurchaseValidateResponse> handler = new GameAuthHttpRequestHandler<>(r, callback, GameAuthPurchaseValidateResponse.class);
                handler.sendRequest();
            }
        }, false);
    }

    /**
     * The payload object is taken from the record now but serialized only after the access token
     * arrives, so the body reflects that object's state at build time.
     */
    public void requestConsumePurchase(LocalPurchaseRecord record, GameAuthHttpResponseCallback<GameAuthConsumePurchaseResponse> callback) {
        createRequest("purchase/consume", "POST", record.getToSendPayload(), new CreateRequestCallback() {
            @Override
            public void onRequestReady(HttpRequest r) {
                GameAuthHttpRequestHandler<GameAuthConsumePurchaseResponse> handler = new GameAuthHttpRequestHandler<>(r, callback, GameAuthConsumePurchaseResponse.class);
                handler.sendRequest();
            }
        }, false);
    }

    /**
     * Uses a retry limit of 3, the highest set anywhere in this class.
     */
    public void requestConsumptionState(PurchaseConsumptionStatePayload statePayload, GameAuthHttpResponseCallback<GameAuthConsumptionStateResponse> callback) {
        createRequest("purchase/status", "POST", statePayload, new CreateRequestCallback() {
            @Override
            public void onRequestReady(HttpRequest r) {
                GameAuthHttpRequestHandler<GameAuthConsumptionStateResponse> handler = new GameAuthHttpRequestHandler<>(r, callback, GameAuthConsumptionStateResponse.class);

                handler.setRetryLimit(3);
                handler.sendRequest();
            }
        }, false);
    }

    /**
     * GET with no body, parsed into the virtual currency status response.
     */
    public void requestVirtualCurrencyStatus(GameAuthHttpResponseCallback<GameAuthVirtualCurrencyStatusResponse> callback) {
        createRequest("purchase/virtualCurrencyStatus", "GET", new CreateRequestCallback() {
            @Override
            public void onRequestReady(HttpRequest r) {
                GameAuthHttpRequestHandler<GameAuthVirtualCurrencyStatusResponse> handler = new GameAuthHttpRequestHandler<>(r, callback, GameAuthVirtualCurrencyStatusResponse.class);
                handler.sendRequest();
            }
        }, false);
    }


    public void requestGameAccountExtraData(GameAuthHttpResponseCallback<GameAccountExtrasResponse> callback) {
        ((EngineGameAdapter)Gdx.app.getApplicationListener()).getGameAuthStateMachine().getNewGameAuth();

        createRequest("meta", "GET", null, new CreateRequestCallback() {
            @Override
            public void onRequestReady(HttpRequest r) {
                GameAuthHttpRequestHandler<GameAccountExtrasResponse> handler = new GameAuthHttpRequestHandler<>(r, callback, GameAccountExtrasResponse.class);
                handler.sendRequest();
            }
        }, false);
    }

    /**
     * GET with no body whose reply is parsed into the webshop authenticate response.
     */
    public void requestWebshopAuthenticate(GameAuthHttpResponseCallback<GameAuthWebshopAuthenticateResponse> callback) {
        createRequest("webshop/authenticate", "GET", null, new CreateRequestCallback() {
            @Override
            public void onRequestReady(HttpRequest r) {
                GameAuthHttpRequestHandler<GameAuthWebshopAuthenticateResponse> handler = new GameAuthHttpRequestHandler<>(r, callback, GameAuthWebshopAuthenticateResponse.class);
                handler.sendRequest();
            }
        }, false);
    }

    public void convertCurrency(CurrencyConverterPayload payload, GameAuthHttpResponseCallback<CurrencyConverterResponse> callback) {
        createRequest("purchase/currencyConvert", "POST", payload, new CreateRequestCallback() {
            @Override
            public void onRequestReady(HttpRequest r) {
                GameAuthHttpRequestHandler<CurrencyConverterResponse> handler = new GameAuthHttpRequestHandler<>(r, callback, CurrencyConverterResponse.class);
                handler.sendRequest();
            }
        }, false);
    }

    /**
     * Shorthand for a request with no body that still fetches an access token first.
     */
    private void createRequest(String path, String method, CreateRequestCallback createRequestCallback, boolean dontRetrySession) {
        createRequest(path, method, null, createRequestCallback, dontRetrySession);
    }

    /**
     * Shorthand that fetches an access token before building.
     */
    private void createRequest(String path, String method, Object body, CreateRequestCallback createRequestCallback, boolean dontRetrySession) {
        createRequest(path, method, body, createRequestCallback, dontRetrySession, true);
    }

    /**
     * Entry point for all requests; it returns silently while the collision flag is set. The auth,
     * the time and the session id are read here, before any asynchronous step, so a request built
     * after a slow token fetch still carries the session id and timestamp from when it was asked
     * for. With doGetAccessToken the rest runs inside the token callback; otherwise it goes on at
     * once with a null token, which leaves out the authorization header.
     */
    private void createRequest(String path, String method, Object body, CreateRequestCallback createRequestCallback, boolean dontRetrySession, boolean doGetAccessToken) {

        if (disableDueToSessionCollision) return;

        IAuth auth = API.get(PlatformUtils.class).Auth();
        // Becomes the game-auth-meta-ct header as a decimal string.
        long ct = API.get(PlatformUtils.class).Misc().currentTimeMillis();
        NewGameAuth newGameAuth = ((EngineGameAdapter) Gdx.app.getApplicationListener()).getGameAuthStateMachine().getNewGameAuth();
        String sessionId = newGameAuth.getSessionId();

        if (doGetAccessToken) {
            newGameAuth.getAccessToken(new NewGameAuth.AccessTokenCallback() {
                @Override
                public void onTokenReceived(String accessToken) {
                    createBaseGameAuthReqAppCheck(accessToken, sessionId, ct, path, auth, method, body, createRequestCallback, dontRetrySession);
                }
            });
        } else {
            createBaseGameAuthReqAppCheck(null, sessionId, ct, path, auth, method, body, createRequestCallback, dontRetrySession);
        }
    }

    /**
     * Skips the access token, so this request has no authorization header. It is the only handler
     * here set to fail on cancel.
     */
    public void checkTimeCheat(GameAuthHttpResponseCallback<TimeCheckResponse> callback) {
        createRequest("info", "GET", null, new CreateRequestCallback() {
            @Override
            public void onRequestReady(HttpRequest r) {
                GameAuthHttpRequestHandler<TimeCheckResponse> handler = new GameAuthHttpRequestHandler<>(r, callback, TimeCheckResponse.class);
                handler.setFailOnCancel(true);
                handler.sendRequest();
            }
        }, false, false);
    }

    /**
     * The empty path yields the bare base URL, which setUrl then replaces with address. The
     * request keeps every game-auth header but fetches no access token, and the caller's
     * retryLimit goes straight to the handler.
     */
    public void startCountryCheck(String address, int retryLimit, GameAuthHttpResponseCallback<CountryCheckResponse> callback) {
        createRequest("", "GET", null, r -> {
            r.setUrl(address);
            GameAuthHttpRequestHandler<CountryCheckResponse> handler = new GameAuthHttpRequestHandler<>(r, callback, CountryCheckResponse.class);
            handler.setRetryLimit(retryLimit);
            handler.sendRequest();
        }, false, false);
    }


    /**
     * Decides whether an app-check token must come before building. When dontRetrySession is true,
     * it asks the platform for a token and builds only on success. On failure no request is built
     * and createRequestCallback is never called; the failure is reported only through events.
     */
    private void createBaseGameAuthReqAppCheck(String accessToken, String sessionId, long ct, String path, IAuth auth, String method, Object body, CreateRequestCallback createRequestCallback, boolean dontRetrySession) {
        Runnables runnables = API.get(Runnables.class);
        if (!dontRetrySession){
            //no app check requested, send with an empty app check token
            createBaseGameAuthReq(accessToken, sessionId, ct, path, auth, method, body, createRequestCallback, "");
            return;
        }

        API.get(PlatformUtils.class).AppCheck().getAppCheckToken(new AppCheckTokenListener() {
            @Override
            public void onAppCheckTokenReceived(String token) {
                createBaseGameAuthReq(accessToken, sessionId, ct, path, auth, method, body, createRequestCallback, token);
            }

            @Override
            public void onAppCheckTokenFailed(Throwable error) {
                //game is closed, nothing to run on the game thread
                if(Gdx.app == null) return;

                // Event firing is posted through Runnables instead of running inside the listener.
                // The cheat event fires only when save data is registered with the API.
                runnables.post(()->{
                    AppCheckFinishAndFailedEvent.fire(auth.getAuthedUserWrapper().getAuthUserId(), sessionId, error.getMessage());
                    if(API.get(ASaveData.class)!=null) {
                        UserCheatedEvent.fire(NetworkConnectivity.CheatType.APP_CHECK);
                    }
                });
            }
        });
    }

    /**
     * Final stage: sets headers, timeout, method and body, then passes the built request to
     * createRequestCallback synchronously on the current thread.
     */
    private void createBaseGameAuthReq(String accessToken, String sessionId, long ct, String path, IAuth auth, String method, Object body, CreateRequestCallback createRequestCallback, String appCheckToken) {

        HttpRequestBuilder builder = new HttpRequestBuilder().newRequest();

        // The path is appended to the base URL with nothing inserted between them.
        builder.url(EngineGlobal.getGameAuthUrl() + path);
        if (accessToken != null) {
            builder.header("authorization", "Bearer " + accessToken);
        }
        // The user id is read from platform auth at build time, unlike the session id and
        // timestamp captured in createRequest.
        builder.header("game-auth-userid", auth.getAuthedUserWrapper().getAuthUserId());
        builder.header("game-auth-sessionid", sessionId);
        builder.header("Content-Type", "application/json");

        builder.header("game-auth-application", GAME_AUTH_APPLICATION);

        // The country code is read from the state machine at build time.
        builder.header("country-code", ((EngineGameAdapter) Gdx.app.getApplicationListener()).getGameAuthStateMachine().getGeo());
        builder.header("game-auth-meta-ct", "" + ct);

        builder.header("platform", API.get(PlatformUtils.class).Misc().getPlatformName());

        builder.header("x-log-id", EngineGlobal.getArpiFlavour()+"ww:ww"+EngineGlobal.getPetConfigData()+"ww:wwK5bYIGkljffQE3WhNwk06XQw==");

        // This is an empty string when no app check was requested.
        builder.header("x-firebase-appcheck", appCheckToken);

        if (EngineGlobal.isBetaMode()) {
            builder.header("beta-mode", "true");
        }
        // Timeout in milliseconds: 5000 is five seconds.
        builder.timeout(5000);
        builder.method(method);
        // Only POST may carry a body; any other method with a non-null body throws
        // GdxRuntimeException here, inside whichever callback is building the request, so GET
        // calls must pass null.
        if (body != null && !method.equals("POST")) {
            throw new GdxRuntimeException("Body only allowed on post");
        }
        if (body != null) {
            // Serialized with this thread's Json as standard JSON.
            builder.content(threadLocalJson.get().toJson(body));
        }
        createRequestCallback.onRequestReady(builder.build());
    }

    /**
     * Receives the built request once; each implementation here wraps it in a handler with a
     * response type and retry settings, then sends it.
     */
    public interface CreateRequestCallback {
        void onRequestReady(Net.HttpRequest request);
    }

    /**
     * Serialized as a JSON object with a single character key holding the shop item uid.
     */
    public static class UpdateShopItemBody {
        private String character;
    }

    /**
     * Reply to the meta request. The SerializedName keys match the field names status and data.
     */
    public static class GameAccountExtrasResponse extends GameAuthBaseResponse {
        @SerializedName("status")
        public String status;

        @SerializedName("data")
        public GameAccountExtrasDTO data;
    }

}
