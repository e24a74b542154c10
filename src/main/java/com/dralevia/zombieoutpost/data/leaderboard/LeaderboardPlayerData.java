/*
 * One pooled leaderboard row: general player data plus a points string and a rank read from JSON.
 * The static block registers a factory with the data pool. Rows are reset and refilled rather than
 * recreated, and copy and setFrom write values into an existing pooled instance.
 */
package com.dralevia.zombieoutpost.data.leaderboard;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.PlayerGeneralData;

public class LeaderboardPlayerData extends ADataModel implements ILeaderboardPlayerData<LeaderboardPlayerData> {
    static {
        Pooling.DATA_POOL.addPool(LeaderboardPlayerData::new, LeaderboardPlayerData.class);
    }

    private final PlayerGeneralData playerGeneralData;
    private String pointsString;
    private int rank;

    public LeaderboardPlayerData() {
        // Created once and reused across every load and reset of this row.
        this.playerGeneralData = new PlayerGeneralData();
    }

    @Override
    public PlayerGeneralData getPlayerGeneralData() {
        return playerGeneralData;
    }

    @Override
    public String getPointsString() {
        return pointsString;
    }

    @Override
    public int getRank() {
        return rank;
    }

    @Override
    public void load(JsonValue jsonValue) {
        playerGeneralData.load(jsonValue);

        // A missing progress gives "0" and a missing rank gives 0, so such a row is stored under
        // key 0 in the detailed model's player map.
        pointsString = jsonValue.getString("progress", "0");
        rank = jsonValue.getInt("rank", 0);
    }

    @Override
    public void reset() {
        // reset leaves an empty string, unlike the "0" that load uses as its default.
        this.pointsString = "";
        this.rank = 0;
        this.playerGeneralData.reset();
    }

    @Override
    public void setFrom(LeaderboardPlayerData data) {
        // Strings are immutable, so sharing the reference is enough, while the final
        // playerGeneralData is filled through its own setFrom.
        this.pointsString = data.pointsString;
        this.rank = data.rank;
        this.playerGeneralData.setFrom(data.getPlayerGeneralData());
    }

    public LeaderboardPlayerData copy() {
        LeaderboardPlayerData data = Pooling.DATA_POOL.obtain(LeaderboardPlayerData.class);
        // The pooled instance is reset before filling, so nothing from its previous use remains.
        data.reset();

        data.pointsString = pointsString;
        data.rank = rank;
        data.playerGeneralData.setFrom(getPlayerGeneralData());

        return data;
    }
}
