/*
 * Holds the points-per-win value of the total brawl clan war config together with its source JSON
 * node. load resets before reading, so a null node or a missing pointsPerWin key yields 0, and a
 * pooled instance reused later keeps no earlier value.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;

public class ClanWarTotalBrawlConfigData implements Pool.Poolable {
    private int pointsPerWin;
    private JsonValue rawData;

    public void setPointsPerWin(int pointsPerWin) { this.pointsPerWin = pointsPerWin; }

    public void setRawData(JsonValue rawData) { this.rawData = rawData; }

    public int getPointsPerWin() { return pointsPerWin; }

    public JsonValue getRawData() { return rawData; }
    public void load(JsonValue jsonValue) {
        reset();
        if (jsonValue == null) return;
        rawData = jsonValue;
        pointsPerWin = jsonValue.getInt("pointsPerWin", 0);
    }

    @Override
    public void reset() {
        pointsPerWin = 0;
        rawData = null;
    }
}
