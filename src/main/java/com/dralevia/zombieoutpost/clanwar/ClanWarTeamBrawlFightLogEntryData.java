/*
 * Holds one Team Brawl fight log entry in a poolable object: a log id, a type, the attacker,
 * defender and winner player ids, and a date. load resets first and then reads each key, so a null
 * argument leaves every field at its reset value. The date is read with libGDX getLong and a
 * fallback of 0.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;

public class ClanWarTeamBrawlFightLogEntryData implements Pool.Poolable {
    private String logId;
    private String type;
    private String attackerPlayerId;
    private String defenderPlayerId;
    private String winnerPlayerId;
    /**
     * 0 either when the key is missing or when the entry was never loaded; no unit is applied
     * here.
     */
    private long date;

    public void setAttackerPlayerId(String attackerPlayerId) {
        this.attackerPlayerId = attackerPlayerId;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDefenderPlayerId(String defenderPlayerId) {
        this.defenderPlayerId = defenderPlayerId;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWinnerPlayerId(String winnerPlayerId) {
        this.winnerPlayerId = winnerPlayerId;
    }

    public String getLogId() {
        return logId;
    }

    public String getType() {
        return type;
    }

    public String getAttackerPlayerId() {
        return attackerPlayerId;
    }

    public String getDefenderPlayerId() {
        return defenderPlayerId;
    }

    public String getWinnerPlayerId() {
        return winnerPlayerId;
    }

    public long getDate() {
        return date;
    }

    /**
     * Because reset runs first, the same instance can be loaded again without keeping old ids.
     */
    public void load(JsonValue raw) {
        reset();
        if (raw == null) {
            return;
        }
        logId = ClanWarJsonUtils.getString(raw, "logId");
        type = ClanWarJsonUtils.getString(raw, "type");
        attackerPlayerId = ClanWarJsonUtils.getString(raw, "attackerPlayerId");
        defenderPlayerId = ClanWarJsonUtils.getString(raw, "defenderPlayerId");
        winnerPlayerId = ClanWarJsonUtils.getString(raw, "winnerPlayerId");
        // A missing "date" key gives 0 instead of throwing.
        date = raw.getLong("date", 0L);
    }

    @Override
    public void reset() {
        logId = null;
        type = null;
        attackerPlayerId = null;
        defenderPlayerId = null;
        winnerPlayerId = null;
        date = 0L;
    }
}
