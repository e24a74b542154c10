/*
 * Stores one arena player's public profile, meaning general data, rank, points and a preformatted
 * power string, and is built for pooling: reset restores the same defaults that load uses for
 * missing keys.
 */
package com.dralevia.zombieoutpost.data.arena;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.zombieoutpost.data.PlayerGeneralData;

public class ArenaPlayerData extends ADataModel {

    protected final PlayerGeneralData generalData = new PlayerGeneralData();
    protected int points;
    protected int rank;
    protected String power;

    public PlayerGeneralData getGeneralData() {
        return generalData;
    }

    public int getRank() {
        return rank;
    }

    public int getPoints() {
        return points;
    }

    public String getPower() {
        return power;
    }

    @Override
    public void load(JsonValue data) {
        // Missing keys default to 0 and "0", matching reset; general profile fields are read from
        // this same JSON object, not a nested one.
        this.rank = data.getInt("rank", 0);
        this.points = data.getInt("points", 0);
        this.power = data.getString("power", "0");
        this.generalData.load(data);
    }

    @Override
    public void reset() {
        super.reset();
        this.generalData.reset();
        this.rank = 0;
        this.points = 0;
        this.power = "0";
    }

    /**
     * Takes an instance from the pool and resets it so no earlier state survives before the fields
     * are copied over.
     */
    public ArenaPlayerData copy() {
        ArenaPlayerData arenaPlayerData = Pools.obtain(ArenaPlayerData.class);
        arenaPlayerData.reset();
        arenaPlayerData.generalData.setFrom(this.generalData);
        arenaPlayerData.rank = this.rank;
        arenaPlayerData.points = this.points;
        arenaPlayerData.power = this.power;
        return arenaPlayerData;
    }

}
