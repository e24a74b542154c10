/*
 * Holds one clan war tier rule read from JSON: a minimum points value, the points for a win and
 * for a loss, plus the node they came from. load always calls reset first, so a pooled instance
 * reused for another rule keeps nothing from before, and a null node leaves every field at zero or
 * null.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;

public class ClanWarTierRuleData implements Pool.Poolable {
    private int minPoints;
    private int lossPoints;
    private int winPoints;
    private JsonValue rawData;

    public void setLossPoints(int lossPoints) { this.lossPoints = lossPoints; }

    public void setMinPoints(int minPoints) { this.minPoints = minPoints; }

    public void setRawData(JsonValue rawData) { this.rawData = rawData; }

    public void setWinPoints(int winPoints) { this.winPoints = winPoints; }

    public int getMinPoints() { return minPoints; }

    public int getLossPoints() { return lossPoints; }

    public int getWinPoints() { return winPoints; }

    public JsonValue getRawData() { return rawData; }
    public void load(JsonValue jsonValue) {
        reset();
        if (jsonValue == null) return;
        rawData = jsonValue;
        // Each missing key falls back to 0, the same value reset leaves, so a partial node reads
        // the same as a cleared one for that field.
        minPoints = jsonValue.getInt("minPoints", 0);
        lossPoints = jsonValue.getInt("lossPoints", 0);
        winPoints = jsonValue.getInt("winPoints", 0);
    }

    @Override
    public void reset() {
        minPoints = 0;
        lossPoints = 0;
        winPoints = 0;
        rawData = null;
    }
}
