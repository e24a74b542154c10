/*
 * One clan's row on a leaderboard: its rank plus a ClanData that lives as long as this object and
 * is reloaded or reset in place, with a pool factory registered when the class is initialised.
 */
package com.dralevia.zombieoutpost.leaderboard.data;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.clans.ClanData;

public class ClanLeaderboardEntryData extends ADataModel {

    static {
        Pooling.DATA_POOL.addPool(ClanLeaderboardEntryData::new, ClanLeaderboardEntryData.class);
    }

    private int rank;
    private final ClanData clanData = new ClanData();

    public ClanData getClanData() {
        return clanData;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    @Override
    public void load(JsonValue jsonData) {
        reset();

        if (jsonData == null) {
            return;
        }

        // A missing "rank" gives 0.
        this.rank = jsonData.getInt("rank", 0);

        // Clan data may be under "clan" key or inline
        JsonValue clanValue = jsonData.get("clan");
        // In the inline case ClanData.load receives the whole row, its "rank" field included; for
        // example {"rank":3} with no "clan" key is passed on as is.
        if (clanValue == null) {
            clanValue = jsonData;
        }
        this.clanData.load(clanValue);
    }

    @Override
    public void reset() {
        this.rank = 0;
        this.clanData.reset();
    }
}
