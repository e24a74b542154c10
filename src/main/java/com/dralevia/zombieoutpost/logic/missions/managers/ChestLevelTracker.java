/*
 * Maps a progress value read from a supplier onto a chest level, which is the count of leading
 * thresholds the progress has reached, and notifies a callback when that level changes. init must
 * run first: it stores the supplier, thresholds and callback and computes the starting level
 * without firing the callback. Each refresh then reads the supplier again and fires the callback
 * only when the level differs from the stored one.
 */
package com.dralevia.zombieoutpost.logic.missions.managers;

import com.dralevia.engine.utils.IntConsumer;
import com.dralevia.engine.utils.IntSupplier;

public class ChestLevelTracker {
    private IntSupplier progressSupplier;
    private IntConsumer levelChangedCallback = lvl -> {
    };

    private int[] chestLevels;
    private int currentLevel;

    private boolean initialized = false;

    public void init(IntSupplier progressSupplier, int[] chestLevels, IntConsumer levelChangedCallback) {
        this.progressSupplier = progressSupplier;
        this.chestLevels = chestLevels;
        // A null callback is replaced by a no-op, so refresh can call accept without checking.
        this.levelChangedCallback = levelChangedCallback == null ? lvl -> {
        } : levelChangedCallback;

        this.currentLevel = calculateLevel(progressSupplier.getAsInt(), chestLevels);
        this.initialized = true;
    }

    public int getLevel() {
        return initialized ? currentLevel : 0;
    }

    public int refresh() {
        if (!initialized) {
            // Before init this is the field's default of 0, and the supplier is never touched.
            return currentLevel;
        }
        int newLevel = calculateLevel(progressSupplier.getAsInt(), chestLevels);
        if (newLevel != currentLevel) {
            currentLevel = newLevel;
            levelChangedCallback.accept(currentLevel);
        }
        return currentLevel;
    }

    public static int calculateLevel(int progress, int[] levels) {
        int level = 0;
        // Stops at the first threshold not yet reached, so the thresholds are read as ascending;
        // with {10, 20, 30}, progress 25 passes 10 and 20 and stops at 30, giving 2, while 30 or
        // more gives 3 and an empty array always gives 0.
        while (level < levels.length && progress >= levels[level]) {
            level++;
        }
        return level;
    }

    /**
     * Returns a progress value for the given chest level, clamped to the threshold indices:
     * 0 for the first level, the last threshold itself for the last index, and one less
     * than the level's threshold (never below 0) otherwise.
     */
    public static int progressForLevel(int level, int[] levels) {
        if (levels == null || levels.length == 0) {
            return 0;
        }
        // With {10, 20, 30}: level 1 gives 19, level 2 or any higher level gives 30, and a
        // negative level gives 0.
        int max = levels.length - 1;
        int clamped = Math.max(0, Math.min(level, max));
        if (clamped == 0) {
            return 0;
        }
        if (clamped == max) {
            return levels[max];
        }
        return Math.max(0, levels[clamped] - 1);
    }
}
