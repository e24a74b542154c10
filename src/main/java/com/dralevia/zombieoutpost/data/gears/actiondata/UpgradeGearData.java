/*
 * Holds an upgrade selection, the base item and how many of each component item is chosen, and
 * turns it into totals. Both weight methods scale non-exotic components by a multiplier that is 1
 * unless the base item is exotic. For an exotic base item the multiplier comes from the
 * TradeGearManager service. Exotic components always count at full weight.
 */
package com.dralevia.zombieoutpost.data.gears.actiondata;

import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.logic.gear.TradeGearManager;

public class UpgradeGearData implements Pool.Poolable {
    private ItemSaveData baseItem;
    /**
     * Keys are component items and values are the selected count of each.
     */
    private final ObjectIntMap<ItemSaveData> componentItems = new ObjectIntMap<>();

    public ItemSaveData getItemToUpgrade() {
        return baseItem;
    }

    public void setItemToUpgrade(ItemSaveData baseItem) {
        this.baseItem = baseItem;
    }

    public ObjectIntMap<ItemSaveData> getSelectedItems() {
        return componentItems;
    }

    @Override
    public void reset() {
        baseItem = null;
        componentItems.clear();
    }

    /**
     * Sums the selected counts across all component items and returns 0 when nothing is selected.
     */
    public int getTotalSelectedAmount() {
        ObjectIntMap.Values iterator = componentItems.values();

        int amount = 0;
        while (iterator.hasNext()) {
            amount += iterator.next();
        }

        return amount;
    }

    public float calculateAddedWeight() {
        float debuffMultiplier = getDebuffMultiplier();

        // get the added weight of the selected items
        ObjectIntMap.Entries<ItemSaveData> iterator = componentItems.iterator();

        float addedWeight = 0;
        while (iterator.hasNext()) {
            ObjectIntMap.Entry<ItemSaveData> entry = iterator.next();
            ItemSaveData item = entry.key;
            int amount = entry.value;

            float weight;
            // Example: a non-exotic component of weight 10 selected 3 times with a multiplier of
            // 0.5 adds 15, while an exotic one of the same weight adds 30.
            if(item.getRarity() == PeacefulRarity.EXOTIC) {
                weight = item.getWeight();
            } else {
                 weight = item.getWeight() * debuffMultiplier;
            }
            addedWeight += weight * amount;
        }
        return addedWeight;
    }

    private float getDebuffMultiplier() {
        float debuffMultiplier = 1f;
        // A null base item keeps the multiplier at 1.
        if(baseItem != null && baseItem.getRarity() == PeacefulRarity.EXOTIC) {
            // we have an exotic debuff
            debuffMultiplier = API.get(TradeGearManager.class).getExoticUpgradeDebuffMul();
        }
        return debuffMultiplier;
    }

    /**
     * Computes the same weighted sum as calculateAddedWeight.
     */
    public float getAccumulatedPoints() {
        float debuffMultiplier = getDebuffMultiplier();

        // get the added weight of the selected items
        ObjectIntMap.Entries<ItemSaveData> iterator = componentItems.iterator();

        float addedWeight = 0;
        while (iterator.hasNext()) {
            ObjectIntMap.Entry<ItemSaveData> entry = iterator.next();
            ItemSaveData item = entry.key;
            int amount = entry.value;

            float weight;
            if(item.getRarity() == PeacefulRarity.EXOTIC) {
                weight = item.getWeight();
            } else {
                weight = item.getWeight() * debuffMultiplier;
            }
            addedWeight += weight * amount;
        }
        return addedWeight;
    }
}
