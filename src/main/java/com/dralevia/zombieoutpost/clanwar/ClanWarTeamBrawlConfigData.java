/*
 * Holds the Team Brawl settings parsed from JSON in a poolable object. load resets first and then
 * reads two integers with fallbacks, so a missing pointsPerWin gives 0 and a missing
 * warTicketsPerWar gives 5.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;

public class ClanWarTeamBrawlConfigData implements Pool.Poolable {
    /**
     * Used both by reset and as the getInt fallback, so the value is 5 whether the instance was
     * never loaded, was loaded from null, or was loaded from JSON without the key.
     */
    private static final int DEFAULT_WAR_TICKETS_PER_WAR = 5;

    private int pointsPerWin;
    private int warTicketsPerWar;
    private JsonValue rawData;

    public void setPointsPerWin(int pointsPerWin) {
        this.pointsPerWin = pointsPerWin;
    }

    public void setRawData(JsonValue rawData) {
        this.rawData = rawData;
    }

    public void setWarTicketsPerWar(int warTicketsPerWar) {
        this.warTicketsPerWar = warTicketsPerWar;
    }

    public int getPointsPerWin() {
        return pointsPerWin;
    }

    public int getWarTicketsPerWar() {
        return warTicketsPerWar;
    }

    public JsonValue getRawData() {
        return rawData;
    }

    public void load(JsonValue raw) {
        reset();
        if (raw == null) {
            return;
        }
        rawData = raw;
        pointsPerWin = raw.getInt("pointsPerWin", 0);
        warTicketsPerWar = raw.getInt("warTicketsPerWar", DEFAULT_WAR_TICKETS_PER_WAR);
    }

    @Override
    public void reset() {
        pointsPerWin = 0;
        warTicketsPerWar = DEFAULT_WAR_TICKETS_PER_WAR;
        rawData = null;
    }
}
