/*
 * Implements item enhancement shared by several inventories. Each step spends quantity equal to a
 * cost chosen from level milestones and raises the item's level by one. Steps repeat until the
 * item reaches the max level or lacks quantity. Subclasses supply the inventory, config arrays and
 * setters, and react through hooks. enhanceAll upgrades each item as far as possible and records
 * upgraded items with their starting levels in two parallel buffers for a results screen;
 * enhanceItem performs one checked step.
 */
package com.dralevia.zombieoutpost.logic.missions.managers.enhance;

import com.badlogic.gdx.utils.Array;
import com.dralevia.zombieoutpost.logic.missions.managers.enhance.screen.AEnhanceScreenInfoProvider;
import com.dralevia.zombieoutpost.logic.missions.managers.sorter.HasLevel;
import com.dralevia.zombieoutpost.logic.missions.managers.sorter.HasQuantity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AEnhancementManager<T extends HasLevel & HasQuantity> {

    private static final Logger log = LoggerFactory.getLogger(AEnhancementManager.class);

    /**
     * Assigned by subclass constructors; this class does not read it.
     */
    protected AEnhanceScreenInfoProvider<T> infoProvider;

    /**
     * Parallel to previousLevelsBuffer, so index i in both refers to the same item. Both are
     * cleared at the start of each enhanceAll, so their contents hold only until the next call.
     */
    private final Array<T> enhancedItemsBuffer;
    private final Array<Integer> previousLevelsBuffer;

    public AEnhancementManager() {
        enhancedItemsBuffer = new Array<>();
        previousLevelsBuffer = new Array<>();
    }

    public Array<T> getEnhancedItemsBuffer() {
        return enhancedItemsBuffer;
    }

    public Array<Integer> getPreviousLevelsBuffer() {
        return previousLevelsBuffer;
    }

    public final void enhanceAll() {
        enhancedItemsBuffer.clear();
        previousLevelsBuffer.clear();

        Array<T> inventory = getInventory();
        for (int i = 0; i < inventory.size; i++) {
            T item = inventory.get(i);
            int previousLevel = item.getLevel();
            // The level is read before enhancing so the buffer keeps the starting level; items
            // that gained no level are left out of both buffers.
            boolean enhanced = enhanceTillEnd(item);
            if (enhanced) {
                previousLevelsBuffer.add(previousLevel);
                enhancedItemsBuffer.add(item);
            }
        }

        if (enhancedItemsBuffer.isEmpty()) {
            // Exactly one of onEnhanceAllNothingToDo or onEnhanceAllCompleted runs per call.
            onEnhanceAllNothingToDo();
            return;
        }

        onEnhanceAllCompleted();
    }

    public final void enhanceItem(T item) {
        // Rechecks max level and cost because callers may skip canEnhance; on failure only an
        // error is logged and no hook runs.
        if (!canEnhance(item)) {
            log.error("Can not enhance item {}", item);
            return;
        }

        enhanceOnce(item);
        // onItemEnhanced has already fired inside enhanceOnce, so the per-step event comes before
        // this completion hook.
        onSingleEnhanceCompleted(item);
    }

    public final boolean canEnhance(T item) {
        if (isItemMaxed(item)) {
            return false;
        }
        int cost = getEnhanceCost(item);
        // When the cost config is empty the cost is 0, so any non-negative quantity passes and
        // only the max level stops enhancement.
        return item.getQuantity() >= cost;
    }

    public final boolean canEnhanceAny() {
        Array<T> inventory = getInventory();
        for (int i = 0; i < inventory.size; i++) {
            if (canEnhance(inventory.get(i))) {
                return true;
            }
        }
        return false;
    }

    public final boolean isItemMaxed(T item) {
        return item.getLevel() >= getMaxLevel();
    }

    public final int getEnhanceCost(T item) {
        return getEnhanceCost(item.getLevel());
    }

    public final int getEnhanceCost(int level) {
        return resolveEnhanceCost(level);
    }

    public abstract Array<T> getInventory();

    public boolean enhanceTillEnd(T item) {
        boolean wasEnhanced = false;
        // Each pass raises the level by one, so the loop ends at the max level at the latest.
        while (canEnhance(item)) {
            enhanceOnce(item);
            wasEnhanced = true;
        }
        return wasEnhanced;
    }

    private void enhanceOnce(T item) {
        int cost = getEnhanceCost(item);
        // The cost is computed from the level before it is incremented, so these two steps must
        // stay in this order.
        setQuantity(item, item.getQuantity() - cost);
        setItemLevel(item, item.getLevel() + 1);
        onItemEnhanced(item);
    }

    private int resolveEnhanceCost(int currentLevel) {
        int[] costs = getEnhanceCosts();
        if (costs == null || costs.length == 0) {
            return 0;
        }

        int[] milestones = getEnhanceLevelMilestones();
        if (milestones == null || milestones.length == 0) {
            return costs[0];
        }

        // Milestones are compared with the level being reached, and the backward scan expects them
        // ascending. With milestones {1, 10, 20}, costs {2, 5, 9} and level 9, the next level is
        // 10, index 1 matches, and the cost is 5. If no milestone is reached, index 0 is used.
        int nextLevel = currentLevel + 1;
        int selectedIndex = 0;
        int maxCostIndex = costs.length - 1;

        // Pick the highest milestone already reached by the next level
        for (int i = milestones.length - 1; i >= 0; i--) {
            if (nextLevel >= milestones[i]) {
                selectedIndex = i;
                break;
            }
        }

        // Milestones beyond the end of the costs array reuse the last cost.
        return costs[Math.min(selectedIndex, maxCostIndex)];
    }

    protected abstract void setItemLevel(T item, int newLevel);

    protected abstract void setQuantity(T item, int newQuantity);

    protected abstract int getMaxLevel();

    protected abstract int[] getEnhanceLevelMilestones();

    protected abstract int[] getEnhanceCosts();

    protected abstract void onItemEnhanced(T item);

    protected abstract void onEnhanceAllCompleted();

    /**
     * Optional hooks with empty defaults; subclasses override them to persist results or show
     * feedback.
     */
    protected void onSingleEnhanceCompleted(T item) {
    }

    protected void onEnhanceAllNothingToDo() {
    }
}
