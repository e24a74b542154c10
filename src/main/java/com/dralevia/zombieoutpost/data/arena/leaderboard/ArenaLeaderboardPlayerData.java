/*
 * One player's row on the arena leaderboard: general profile data, a points string and a rank. It
 * supports loading from JSON, pool-style reset and copying. The profile object is final and is
 * filled in place, never replaced.
 */
package com.dralevia.zombieoutpost.data.arena.leaderboard;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.zombieoutpost.data.PlayerGeneralData;
import com.dralevia.zombieoutpost.data.leaderboard.ILeaderboardPlayerData;

public class ArenaLeaderboardPlayerData extends ADataModel implements ILeaderboardPlayerData<ArenaLeaderboardPlayerData> {

    /**
     * After load this holds "0" when the JSON has no "points" key, but after reset it holds an
     * empty string.
     */
    private String pointsString;
    private int rank;

    private final PlayerGeneralData playerGeneralData = new PlayerGeneralData();


    @Override
    public PlayerGeneralData getPlayerGeneralData() {
        return playerGeneralData;
    }

    @Override
    public String getPointsString() {
        return this.pointsString;
    }

    @Override
    public int getRank() {
        return rank;
    }

    @Override
    public void load(JsonValue dataValue) {
        // The profile is read from the same JSON object that holds "points" and "rank".
        this.playerGeneralData.load(dataValue);

        this.pointsString = dataValue.getString("points","0");
        this.rank = dataValue.getInt("rank", 0);
    }

    @Override
    public void reset() {
        super.reset();

        this.pointsString = "";
        this.rank = 0;

        playerGeneralData.reset();
    }

    @Override
    public void setFrom(ArenaLeaderboardPlayerData copy) {
        this.pointsString = copy.pointsString;
        this.rank = copy.rank;

        this.playerGeneralData.setFrom(copy.getPlayerGeneralData());
    }

    public ArenaLeaderboardPlayerData copy () {
        // Obtains a pooled instance and resets it, so nothing from its previous use remains before
        // the fields are copied in.
        ArenaLeaderboardPlayerData copy = Pools.obtain(ArenaLeaderboardPlayerData.class);
        copy.reset();

        copy.pointsString = pointsString;
        copy.rank = rank;

        copy.playerGeneralData.setFrom(getPlayerGeneralData());

        return copy;
    }

}
