/*
 * Saves duel snapshots to the arena service and fetches them back by id over the engine's basic
 * API client. A snapshot is the fight seed, both fighters' data and the initiator's league,
 * written as one JSON string. On save, that string becomes the single "data" field of the request.
 * On fetch, ReplayDataResponse reads the "data" string back into a ReplaySnapshotData. Both
 * directions share one per-thread Json instance. On read, that instance checks any "class" tag in
 * the payload against the type the reader asked for.
 */
package com.dralevia.zombieoutpost.logic.pvpfight;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.SerializationException;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.network.ABasicAPIClient;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.engine.network.APICallback;
import com.dralevia.zombieoutpost.data.arena.IFightData;

public class DuelReplayClient extends ABasicAPIClient {

    private static final String SNAPSHOT_PATH = "fight/snapshot";

    private static final String TYPE_NAME = "class";

    /**
     * Each thread gets its own Json instance, so the overridden readValue and its settings are
     * never shared between threads.
     */
    private static final ThreadLocal<Json> SNAPSHOT_JSON = new ThreadLocal<Json>() {
        @Override
        protected Json initialValue() {
            Json json = new Json() {
                @Override
                public <T> T readValue(Class<T> type, Class elementType, JsonValue jsonData) {
                    // The check runs before every typed read, including the nested reads for each
                    // field, so a bad tag deep inside the payload fails as well.
                    requireDeclaredSubtype(this, type, jsonData);
                    return super.readValue(type, elementType, jsonData);
                }
            };
            // Fields in the payload that ReplaySnapshotData or the fight data classes lack are
            // skipped instead of raising an error.
            json.setIgnoreUnknownFields(true);
            return json;
        }
    };

    /**
     * Accepts a "class" tag only when it names the requested type or one of its subtypes. For
     * example, if attackerFightData is declared as IFightData and the payload tags a class that
     * does not implement IFightData, it throws SerializationException. Values that are not
     * objects, or objects without a tag, pass unchecked.
     */
    private static void requireDeclaredSubtype(Json json, Class<?> type, JsonValue jsonData) {
        if (type == null || jsonData == null || !jsonData.isObject()) {
            return;
        }
        String className = jsonData.getString(TYPE_NAME, null);
        if (className == null) {
            return;
        }
        // A short tag registered on the Json instance is looked up first, and only then is the
        // name tried as a full class name through reflection.
        Class<?> actualType = json.getClass(className);
        if (actualType == null) {
            try {
                actualType = ClassReflection.forName(className);
            } catch (ReflectionException ex) {
                // A class name that cannot be resolved also ends the read, wrapped in the same
                // exception type as a failed type check.
                throw new SerializationException(ex);
            }
        }
        if (!ClassReflection.isAssignableFrom(type, actualType)) {
            throw new SerializationException("Type " + className + " is not a " + type.getName());
        }
    }

    /**
     * POSTs the request, whose body is built by SaveReplayRequest.write; the server's reply is
     * parsed into SaveReplayResponse.
     */
    public void saveReplay(SaveReplayRequest request, APICallback<SaveReplayResponse> callback) {
        basicAPIRequest(SNAPSHOT_PATH, "POST", request, SaveReplayResponse.class, callback);
    }

    /**
     * The replay id is appended as one more path segment under the snapshot path, and the request
     * has no body.
     */
    public void requestReplay(String replayId, APICallback<ReplayDataResponse> callback) {
        basicAPIRequest(SNAPSHOT_PATH + "/" + replayId, "GET", null, ReplayDataResponse.class, callback);
    }

    @Override
    protected String getAPIBaseURL() {
        return EngineGlobal.getArenaServiceUrl();
    }

    public static class SaveReplayRequest implements Json.Serializable {
        private final IFightData attackerFightData;
        private final IFightData defenderFightData;
        private final String fightSeed;
        private final int initiatorArenaLeague;

        public SaveReplayRequest(IFightData attackerFightData, IFightData defenderFightData, String fightSeed, int initiatorArenaLeague) {
            this.attackerFightData = attackerFightData;
            this.defenderFightData = defenderFightData;
            this.fightSeed = fightSeed;
            this.initiatorArenaLeague = initiatorArenaLeague;
        }

        @Override
        public void write(Json json) {
            // The snapshot is first turned into a JSON string, so "data" carries a string value
            // rather than a nested object.
            json.writeValue("data", serializeSnapshotData(attackerFightData, defenderFightData, fightSeed, initiatorArenaLeague));
        }

        /**
         * Left empty: this request is only ever written, never read back.
         */
        @Override
        public void read(Json json, JsonValue jsonValue) {
        }
    }

    public static class SaveReplayResponse extends ADataModel {
        private String replayId = "";

        public String getReplayId() {
            return replayId;
        }

        @Override
        public void load(JsonValue data) {
            if (data == null) {
                return;
            }
            // A reply without "id" leaves the id empty, and callers treat an empty id as a failed
            // save.
            replayId = data.getString("id", "");
        }
    }

    public static class ReplayDataResponse extends ADataModel {
        private String replayId = "";
        private String fightSeed = "";
        private IFightData attackerFightData;
        private IFightData defenderFightData;
        /**
         * -1 stays when there is no payload or the snapshot has no league.
         */
        private int initiatorArenaLeague = -1;

        public String getReplayId() {
            return replayId;
        }

        public String getFightSeed() {
            return fightSeed;
        }

        public IFightData getAttackerFightData() {
            return attackerFightData;
        }

        public IFightData getDefenderFightData() {
            return defenderFightData;
        }

        public int getInitiatorArenaLeague() {
            return initiatorArenaLeague;
        }

        /**
         * Every early return keeps the defaults: empty id or seed, null fighters and league -1. A
         * SerializationException from the subtype check is not caught here and propagates out of
         * load.
         */
        @Override
        public void load(JsonValue data) {
            if (data == null) {
                return;
            }
            replayId = data.getString("id", "");
            // The snapshot arrives as a JSON string inside the "data" field, mirroring what
            // SaveReplayRequest.write sends.
            String replayPayload = data.getString("data", "");
            if (replayPayload.isEmpty()) {
                return;
            }
            Json json = SNAPSHOT_JSON.get();
            ReplaySnapshotData snapshotData = json.fromJson(ReplaySnapshotData.class, replayPayload);
            if (snapshotData == null) {
                return;
            }
            fightSeed = snapshotData.getFightSeed();
            attackerFightData = snapshotData.getAttackerFightData();
            defenderFightData = snapshotData.getDefenderFightData();
            initiatorArenaLeague = snapshotData.getInitiatorArenaLeague();
        }
    }

    /**
     * Also called directly by the replay manager to build a snapshot string without saving it.
     */
    public static String serializeSnapshotData(IFightData attackerFightData, IFightData defenderFightData, String fightSeed, int initiatorArenaLeague) {
        ReplaySnapshotData snapshotData = new ReplaySnapshotData(fightSeed, attackerFightData, defenderFightData, initiatorArenaLeague);
        return SNAPSHOT_JSON.get().toJson(snapshotData);
    }

    /**
     * The field names are the JSON keys of the snapshot string. Because the fighter fields are
     * declared as IFightData, the concrete fighter classes are the values that carry "class" tags,
     * and the checked reader validates those tags.
     */
    public static class ReplaySnapshotData {
        private String fightSeed;
        private IFightData attackerFightData;
        private IFightData defenderFightData;
        private int initiatorArenaLeague = -1;

        public void setAttackerFightData(IFightData attackerFightData) {
            this.attackerFightData = attackerFightData;
        }

        public void setDefenderFightData(IFightData defenderFightData) {
            this.defenderFightData = defenderFightData;
        }

        public void setFightSeed(String fightSeed) {
            this.fightSeed = fightSeed;
        }

        public void setInitiatorArenaLeague(int initiatorArenaLeague) {
            this.initiatorArenaLeague = initiatorArenaLeague;
        }

        /**
         * Json builds an empty instance through this no-argument constructor before it fills the
         * fields.
         */
        public ReplaySnapshotData() {
        }

        public ReplaySnapshotData(String fightSeed, IFightData attackerFightData, IFightData defenderFightData, int initiatorArenaLeague) {
            this.fightSeed = fightSeed;
            this.attackerFightData = attackerFightData;
            this.defenderFightData = defenderFightData;
            this.initiatorArenaLeague = initiatorArenaLeague;
        }

        public String getFightSeed() {
            return fightSeed;
        }

        public IFightData getAttackerFightData() {
            return attackerFightData;
        }

        public IFightData getDefenderFightData() {
            return defenderFightData;
        }

        public int getInitiatorArenaLeague() {
            return initiatorArenaLeague;
        }
    }
}
