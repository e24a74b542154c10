/*
 * Fetches remote configuration entries over HTTP and keeps them in two key-indexed maps: a global
 * one filled by getRemoteConfigs(callback) and a per-account one filled when a game account id
 * event arrives. Requests go through a custom basicAPIRequest that builds the URL from the service
 * base URL, sends it with a handler that records debug data, and posts the outcome back to the
 * application thread. Each successful global fetch replaces the global map and then rebuilds the
 * set of maintenance context prefixes. The maintenance queries and the typed accessors therefore
 * reflect only the most recent successful fetch.
 */
package com.dralevia.engine.remoteconfig;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.badlogic.gdx.net.HttpRequestHandlerWithDebug;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.auth.GameAccountIdObtainedEvent;
import com.dralevia.engine.mvp.MVPBus;
import com.dralevia.engine.network.ABasicAPIClient;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.engine.network.APICallback;
import com.dralevia.engine.network.HttpResponseCallback;
import com.dralevia.engine.utils.MiscUtils;

import java.util.List;
import java.util.Map;

public class RemoteConfigApiClient extends ABasicAPIClient implements EventListener {

    /**
     * Key of the entry whose string value lists the realm contexts under maintenance, separated by
     * commas, and whose text is the realm maintenance message.
     */
    private static final String REALM_MAINTENANCE_REMOTE_CONFIG_VALUE_KEY = "contextMaintenance";

    /**
     * Entries for the current game account, keyed by entry key; the map is replaced on each
     * successful account fetch and left as it was when a fetch fails.
     */
    private final ObjectMap<String, RemoteConfigModel> accountRemoteConfigs = new ObjectMap<>();
    /**
     * Global entries keyed by entry key; if a response holds the same key twice, the later entry
     * overwrites the earlier one.
     */
    private final ObjectMap<String, RemoteConfigModel> remoteConfigs = new ObjectMap<>();

    /**
     * Prefixes parsed from the maintenance entry; null until the first non-empty maintenance value
     * is parsed, and after that it is cleared rather than set back to null.
     */
    private ObjectSet<String> maintenanceContexts;

    @Deprecated
    private RemoteConfigDebugData debugData = new RemoteConfigDebugData();

    /**
     * Registering here makes onGameAccountIdObtained run for each GameAccountIdObtainedEvent,
     * which starts the per-account fetch.
     */
    public RemoteConfigApiClient () {
        API.get(EventModule.class).registerEventListener(this);
    }

    @EventHandler
    public void onGameAccountIdObtained (GameAccountIdObtainedEvent gameAccountIdObtainedEvent) {
        getGameAccountRemoteConfigs(gameAccountIdObtainedEvent.getGameAccountId());
    }

    /**
     * The account id is appended to the path exactly as given.
     */
    private void getGameAccountRemoteConfigs (String gameAccountId) {
        String remoteConfigEndpoint = "/remote-configs/game-accounts/" + gameAccountId;
        basicAPIRequest(remoteConfigEndpoint, "GET", null, RemoteConfigResponseModel.class,
                new APICallback<RemoteConfigResponseModel>() {
                    @Override
                    public void handle (RemoteConfigResponseModel response,
                                        boolean fail) {
                        if (!fail && response != null) {
                            // Clearing before the refill drops keys missing from the new reply, so
                            // the map holds only the latest successful response.
                            accountRemoteConfigs.clear();
                            RemoteConfigResponseModel model = response;
                            if (model != null && model.getData() != null) {
                                for (RemoteConfigModel remoteConfig : model.getData()) {
                                    accountRemoteConfigs.put(remoteConfig.getKey(), remoteConfig);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Returns null while no account fetch has succeeded, or when the key is absent.
     */
    public RemoteConfigModel getAccountRemoteConfig (String key) {
        return accountRemoteConfigs.get(key);
    }

    @Override
    protected String getAPIBaseURL () {
        return EngineGlobal.getRemoteConfigServiceUrl();
    }

    public ObjectMap<String, RemoteConfigModel> getRemoteConfigs () {
        return remoteConfigs;
    }

    /**
     * Processing runs before the caller's callback, so the callback can already read the updated
     * map and maintenance state; on failure the old entries stay and the callback receives fail =
     * true.
     */
    public void getRemoteConfigs (APICallback<RemoteConfigResponseModel> callback) {
        String remoteConfigEndpoint = "/remote-configs";
        basicAPIRequest(remoteConfigEndpoint, "GET", null, RemoteConfigResponseModel.class,
                new APICallback<RemoteConfigResponseModel>() {
                    @Override
                    public void handle (RemoteConfigResponseModel response,
                                        boolean fail) {
                        if (!fail && response != null) {
                            processRemoteConfigs(response);
                        }

                        if (callback != null) {
                            callback.handle(response, fail);
                        }
                    }
                });
    }

    /**
     * Obtains a response model from MVPBus and marks it for freeing, then passes it to the
     * six-argument overload below.
     */
    @Override
    public <T extends ADataModel> void basicAPIRequest (String pathExtension,
                                                        String type, Object body, Class<T> responseClass,
                                                        final APICallback<T> callback) {
        T model = MVPBus.obtainModel(responseClass);
        model.setNeedsFreeing(true);
        basicAPIRequest(pathExtension, type, body, responseClass, model, callback);
    }

    @Override
    public <T extends ADataModel> void basicAPIRequest (String pathExtension,
                                                        String type, Object body, T model,
                                                        APICallback<T> callback,
                                                        boolean isDataRequest) {
        throw new GdxRuntimeException("Not implemented");
    }

    /**
     * Wraps the caller's callback so each outcome runs through Gdx.app.postRunnable on the
     * application thread: success passes the parsed object with fail false, while failure and
     * retry notifications pass null with fail true.
     */
    public <T extends ADataModel> void basicAPIRequest (String pathExtension,
                                                        String type, Object body, final Class<T> responseClass, final T model,
                                                        final APICallback<T> callback) {
        HttpResponseCallback response = new HttpResponseCallback<T>() {
            @Override
            public void onResponse (final T responseObject) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run () {
                        callback.handle(responseObject, false);
                    }
                });
            }

            @Override
            public void onFail (T defaultObject, int status) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run () {
                        callback.handle(null, true);
                    }
                });
            }

            @Override
            public void onRetry (int retryCount) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run () {
                        callback.handle(null, true);
                    }
                });
            }
        };

        Net.HttpRequest request = createBaseRequest(pathExtension, type, body);

        // The debug hook replaces debugData with the raw body, headers and status code of the
        // latest response, which getDebugString reports.
        HttpRequestHandlerWithDebug<T> handler = new HttpRequestHandlerWithDebug<T>(request, response, responseClass) {
            @Override
            protected void onDebug (String resultAsString, Map<String, List<String>> headers, int statusCode) {
                RemoteConfigApiClient.this.debugData = new RemoteConfigDebugData(resultAsString, headers, statusCode);
            }
        };

        handler.sendRequest();
    }

    private Net.HttpRequest createBaseRequest (String pathExtension, String type, Object body) {
        // create Http request
        HttpRequestBuilder builder = new HttpRequestBuilder().newRequest();
        builder.url(getAPIBaseURL() + pathExtension);
        // libGDX timeouts are in milliseconds, so a request waits up to 100 seconds.
        builder.timeout(100000);
        builder.method(type);

        // A body is rejected for any method other than POST or PUT before anything is serialized;
        // for example, GET with a body throws GdxRuntimeException.
        if (body != null && !type.equals("POST") && !type.equals("PUT")) {
            throw new GdxRuntimeException("Body only allowed on post or put");
        }

        if (body != null) {
            builder.content(threadLocalJson.get().toJson(body));
        }

        return builder.build();
    }

    private void processRemoteConfigs (RemoteConfigResponseModel response) {
        remoteConfigs.clear();
        if (response != null && response.getData() != null) {
            for (RemoteConfigModel remoteConfig : response.getData()) {
                remoteConfigs.put(remoteConfig.getKey(), remoteConfig);
            }
        }

        // Maintenance contexts are rebuilt from the freshly filled map, which may be empty.
        parseMaintenanceConfigs();
    }

    /**
     * True only when the global maintenance entry exists and its boolean value is true; an absent
     * key gives false.
     */
    public boolean isGlobalMaintenance () {
        RemoteConfigModel remoteConfig = remoteConfigs.get(EngineGlobal.getMaintananceKey());
        if (remoteConfig == null) {
            return false;
        }
        return remoteConfig.getBooleanValue();
    }

    /**
     * Plain string prefix test against each parsed context: with contexts {"eu.west"}, the realm
     * "eu.west.3" matches, and so does "eu.western", because no dot boundary is checked. Returns
     * false until a fetch has set contexts.
     */
    public boolean isRealmInMaintenance (String realm) {
        if (maintenanceContexts != null && !maintenanceContexts.isEmpty()) {
            for (String context : maintenanceContexts) {
                if (realm.startsWith(context)) {
                    return true;
                }
            }
        }

        return false;
    }

    private void parseMaintenanceConfigs () {
        // Clearing first means a fetch whose maintenance entry is missing or empty leaves no realm
        // in maintenance.
        if (maintenanceContexts != null) {
            maintenanceContexts.clear();
        }
        RemoteConfigModel maintenanceContextsConfig = this.remoteConfigs.get(REALM_MAINTENANCE_REMOTE_CONFIG_VALUE_KEY);
        if (maintenanceContextsConfig == null) {
            return;
        }
        String maintenanceContextsString = maintenanceContextsConfig.getStringValue();
        if (maintenanceContextsString == null || maintenanceContextsString.isEmpty()) {
            return;
        }

        if (maintenanceContexts == null) {
            maintenanceContexts = new ObjectSet<>();
        }
        maintenanceContexts.clear();

        // Whitespace is removed before splitting, so "eu.west.*, na" becomes ["eu.west.*", "na"].
        String[] splitStrings = maintenanceContextsString.replaceAll("\\s+", "").split(",");

        // turn "aaa.bbb.*" into "aaa.bbb"
        for (String string : splitStrings) {
            // A shared scratch buffer from MiscUtils is reset for each entry, and the segments
            // before the first "*" are joined again with dots. For example, "eu.west.*" gives
            // "eu.west", "a.*.b" gives "a", and "*" alone gives an empty string, which as a prefix
            // matches every realm.
            CharArray builder = MiscUtils.builder2;
            builder.setLength(0);
            String[] inner = string.split("\\.");
            for (String str : inner) {
                if (str.equals("*")) {
                    break;
                }
                if (builder.length() > 0) {
                    builder.append(".");
                }
                builder.append(str);
            }
            maintenanceContexts.add(builder.toString());
        }
    }

    /**
     * Global maintenance text takes priority. Otherwise the realm maintenance entry's text is
     * returned whenever that entry exists, even if no realm is currently in maintenance, and null
     * is returned if the entry is absent.
     */
    public String getMaintenanceText () {
        if (isGlobalMaintenance()) {
            RemoteConfigModel remoteConfig = remoteConfigs.get(EngineGlobal.getMaintananceKey());
            return remoteConfig.getText();
        }

        RemoteConfigModel remoteConfig = this.remoteConfigs.get(REALM_MAINTENANCE_REMOTE_CONFIG_VALUE_KEY);
        if (remoteConfig == null) {
            return null;
        }

        return remoteConfig.getText();
    }

    /**
     * Same lookup as remoteConfigs.get, with an explicit null default for a missing key.
     */
    public RemoteConfigModel getRemoteConfigOrNull (String key) {
        return remoteConfigs.get(key, null);
    }

    /**
     * A missing entry or null value gives false. Otherwise the value must parse as an integer and
     * any number other than 41 returns true; a non-numeric value throws NumberFormatException to
     * the caller.
     */
    public boolean checkAppCheckEnabledRemotely () {
        RemoteConfigModel remoteConfig = getRemoteConfigOrNull(EngineGlobal.getAppCheckEnabledKey());
        if (remoteConfig == null || remoteConfig.getValue() == null) {
            return false;
        }

        String value = remoteConfig.getValue();
        int parsed = Integer.parseInt(value);
        return parsed != 41;
    }


    /**
     * Defaults to enabled: a missing entry, a null value or a non-numeric value all return true,
     * and only the integer 37 returns false.
     */
    public boolean checkTimeCheatEnabled () {
        RemoteConfigModel remoteConfig = getRemoteConfigOrNull(EngineGlobal.getDetectTimeCheatKey());
        if (remoteConfig == null || remoteConfig.getValue() == null) {
            return true;
        }

        String value = remoteConfig.getValue();
        try {
            int parsed = Integer.parseInt(value);
            return parsed != 37;
        } catch (NumberFormatException ignored) {
            return true;
        }
    }

    /**
     * False when the entry or its raw value is missing; otherwise the result is the entry's
     * boolean value.
     */
    public boolean gameAuthDisableSignOut () {
        RemoteConfigModel remoteConfig = remoteConfigs.get(EngineGlobal.getGameAuthDisableSignOut());
        if (remoteConfig == null || remoteConfig.getValue() == null) {
            return false;
        }
        return remoteConfig.getBooleanValue();
    }

    /**
     * Returns 0 when the entry or its value is missing; a non-numeric value throws
     * NumberFormatException.
     */
    public int saveDataIntervalSeconds () {
        RemoteConfigModel remoteConfig = getRemoteConfigOrNull(EngineGlobal.getSaveDataIntervalSeconds());

        if (remoteConfig == null || remoteConfig.getValue() == null) {
            return 0;
        }

        String value = remoteConfig.getValue();
        return Integer.parseInt(value);
    }

    public String getDebugString () {
        return debugData.toString();
    }

    /**
     * Snapshot of the last raw response, kept only so getDebugString can report it.
     */
    public static class RemoteConfigDebugData {
        private final String resultAsString;
        private final Map<String, List<String>> headers;
        private final int statusCode;

        /**
         * Placeholder used before any response arrives: empty body, no headers and status -1.
         */
        public RemoteConfigDebugData () {
            this.resultAsString = "";
            this.headers = null;
            this.statusCode = -1;
        }

        public RemoteConfigDebugData (String resultAsString, Map<String, List<String>> headers, int statusCode) {
            this.resultAsString = resultAsString;
            this.headers = headers;
            this.statusCode = statusCode;
        }

        @Override
        public String toString () {
            return "RemoteConfigDebugData{" + "resultAsString='" + resultAsString + '\'' + ", headers=" + headers + ", statusCode=" + statusCode + '}';
        }
    }
}
