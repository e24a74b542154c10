/*
 * Holds a player id, a power string and a nested short profile, all parsed from JSON. The short
 * profile object is final and created once; load and reset refill it in place. A reference taken
 * from getShortInfo therefore stays valid and shows each later load.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;

public class ClanWarTeamBrawlDefeatedByData implements Pool.Poolable {
    private String playerId;
    private final ClanWarShortInfoData shortInfo = new ClanWarShortInfoData();
    private String power;

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public String getPlayerId() {
        return playerId;
    }

    public ClanWarShortInfoData getShortInfo() {
        return shortInfo;
    }

    public String getPower() {
        return power;
    }

    public void load(JsonValue raw) {
        reset();
        if (raw == null) {
            return;
        }
        playerId = ClanWarJsonUtils.getString(raw, "playerId");
        // raw.get returns null when "shortInfo" is missing, which leaves the profile reset, with
        // both levels at -1.
        shortInfo.load(raw.get("shortInfo"));
        power = ClanWarJsonUtils.getString(raw, "power");
    }

    @Override
    public void reset() {
        playerId = null;
        shortInfo.reset();
        power = null;
    }
}
