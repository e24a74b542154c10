/*
 * Builds a randomly rolled mission item from the player's saved mission progress. Item level and
 * stat budget come from the saved level, shovel level and drop count. Each flat stat gets its
 * balanced value plus an integer jitter, and each percent stat starts at zero. Then up to three
 * random rolls each overwrite one percent stat with a bonus.
 */
package com.dralevia.zombieoutpost.data.missions;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.SaveData;

import h7.GenerativeMissionItem;
import h7.ItemStat;
import h7.MissionItem;

import z7.ItemBalance;
import z7.Rarity;

public class GenerativeMissionItemData extends MissionItemData {
    public GenerativeMissionItemData(XmlReader.Element element) {
        super(element);
    }

    @Override
    public MissionItem instantiate() {
        GenerativeMissionItem newItem = new GenerativeMissionItem();
        newItem.setName(name);

        MissionsSaveData missionsData = API.get(SaveData.class).get().getMissionsData();

        // The item level drives the rarity, the number of percent buffs, and every stat value
        // below.
        int itemLevel = ItemBalance.calculateItemLevel(missionsData.getLevel(), missionsData.getShovelLevel());
        int budget = ItemBalance.calculateStatBudget(missionsData.getLevel(), missionsData.getDropCount(), itemLevel);

        newItem.setPower(budget);
        newItem.setRarity(Rarity.fromLevel(itemLevel));

        ItemStat[] values = ItemStat.values();


        // This caps the buffs at three. For example, item level 5 gives 3 rolls and level 2 gives
        // 2.
        int buffs = (itemLevel > 3 ? 3 : itemLevel);

        Array<ItemStat> percentStats = new Array<>();

        for (ItemStat value : values) {
            float v = ItemBalance.calculateStatValue(value, itemLevel, budget);

            // Percent stats keep 0 here. They only become non-zero if the buff loop below picks
            // them.
            float actual = 0;
            if(value.isPercent()) {
                percentStats.add(value);
            } else {
                // MathUtils.random(int, int) includes both ends, so the flat stat moves by a whole
                // number from -4 to +4.
                actual = v + MathUtils.random(-4, 4);
            }

            // this can lower base stats - should it?
            newItem.getStats().put(value, actual);
        }

        if (itemLevel > 0) {
            while (buffs > 0) {
                // The list is shuffled before every roll, so the same percent stat can be chosen
                // more than once. A later pick replaces the earlier bonus.
                percentStats.shuffle();
                ItemStat stat = percentStats.first();

                float v = ItemBalance.calculateStatValue(stat, itemLevel, budget);
                float perc = (MathUtils.random(1f, 2.5f));
                // The random factor is a percentage in [1, 2.5). For example, v = 40 and perc = 2
                // give a stat of 0.8.
                float bonus = v * perc / 100f;
                newItem.getStats().put(stat, bonus);
                buffs --;
            }
        }


        return newItem;
    }

    @Override
    protected String getIconPath(String iconName) {
        return "ui-mission-item-" + iconName;
    }
}
