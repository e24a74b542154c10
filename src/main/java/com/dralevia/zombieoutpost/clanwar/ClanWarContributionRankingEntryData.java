/*
 * Holds one row of a contribution ranking: a rank, a player and that player's quest points, read
 * from a JSON object and cleared by reset for pooling.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;

public class ClanWarContributionRankingEntryData implements Pool.Poolable {

    private int rank;
    /**
     * The player object is final and reused; load and reset update it in place, so a reference
     * taken from getPlayer stays valid across reloads.
     */
    private final ClanWarPlayerData player = new ClanWarPlayerData();
    private int questPoints;

    public void setQuestPoints(int questPoints) {
        this.questPoints = questPoints;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getRank() {
        return rank;
    }

    public ClanWarPlayerData getPlayer() {
        return player;
    }

    public int getQuestPoints() {
        return questPoints;
    }

    public void load(JsonValue jsonValue) {
        reset();

        if (jsonValue == null) return;

        rank = jsonValue.getInt("rank", 0);
        // A missing "player" key makes get return null, and that null is passed on to player.load.
        player.load(jsonValue.get("player"));
        questPoints = jsonValue.getInt("questPoints", 0);
    }

    @Override
    public void reset() {
        rank = 0;
        player.reset();
        questPoints = 0;
    }

}
