/*
 * Holds one MVP entry: a player id, that player's short info and quest points, read from JSON and
 * cleared by reset for reuse.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;

public class ClanWarMvpEntryData implements Pool.Poolable {

    private String playerId;
    /**
     * playerShortInfo is final and reloaded in place from the "playerShortInfo" key, so it is
     * never null, even when that key is absent.
     */
    private final ClanWarShortInfoData playerShortInfo = new ClanWarShortInfoData();
    private int questPoints;

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public void setQuestPoints(int questPoints) {
        this.questPoints = questPoints;
    }

    public String getPlayerId() {
        return playerId;
    }

    public ClanWarShortInfoData getPlayerShortInfo() {
        return playerShortInfo;
    }

    public int getQuestPoints() {
        return questPoints;
    }

    public void load(JsonValue jsonValue) {
        reset();

        if (jsonValue == null) return;

        playerId = ClanWarJsonUtils.getString(jsonValue, "playerId");
        playerShortInfo.load(jsonValue.get("playerShortInfo"));
        // A missing quest points key gives 0, while a missing or JSON-null playerId stays null.
        questPoints = jsonValue.getInt("questPoints", 0);
    }

    @Override
    public void reset() {
        playerId = null;
        playerShortInfo.reset();
        questPoints = 0;
    }

}
