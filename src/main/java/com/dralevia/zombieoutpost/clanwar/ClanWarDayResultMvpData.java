/*
 * Holds a daily MVP: a player id, short profile info and quest points, loaded from JSON and
 * cleared by reset for pooling.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;

public class ClanWarDayResultMvpData implements Pool.Poolable {

    private String playerId;
    /**
     * shortInfo is final and reloaded in place, so it is never null, even when the JSON has no
     * "shortInfo".
     */
    private final ClanWarShortInfoData shortInfo = new ClanWarShortInfoData();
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

    public ClanWarShortInfoData getShortInfo() {
        return shortInfo;
    }

    public int getQuestPoints() {
        return questPoints;
    }

    public void load(JsonValue jsonValue) {
        reset();

        if (jsonValue == null) return;

        playerId = ClanWarJsonUtils.getString(jsonValue, "playerId");
        shortInfo.load(jsonValue.get("shortInfo"));
        // A missing quest points key gives 0, while playerId stays null when its key is absent or
        // JSON null.
        questPoints = jsonValue.getInt("questPoints", 0);
    }

    @Override
    public void reset() {
        playerId = null;
        shortInfo.reset();
        questPoints = 0;
    }

}
