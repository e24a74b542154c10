/*
 * Stores the flags and counters for one farm tile, saved under short keys that read() gives false
 * or 0 defaults. reset is the full clear, removing both the seed and the added flag, while
 * clearSeed keeps the tile added so it can be replanted. Within this class bonusYield changes only
 * through read and clearSeed.
 */
package com.dralevia.zombieoutpost.farm.data;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Saved state of one farm tile: whether it was added (bought with harvest progress), whether a
 * seed is planted, how long the seed has grown, and how much of its yield was harvested.
 */
public class FarmTileSaveData implements Json.Serializable {

    private boolean added;
    private boolean hasSeed;
    /**
     * Growth is held as float seconds and defaults to 0f.
     */
    private float growthSeconds;
    private int harvestedCount;
    private int totalYield;
    private int bonusYield;

    public boolean isAdded() {
        return added;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }

    public boolean isHasSeed() {
        return hasSeed;
    }

    public void setHasSeed(boolean hasSeed) {
        this.hasSeed = hasSeed;
    }

    public float getGrowthSeconds() {
        return growthSeconds;
    }

    public void setGrowthSeconds(float growthSeconds) {
        this.growthSeconds = growthSeconds;
    }

    public int getHarvestedCount() {
        return harvestedCount;
    }

    public void setHarvestedCount(int harvestedCount) {
        this.harvestedCount = harvestedCount;
    }

    public int getTotalYield() {
        return totalYield;
    }

    public void setTotalYield(int totalYield) {
        this.totalYield = totalYield;
    }

    /**
     * The part of totalYield that came from yield boosts, kept for display.
     */
    public int getBonusYield() {
        return bonusYield;
    }

    /**
     * Clears the seed and the added flag, so the tile must be added again.
     */
    public void reset() {
        added = false;
        // reset delegates to clearSeed, so a new seed field cleared there is covered by both
        // resets.
        clearSeed();
    }

    public void clearSeed() {
        hasSeed = false;
        growthSeconds = 0f;
        harvestedCount = 0;
        totalYield = 0;
        bonusYield = 0;
    }

    @Override
    public void write(Json json) {
        // The saved keys differ from the field names ("seed", "growth", "yield"), and read() must
        // use the same ones.
        json.writeValue("added", added);
        json.writeValue("seed", hasSeed);
        json.writeValue("growth", growthSeconds);
        json.writeValue("harvested", harvestedCount);
        json.writeValue("yield", totalYield);
        json.writeValue("bonus", bonusYield);
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // With these defaults, an empty JSON object reads as an unadded tile with no seed.
        added = jsonData.getBoolean("added", false);
        hasSeed = jsonData.getBoolean("seed", false);
        growthSeconds = jsonData.getFloat("growth", 0f);
        harvestedCount = jsonData.getInt("harvested", 0);
        totalYield = jsonData.getInt("yield", 0);
        bonusYield = jsonData.getInt("bonus", 0);
    }
}
