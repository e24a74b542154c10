/*
 * Base for HTTP clients of the game-auth API. It builds a request carrying session, language,
 * platform and application headers, sends it through GameAuthHttpRequestHandler, and loads the
 * JSON reply into an ADataModel that it hands to an APICallback. Requests flow from
 * basicAPIRequest to createRequest, which may first fetch an access token, and then to
 * createBaseGameAuthReq, whose finished request comes back through a callback to be sent. Results
 * pass through Runnables or Gdx.app.postRunnable before the caller's callback runs. Subclasses
 * supply the base URL and may add headers.
 */
package com.dralevia.engine.network;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.EngineGameAdapter;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Language;
import com.dralevia.engine.gameauth.GameAuthErrorCodes;
import com.dralevia.engine.gameauth.GameAuthHttpRequestHandler;
import com.dralevia.engine.gameauth.GameAuthHttpResponseCallback;
import com.dralevia.engine.gameauth.NewGameAuth;
import com.dralevia.engine.gameauth.event.GameAuthErrorEvent;
import com.dralevia.engine.gameauth.payloads.GenericResponsePayload;
import com.dralevia.engine.inbox.InboxClient;
import com.dralevia.engine.logic.data.UserPreferences;
import com.dralevia.engine.mvp.MVPBus;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.platform.auth.IAuth;
import com.dralevia.engine.threadutils.Runnables;

public abstract class ABasicAPIClient {

    /**
     * While this is true, basicAPIRequest returns at once without sending anything or calling the
     * callback.
     */
    public static boolean LOCKED = false;
    public static Json json = new Json();
    public static JsonReader jsonreader = new JsonReader();
    public static XmlReader xmlReader = new XmlReader();

    protected String GAME_AUTH_APPLICATION;

    /**
     * Gives each thread its own Json that ignores unknown fields and writes standard JSON, so
     * request bodies can be serialized from any thread without sharing a writer.
     */
    protected ThreadLocal<Json> threadLocalJson;

    protected abstract String getAPIBaseURL();

    {
        GAME_AUTH_APPLICATION = EngineGlobal.getGameAuthApplicationId();

        threadLocalJson = new ThreadLocal<Json>() {
            @Override
            protected Json initialValue() {
                Json json = new Json();
                json.setIgnoreUnknownFields(true);
                json.setOutputType(JsonWriter.OutputType.json);
                return json;
            }
        };
    }

    protected void includeSpecialHeaders(HttpRequestBuilder httpRequestBuilder) { };

    /**
     * Takes a model from the libGDX pool and marks it for freeing, then sends the request with the
     * access token.
     */
    public <T extends ADataModel> void basicAPIRequest(String request, String method, Object body, Class<T> classType, APICallback<T> callback) {
        ADataModel instanceOfThis = MVPBus.obtainModel(classType);
        instanceOfThis.setNeedsFreeing(true);
        basicAPIRequest(request, method, body, (T)instanceOfThis, callback, true);
    }

    public <T extends ADataModel> void basicAPIRequest(String request, String method, Object body, Class<T> classType, APICallback<T> callback, boolean useSessionId) {
        ADataModel instanceOfThis = MVPBus.obtainModel(classType);
        instanceOfThis.setNeedsFreeing(true);
        basicAPIRequest(request, method, body, (T)instanceOfThis, callback, useSessionId);
    }

    /**
     * The callback gets (model, false) for a successful parsed reply. It gets (null, true) on
     * missing JSON, a parse failure, an unsuccessful payload, each retry or a failure. For a
     * StatusDataModel it gets the model, with error set to the inverse of the payload's success
     * flag.
     */
    public <T extends ADataModel> void basicAPIRequest(String request, String method, Object body, T instanceOfThis, APICallback<T> callback, boolean useSessionId) {
        if(LOCKED) {
            return;
        }

        Runnables runnables = API.get(Runnables.class);

        GameAuthHttpResponseCallback<GenericResponsePayload>
            baseCallback = new GameAuthHttpResponseCallback<GenericResponsePayload>() {
            @Override
            public void onResponse(final GenericResponsePayload payload) {
                runnables.post(new Runnable() {
                    @Override
                    public void run() {
                        // Status models skip JSON parsing; only the success flag is copied onto
                        // them.
                        if(instanceOfThis instanceof StatusDataModel) {
                            StatusDataModel statusDataModel = (StatusDataModel) instanceOfThis;
                            statusDataModel.setSuccess(payload.isSuccess());
                            callback.handle(instanceOfThis, !payload.isSuccess());
                            return;
                        } else {
                            JsonValue responseJson = payload.getResponseJson();
                            if(responseJson == null) {
                                callback.handle(null, true);

                                // Pooled models go back to the pool right after the callback, so a
                                // callback must not keep a model marked needsFreeing.
                                if(instanceOfThis.isNeedsFreeing()) {
                                    Pools.free(instanceOfThis);
                                }
                                return;
                            }

                            try {
                                instanceOfThis.load(responseJson);
                            } catch (Exception e) {
                                e.printStackTrace();
                                callback.handle(null, true);
                                if(instanceOfThis.isNeedsFreeing()) {
                                    Pools.free(instanceOfThis);
                                }
                                return;
                            }

                            // A parsed body from an unsuccessful payload is discarded; the caller
                            // sees only null and the error flag.
                            if (payload.isSuccess()) {
                                callback.handle(instanceOfThis, false);
                            } else {
                                callback.handle(null, true);
                            }
                        }

                        if(instanceOfThis.isNeedsFreeing()) {
                            Pools.free(instanceOfThis);
                        }
                    }
                });
            }

            @Override
            public void onFail(final GenericResponsePayload payload, final GameAuthErrorCodes errorCodes, final int statuscode) {
                // Error text supplied by the server takes precedence over the generic error-code
                // event.
                Gdx.app.postRunnable(() -> {
                    callback.handle(null, true);
                    if(payload != null && payload.getErrorMessage() != null) {
                        GameAuthErrorEvent.quickFireMessage(payload.getErrorMessage());
                    } else {
                        GameAuthErrorEvent.quickFire(errorCodes);
                    }
                });
            }

            @Override
            public void onRetry(int retryCount) {
                // Each retry reports an error to the caller, so a single request can call handle
                // several times.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        callback.handle(null, true);
                    }
                });
            }
        };

        createRequest(request, method, body, new InboxClient.CreateRequestCallback() {

            @Override
            public void onRequestReady(final Net.HttpRequest request) {
                // Each ready request gets a fresh handler that parses the reply as
                // GenericResponsePayload.
                new GameAuthHttpRequestHandler<GenericResponsePayload>(request, baseCallback, GenericResponsePayload.class).sendRequest();
            }
        }, useSessionId);

    }

    /**
     * Returns its input unchanged; subclasses may override it.
     */
    protected String encrypt(String string) {
        return string;
    }

    protected String decrypt(String string) {
        return string;
    }


    /**
     * Creates request specifically helpful for handling the game auth API
     *
     * @param path   path or endpoint where the request goes
     * @param method get or post or others
     * @param body   body of the request
     */
    protected void createRequest(final String path, final String method, final Object body, final InboxClient.CreateRequestCallback callback, boolean useSessionId) {
        PlatformUtils platformUtils = API.get(PlatformUtils.class);
        final IAuth auth = platformUtils.Auth();

        NewGameAuth newGameAuth = ((EngineGameAdapter) Gdx.app.getApplicationListener()).getGameAuthStateMachine().getNewGameAuth();

        // The session id is read before any token request and is sent whether or not useSessionId
        // is set; the flag only decides whether an access token is fetched and sent as a bearer
        // header.
        final String sessionId = newGameAuth.getSessionId();


        if(useSessionId) {
            // Token retrieval is asynchronous, so the request is built only inside this callback.
            newGameAuth.getAccessToken(new NewGameAuth.AccessTokenCallback() {
                @Override
                public void onTokenReceived(String password) {
                    createBaseGameAuthReq(password, sessionId, path, auth, method, body, callback);
                }
            });
        } else {
            createBaseGameAuthReq(null, sessionId, path, auth, method, body, callback);
        }
    }

    /**
     * Header values are read from global state at build time, so a change of language or region
     * applies from the next request on.
     */
    private void createBaseGameAuthReq(String password, String sessionId, String path, IAuth auth, String method, Object body, InboxClient.CreateRequestCallback callback) {

        HttpRequestBuilder requestBuilder = new HttpRequestBuilder().newRequest();
        String apiBaseURL = getAPIBaseURL();
        UserPreferences userPreferences = API.get(UserPreferences.class);
        Language userSelectedLanguage = userPreferences.getUserPrefData().getUserSelectedLanguage();

        requestBuilder.url(apiBaseURL + path);
        if(password != null) {
            requestBuilder.header("authorization", "Bearer " + password);
        }

        requestBuilder.header("game-auth-sessionid", sessionId);
        requestBuilder.header("language", userSelectedLanguage.getLang());
        requestBuilder.header("game-auth-userid", auth.getAuthedUserWrapper().getAuthUserId());
        requestBuilder.header("Content-Type", "application/json");
        requestBuilder.header("country-code", ((EngineGameAdapter)Gdx.app.getApplicationListener()).getGameAuthStateMachine().getGeo());
        PlatformUtils platformUtils = API.get(PlatformUtils.class);
        requestBuilder.header("platform", platformUtils.Misc().getPlatformName());
        requestBuilder.header("x-log-id", EngineGlobal.getArpiFlavour() + "ww:ww" + EngineGlobal.getPetConfigData() + "ww:wwK5bYIGkljffQE3WhNwk06XQw==");
        requestBuilder.header("game-auth-application", GAME_AUTH_APPLICATION);

         if(EngineGlobal.isBetaMode()) {
             requestBuilder.header("beta-mode", "true");
         }

        requestBuilder.header("remote-resources-version", EngineGlobal.getRemoteResourcesVersion());

        // Runs after the standard headers, letting subclasses add their own before the timeout,
        // method and body are set.
        includeSpecialHeaders(requestBuilder);

        // The timeout is in milliseconds, so this is ten seconds.
        requestBuilder.timeout(10000);
        requestBuilder.method(method);

        // check that we have a body if we expect it
        if(body != null && !method.equals(Net.HttpMethods.POST) && !method.equals(Net.HttpMethods.PUT)){
            // The comparison is exact and case-sensitive, so a body sent with "post" or with GET
            // throws before anything is sent.
            throw new GdxRuntimeException("Body only allowed on post");
        }

        // if we do that add it to the request
        if (body != null) {
            // Serialized with this thread's own Json instance.
            requestBuilder.content(threadLocalJson.get().toJson(body));
        }

        Net.HttpRequest request = requestBuilder.build();

        callback.onRequestReady(request);
    }



    public abstract static class RequestModel extends ADataModel {
        /**
         * Request models are only serialized as bodies, so loading a response into one has no
         * effect.
         */
        @Override
        public void load(JsonValue json) {

        }
    }

    /**
     * Base for response types; adds nothing to ADataModel.
     */
    public abstract static class ResponseModel extends ADataModel {

    }


}
