/*
 * Pooled request body for writing a clan-war wave composition. It holds an ordered list of Wave
 * entries, each with a wave index and ordered player ids. It serializes them as a "waves" array of
 * objects with "waveIndex" and "playerIds". It only writes: read logs a warning and resets. Reset
 * returns every Wave to DATA_POOL.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.engine.network.ABasicAPIClient;
import com.dralevia.engine.pooling.Pooling;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClanWarTeamCompositionRequestModel extends ABasicAPIClient.RequestModel implements Json.Serializable {

    private static final Logger log = LoggerFactory.getLogger(ClanWarTeamCompositionRequestModel.class);

    static {
        // Registers the factory when the class loads, so DATA_POOL.obtain can create this type.
        Pooling.DATA_POOL.addPool(ClanWarTeamCompositionRequestModel::new, ClanWarTeamCompositionRequestModel.class);
    }

    private final Array<Wave> waves = new Array<>();

    public Array<Wave> getWaves() {
        return waves;
    }

    /**
     * Appends without checking for a repeated index and returns the pooled Wave for the caller to
     * fill with player ids.
     */
    public Wave addWave(int waveIndex) {
        Wave wave = Pooling.DATA_POOL.obtain(Wave.class);
        wave.setWaveIndex(waveIndex);
        waves.add(wave);
        return wave;
    }

    @Override
    public void write(Json json) {
        // For example, wave 0 holding "a" and "b" is written as
        // {"waveIndex":0,"playerIds":["a","b"]} inside the "waves" array.
        json.writeArrayStart("waves");

        for (int i = 0; i < waves.size; i++) {
            Wave wave = waves.get(i);

            json.writeObjectStart();
            json.writeValue("waveIndex", wave.getWaveIndex());

            json.writeArrayStart("playerIds");
            Array<String> playerIds = wave.getPlayerIds();
            for (int j = 0; j < playerIds.size; j++) {
                json.writeValue(playerIds.get(j));
            }
            json.writeArrayEnd();

            json.writeObjectEnd();
        }

        json.writeArrayEnd();
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        log.warn("ClanWarTeamCompositionRequestModel does not support JSON reads");
        reset();
    }

    @Override
    public void reset() {
        // Each Wave is freed to the pool before the list is cleared; clearing first would lose the
        // references needed to free them.
        super.reset();
        for (int i = 0; i < waves.size; i++) {
            Wave wave = waves.get(i);
            if (wave != null) {
                Pooling.DATA_POOL.free(wave);
            }
        }
        waves.clear();
    }

    /**
     * Pooled wave entry; reset sets the index back to 0 and empties the player id list so the
     * object can be reused.
     */
    public static class Wave implements Pool.Poolable {

        static {
            Pooling.DATA_POOL.addPool(Wave::new, Wave.class);
        }

        private int waveIndex;
        private final Array<String> playerIds = new Array<>();

        public void setWaveIndex(int waveIndex) {
            this.waveIndex = waveIndex;
        }

        public int getWaveIndex() {
            return waveIndex;
        }

        public Array<String> getPlayerIds() {
            return playerIds;
        }

        public void addPlayerId(String playerId) {
            playerIds.add(playerId);
        }

        @Override
        public void reset() {
            waveIndex = 0;
            playerIds.clear();
        }
    }
}
