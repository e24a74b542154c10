/*
 * Records an exotic gear upgrade in progress: the item being upgraded, how many of each component
 * item is selected, and a running total of selected amounts per rarity. Only putSelection and
 * clearEntriesForRarity update the per-rarity totals, so reading a total is a single lookup
 * instead of a scan. reset empties both maps for pooling.
 */
package com.dralevia.zombieoutpost.data.gears.actiondata;

import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;

public class ExoticGearUpgradeData implements Pool.Poolable {
    private ItemSaveData upgradedItem;
    private final ObjectIntMap<ItemSaveData> componentSelections = new ObjectIntMap<>();
    private final ObjectIntMap<PeacefulRarity> rarityAmounts = new ObjectIntMap<>();

    public ItemSaveData getUpgradingItem() {
        return upgradedItem;
    }

    public void setUpgradingItem(ItemSaveData upgradedItem) {
        this.upgradedItem = upgradedItem;
    }

    /**
     * Changes made directly through the returned map do not update the per-rarity totals.
     */
    public ObjectIntMap<ItemSaveData> getSelections() {
        return componentSelections;
    }

    @Override
    public void reset() {
        upgradedItem = null;
        componentSelections.clear();
        rarityAmounts.clear();
    }

    public int getSelectedAmountForRarity(PeacefulRarity rarity) {
        return rarityAmounts.get(rarity, 0);
    }

    public int getItemSelectionAmount(ItemSaveData itemSaveData) {
        return componentSelections.get(itemSaveData, 0);
    }

    /**
     * Replaces the item's amount, then adjusts the running total for the item's rarity by the
     * change in amount.
     */
    public void putSelection(ItemSaveData itemSaveData, int amountToSelect) {
        int previousAmount = componentSelections.get(itemSaveData, 0);
        componentSelections.put(itemSaveData, amountToSelect);

        PeacefulRarity rarity = itemSaveData.getRarity();
        // Example: an item previously at 2 set to 5 adds 3 to its rarity total, and setting it to
        // 0 subtracts 2.
        rarityAmounts.getAndIncrement(rarity, 0, amountToSelect - previousAmount);
    }

    public void clearEntriesForRarity(PeacefulRarity rarity) {
        ObjectIntMap.Entries<ItemSaveData> iterator = componentSelections.iterator();
        while (iterator.hasNext()) {
            ObjectIntMap.Entry<ItemSaveData> data = iterator.next();
            if(data.key.getRarity() == rarity) {
                iterator.remove();
            }
        }
        // Every entry of this rarity has been removed, so its total is set to zero outright
        // instead of being reduced.
        rarityAmounts.put(rarity, 0);
    }
}
