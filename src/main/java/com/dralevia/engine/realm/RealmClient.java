/*
 * Fetches zone lists, realm lists, realm variables and realm config from the realm service. Zone
 * and realm lists are cached for 15 seconds, under the key "zoneList" and per zone id
 * respectively. A cache entry and its timestamp are written only when a request succeeds with a
 * model, so a failure leaves the next call going to the network. Realm config arrives through
 * SchedulerClient and is stored on the libgdx main loop, after which RealmConfigLoadedEvent fires.
 * The payload lookups read that stored config.
 */
package com.dralevia.engine.realm;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.network.ABasicAPIClient;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.engine.network.APICallback;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.scheduler.RealmConfigResponseModel;
import com.dralevia.engine.scheduler.SchedulerClient;
import com.dralevia.engine.utils.MiscUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RealmClient extends ABasicAPIClient {

    private static final Logger log = LoggerFactory.getLogger(RealmClient.class);

    /**
     * The cache lifetime in milliseconds that isCacheValid checks against.
     */
    private static final float CACHE_RESET_COOLDOWN_IN_MILLIS = 15000;

    private final ObjectMap<String, ZoneListResponseModel> zoneListCache = new ObjectMap<>();
    private final ObjectMap<String, RealmListResponseModel> realmListCache = new ObjectMap<>();
    /**
     * When a key has no timestamp, lookups fall back to 0, which is far older than the cooldown,
     * so the first call for a key always goes to the network.
     */
    private final ObjectMap<String, Long> zoneCacheResetCooldown = new ObjectMap<>();
    private final ObjectMap<String, Long> realmCacheResetCooldown = new ObjectMap<>();

    private RealmConfigResponseModel realmConfigCache;

    public ObjectMap<String, ZoneListResponseModel> getZoneListCache() {
        return zoneListCache;
    }

    public ObjectMap<String, RealmListResponseModel> getRealmListCache() {
        return realmListCache;
    }


    public RealmConfigResponseModel getRealmConfigCache() {
        return realmConfigCache;
    }

    @Override
    protected String getAPIBaseURL() {
        return EngineGlobal.getRealmServiceUrl();
    }

    public void getZoneList(APICallback<ZoneListResponseModel> cb) {
        if(isCacheValid(zoneCacheResetCooldown.get("zoneList", 0L))) {
            // A cache hit hands out the cached model itself, so every caller inside the window
            // shares one object.
            cb.handle(zoneListCache.get("zoneList"), false);
            return;
        }

        basicAPIRequest("zone/list", "GET", null, ZoneListResponseModel.class, (model, isFailed) -> {

            // The entry and its timestamp are written only when the request succeeded.
            if(!isFailed && model != null) {
                zoneListCache.put("zoneList", model);
                zoneCacheResetCooldown.put("zoneList", API.get(PlatformUtils.class).Misc().currentTimeMillis());
            }

            cb.handle(model, isFailed);
        });
    }
    public void getZoneListOrderedByLocation(APICallback<ZoneListResponseModel> cb) {
        // This ordered list is never cached and always goes to the service.
        basicAPIRequest("zones", "GET", null, ZoneListResponseModel.class,cb, false);
    }


    public void getRealmList(String zoneId, APICallback<RealmListResponseModel> cb) {

        if(isCacheValid(realmCacheResetCooldown.get(zoneId, 0L))) {
            cb.handle(realmListCache.get(zoneId), false);
            return;
        }

        // Save the time
        long now = API.get(PlatformUtils.class).Misc().currentTimeMillis();
        APICallback<RealmListResponseModel> callback = (model, isFailed) -> {

            if(!isFailed && model != null) {
                // The cache stores a copy, so changes the caller makes to the model passed to cb
                // do not reach the cache. Later cache hits do, however, hand out the stored copy
                // itself.
                RealmListResponseModel copy = new RealmListResponseModel();
                copy.setFrom(model);
                realmListCache.put(zoneId, copy);
                realmCacheResetCooldown.put(zoneId, now);
            }

            cb.handle(model, isFailed);
        };

        String endpoint = MiscUtils.append("zone/", zoneId, "/realm/list").toString();
        basicAPIRequest(endpoint, "GET", null, RealmListResponseModel.class, callback);
    }

    private boolean isCacheValid(long lastResetTime) {
        long now = API.get(PlatformUtils.class).Misc().currentTimeMillis();

        // Example: with an entry stored at 100000, a read at 115000 is valid because 15000 ≤
        // 15000, while a read at 115001 is not.
        return (now - lastResetTime) <= CACHE_RESET_COOLDOWN_IN_MILLIS;
    }

    public void getRealmConfig(String realmId) {
        API.get(SchedulerClient.class).getRealmConfig(realmId, (model, isFailed) -> {
            if(isFailed) return;
            if(model == null) return;

            // The assignment and the event both run on the libgdx main loop, so listeners see the
            // new config as soon as the event fires.
            Gdx.app.postRunnable(() -> {
                this.realmConfigCache = model;

                API.get(EventModule.class).quickFire(RealmConfigLoadedEvent.class);
            });
        });
    }


    public void getRealmVariables (String realmId, APICallback<RealmVariables> cb) {
        basicAPIRequest("namespace/" + realmId + "/variables" , "GET", null, RealmVariables.class, cb, true);
    }


    public boolean hasPayloadJsonFromSchedulerId(String schedulerId) {
        // Precondition: getRealmConfig must already have stored a config. Until then
        // realmConfigCache is null.
        return realmConfigCache.getEntryIdPayloadJsonMap().containsKey(schedulerId);
    }
    public JsonValue getPayloadJsonFromSchedulerId(String schedulerId) {
        if(!hasPayloadJsonFromSchedulerId(schedulerId)) {
            log.error("Failed to get realm config payload from scheduler id {}", schedulerId);
            return null;
        }
        return realmConfigCache.getEntryIdPayloadJsonMap().get(schedulerId);

    }

    /**
     * Each child of an object-typed "realmVariables" entry becomes one RealmVariable. If the entry
     * is missing or is not an object, the list stays as it was, and load appends without clearing
     * the list first.
     */
    public static class RealmVariables extends ADataModel {

        private Array<RealmVariable> realmVariables = new Array<>();

        public Array<RealmVariable> getRealmVariables() {
            return realmVariables;
        }

        @Override
        public void load(JsonValue data) {
            JsonValue variables = data.get("realmVariables");

            if (variables == null) return;

            if (variables.type() != JsonValue.ValueType.object) return;

            JsonValue next = variables.child;

            while (next != null) {
                RealmVariable variable = new RealmVariable();
                variable.load(next);
                realmVariables.add(variable);
                next = next.next;
            }
        }
    }

    public static class RealmVariable extends ADataModel {

        private int value;
        private String variableName;

        public String getVariableName() {
            return variableName;
        }

        public int getValue() {
            return value;
        }

        @Override
        public void load(JsonValue data) {
            // The variable's name is its JSON key. If the value cannot be read as an int, the
            // error is logged and value keeps its previous value, which is 0 on a new instance.
            variableName = data.name();

            try {
                value = data.asInt();
            } catch (Exception e) {
                log.error("Invalid int for realm variable '{}'", data.name(), e);
            }

        }
    }
}
