/*
 * Event that describes an item level-up: the item's save data, the level it started at and its new
 * level.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.events.Event;
import com.dralevia.zombieoutpost.data.ItemSaveData;

public class ItemLevelUpEvent extends Event {
    private ItemSaveData itemSaveData;
    private int startLevel;
    private int level;

    public ItemSaveData getItemSaveData() {
        return itemSaveData;
    }

    public int getStartLevel() {
        return startLevel;
    }

    public int getLevel() {
        return level;
    }

    /**
     * There is no fire helper here, so the caller must get the event, call set and fire it.
     */
    public void set(ItemSaveData itemSaveData, int startLevel, int level) {
        this.itemSaveData = itemSaveData;
        this.startLevel = startLevel;
        this.level = level;
    }
}
