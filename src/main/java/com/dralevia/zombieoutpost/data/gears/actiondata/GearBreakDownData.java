/*
 * Computes which rarity tokens are returned when an item is broken down by summing the per-rarity
 * amounts of each exotic upgrade step the item's level has passed. setFrom clears previous state,
 * records the item, then fills the token map from the game balance, and reset empties both for
 * pooling.
 */
package com.dralevia.zombieoutpost.data.gears.actiondata;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.logic.PeacefulGearBalance;

public class GearBreakDownData implements Pool.Poolable {
    private ItemSaveData breakDownItem;
    private ObjectIntMap<PeacefulRarity> tokenMap = new ObjectIntMap<>();

    public ItemSaveData getBreakingDownItem() {
        return breakDownItem;
    }

    public void setBreakingDownItem(ItemSaveData breakDownItem) {
        this.breakDownItem = breakDownItem;
    }

    public ObjectIntMap<PeacefulRarity> getReturnTokens() {
        return tokenMap;
    }

    @Override
    public void reset() {
        breakDownItem = null;
        tokenMap.clear();
    }

    public void setFrom(ItemSaveData item) {
        reset();
        setBreakingDownItem(item);

        PeacefulGearBalance pgb = GameData.get().getPcb();
        // The loop below truncates the float level, and steps beyond the balance table are
        // ignored. Example: level 2.7 with step amounts [3,1] and [0,2] gives rarity 0 → 3 and
        // rarity 1 → 3.
        Array<PeacefulGearBalance.GearUpgradeAmounts> upgradeAmounts = pgb.getExoticGearUpgradeAmounts();

        // for each upgrade, loop through the items data and add it to the map
        for (int i = 0; i < Math.min((int) item.getLevel(), upgradeAmounts.size); i++) {
            PeacefulGearBalance.GearUpgradeAmounts amounts = upgradeAmounts.get(i);

            IntArray iterations = amounts.getAmounts();
            for (int j = 0; j < iterations.size; j++) {
                // Each position in a step's amount list is treated as a rarity number.
                PeacefulRarity rarity = PeacefulRarity.fromNumber(j);
                int amount = iterations.get(j);
                tokenMap.getAndIncrement(rarity, 0, amount);
            }
        }
    }
}
