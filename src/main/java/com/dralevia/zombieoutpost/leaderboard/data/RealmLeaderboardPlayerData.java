/*
 * One player's leaderboard row: general player data parsed from the same JSON object, a progress
 * string and a rank, with a pool factory registered when the class is initialised.
 */
package com.dralevia.zombieoutpost.leaderboard.data;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.PlayerGeneralData;

public class RealmLeaderboardPlayerData extends ADataModel {

    static {
        Pooling.DATA_POOL.addPool(RealmLeaderboardPlayerData::new, RealmLeaderboardPlayerData.class);
    }

    private final PlayerGeneralData playerGeneralData;
    private String progress;
    private int rank;

    public RealmLeaderboardPlayerData() {
        this.playerGeneralData = new PlayerGeneralData();
    }

    public PlayerGeneralData getPlayerGeneralData() {
        return playerGeneralData;
    }

    public String getProgress() {
        return progress;
    }

    public int getRank() {
        return rank;
    }

    @Override
    public void load(JsonValue jsonData) {
        // Does not reset first, and jsonData must be non-null; the general data reads the whole
        // row.
        this.playerGeneralData.load(jsonData);
        // A missing "progress" becomes "0", whereas reset sets "", so a loaded row without
        // progress differs from a reset one.
        this.progress = jsonData.getString("progress", "0");
        this.rank = jsonData.getInt("rank", 0);
    }

    @Override
    public void reset() {
        this.progress = "";
        this.rank = 0;
        this.playerGeneralData.reset();
    }
}
