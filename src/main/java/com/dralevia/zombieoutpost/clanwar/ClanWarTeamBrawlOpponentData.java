/*
 * Holds one team brawl opponent read from JSON: a nested short-info object kept for the instance's
 * whole life and an optional defeated-by record. Because load calls reset before it reads
 * anything, an instance can be filled again with no stale values, and a null JSON leaves it in the
 * reset state. Reset is also the Pool.Poolable hook, which a libGDX Pool calls when an instance is
 * freed.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;

public class ClanWarTeamBrawlOpponentData implements Pool.Poolable {

    private String playerId;
    /**
     * Final and reused: load and reset refill this object in place, so a reference taken from
     * getShortInfo stays valid after later reloads.
     */
    private final ClanWarShortInfoData shortInfo = new ClanWarShortInfoData();
    private String power;
    private boolean available;
    private String logId;
    private int points;
    private ClanWarTeamBrawlDefeatedByData defeatedBy;

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setDefeatedBy(ClanWarTeamBrawlDefeatedByData defeatedBy) {
        this.defeatedBy = defeatedBy;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public void setPoints(int points) {
        this.points = points;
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

    public boolean isAvailable() {
        return available;
    }

    public String getLogId() {
        return logId;
    }

    public int getPoints() {
        return points;
    }

    public ClanWarTeamBrawlDefeatedByData getDefeatedBy() {
        return defeatedBy;
    }

    public void load(JsonValue playerJson) {
        reset();
        if(playerJson == null) {
            return;
        }

        playerId = ClanWarJsonUtils.getString(playerJson, "playerId");
        shortInfo.load(playerJson.get("shortInfo"));
        power = ClanWarJsonUtils.getString(playerJson, "power");
        available = playerJson.getBoolean("available", false);
        logId = ClanWarJsonUtils.getString(playerJson, "logId");
        // A missing points key reads as -1, the same value reset sets, so an absent field and a
        // cleared instance both give -1, which differs from an explicit 0.
        points = playerJson.getInt("points", -1);
        JsonValue defeatedByJson = playerJson.get("defeatedBy");
        // An explicit JSON null is treated like an absent key and leaves defeatedBy null;
        // otherwise each load builds a new record and does not reuse the previous one.
        if(defeatedByJson != null && !defeatedByJson.isNull()) {
            defeatedBy = new ClanWarTeamBrawlDefeatedByData();
            defeatedBy.load(defeatedByJson);
        }
    }

    @Override
    public void reset() {
        playerId = null;
        shortInfo.reset();
        power = null;
        available = false;
        logId = null;
        points = -1;
        defeatedBy = null;
    }
}
