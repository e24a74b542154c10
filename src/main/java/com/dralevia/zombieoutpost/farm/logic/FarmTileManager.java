/*
 * Keeps the list of FarmTile objects in step with the config's unlock thresholds and derives each
 * tile's lock, growth and harvest figures from the shared farm save data. The tile count comes
 * from the thresholds array; ensureTiles pads both the tile list and the saved tile entries to it
 * on first use, so index i addresses the same tile in both. Growth is stored as seconds per tile
 * and advanced by grow(); harvestable amounts and the shown state are computed from it on demand,
 * and updateTilesVisualStates pushes the derived states to the tiles.
 */
package com.dralevia.zombieoutpost.farm.logic;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.FarmHouseSlotUnlockEvent;
import com.dralevia.zombieoutpost.farm.data.FarmSaveData;
import com.dralevia.zombieoutpost.farm.data.FarmTileSaveData;
import com.dralevia.zombieoutpost.farm.events.FarmTileAddEvent;

/**
 * Owns the farm tiles. A tile unlocks when total harvest progress reaches its threshold, is then
 * added with a tap, and grows a planted seed for one cycle; its yield becomes harvestable in
 * proportion to growth.
 */
public class FarmTileManager {

    /**
     * The index equals the tile id; this list is filled lazily by ensureTiles and only grows.
     */
    private final Array<FarmTile> tiles = new Array<>();

    public Array<FarmTile> getTiles() {
        ensureTiles();
        return tiles;
    }

    public FarmTile getTile(int index) {
        ensureTiles();
        return tiles.get(index);
    }

    /**
     * One tile, and one save entry, per configured unlock threshold.
     */
    private void ensureTiles() {
        // Only ever adds, so save entries beyond the current threshold count are kept if the
        // config shrinks.
        int count = FarmManager.getConfig().getTileUnlockHarvestThresholds().length;
        Array<FarmTileSaveData> saved = FarmManager.getSaveData().getTileSaveData();
        while (saved.size < count) {
            saved.add(new FarmTileSaveData());
        }
        while (tiles.size < count) {
            tiles.add(new FarmTile(tiles.size));
        }
    }

    public int getTileCount() {
        ensureTiles();
        return tiles.size;
    }

    public float getGrowthCycleSeconds() {
        // Converts config minutes to seconds; a negative setting becomes 0, which
        // getHarvestableAmount treats as instant growth.
        return Math.max(0f, FarmManager.getConfig().getTileCycleMinutes() * 60f);
    }

    public boolean isLocked(int index) {
        int[] thresholds = FarmManager.getConfig().getTileUnlockHarvestThresholds();
        // Indexes outside the thresholds count as locked. A tile unlocks once the saved harvest
        // amount reaches its threshold: with threshold 50, an amount of 49 keeps it locked and 50
        // unlocks it.
        if (index < 0 || index >= thresholds.length) return true;
        return FarmManager.getSaveData().getHarvestAmount() < thresholds[index];
    }

    public int getUnlockedCount() {
        int unlocked = 0;
        for (int i = 0; i < getTileCount(); i++) {
            if (!isLocked(i)) unlocked++;
        }
        return unlocked;
    }

    private FarmTileSaveData getTileData(int index) {
        ensureTiles();
        // Returns null for an out-of-range index, which every caller here treats as "nothing to
        // do".
        if (index < 0 || index >= tiles.size) return null;
        return FarmManager.getSaveData().getTileSaveData().get(index);
    }

    /**
     * Grown yield not yet harvested. With yield 10, 45 s of a 60 s cycle and 3 harvested, 7 are
     * grown and 4 harvestable.
     */
    public int getHarvestableAmount(int index) {
        FarmTileSaveData data = getTileData(index);
        if (data == null || !data.isHasSeed()) return 0;
        int totalYield = Math.max(0, data.getTotalYield());
        int harvested = MathUtils.clamp(data.getHarvestedCount(), 0, totalYield);
        float cycle = getGrowthCycleSeconds();
        // With no growth cycle, the whole remaining yield is harvestable at once.
        if (cycle <= 0f) return totalYield - harvested;
        float progress = MathUtils.clamp(data.getGrowthSeconds() / cycle, 0f, 1f);
        // Progress is clamped to 0..1 and the product floored, so a partial herb counts only once
        // it is complete.
        int grown = Math.min(totalYield, (int) Math.floor(progress * totalYield));
        return Math.max(0, grown - harvested);
    }

    public boolean isReadyToHarvest(int index) {
        return getHarvestableAmount(index) > 0;
    }

    /**
     * Adds an unlocked tile to the farm so it can be planted.
     */
    public boolean addTile(int index) {
        FarmTileSaveData data = getTileData(index);
        // Refuses out-of-range, already added and still-locked tiles. The flag is saved before the
        // visuals refresh and the add event fires, so listeners see the saved state.
        if (data == null || data.isAdded() || isLocked(index)) return false;
        data.setAdded(true);
        API.get(SaveData.class).save();
        updateTilesVisualStates();
        FarmTileAddEvent.fire(getTile(index));
        return true;
    }

    /**
     * Grows every planted tile by the given farm time, up to one full cycle.
     */
    public void grow(float seconds) {
        // Zero or negative time is ignored. Growth stops at one cycle, so time that passes while a
        // tile is full is not kept; tiles without a seed are skipped.
        if (seconds <= 0f) return;
        float cycle = getGrowthCycleSeconds();
        Array<FarmTileSaveData> saved = FarmManager.getSaveData().getTileSaveData();
        for (FarmTileSaveData data : saved) {
            if (!data.isHasSeed()) continue;
            data.setGrowthSeconds(Math.min(cycle, data.getGrowthSeconds() + seconds));
        }
    }

    public void finishTileGrowth(int index) {
        FarmTileSaveData data = getTileData(index);
        if (data == null || !data.isHasSeed()) return;
        // Sets growth to exactly one cycle, which makes the whole yield grown at once.
        data.setGrowthSeconds(getGrowthCycleSeconds());
    }

    /**
     * Fires FarmHouseSlotUnlockEvent for each tile that harvest progress has just unlocked.
     */
    public void onHarvestProgress(int previousAmount, int newAmount) {
        int[] thresholds = FarmManager.getConfig().getTileUnlockHarvestThresholds();
        for (int i = 0; i < thresholds.length; i++) {
            // Fires only for thresholds crossed in this step and passes the 1-based tile number:
            // with thresholds {0, 50, 120}, going from 40 to 130 fires 2 and 3.
            if (previousAmount < thresholds[i] && newAmount >= thresholds[i]) {
                FarmHouseSlotUnlockEvent.fire(i + 1);
            }
        }
    }

    public void updateTilesVisualStates() {
        FarmSaveData saveData = FarmManager.getSaveData();
        for (int i = 0; i < getTileCount(); i++) {
            FarmTileSaveData data = saveData.getTileSaveData().get(i);
            FarmTile.State state;
            // The checks run in priority order: lock first, then whether the tile was added, then
            // whether it is planted, and finally whether any yield is harvestable.
            if (isLocked(i)) {
                state = FarmTile.State.LOCKED;
            } else if (!data.isAdded()) {
                state = FarmTile.State.UNLOCKED;
            } else if (!data.isHasSeed()) {
                state = FarmTile.State.EMPTY;
            } else if (isReadyToHarvest(i)) {
                state = FarmTile.State.READY;
            } else {
                state = FarmTile.State.GROWING;
            }
            tiles.get(i).setState(state);
        }
    }
}
