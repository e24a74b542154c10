/*
 * Runs balance simulations by rolling many random skin tiers or military gear items and turning
 * the rolls into text. Test builds one line per rolled item with its level, rarity number and
 * positive stats, and appends each shovel value's batch to a file on disk.
 */
package com.dralevia.zombieoutpost.logic.missions;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.dralevia.zombieoutpost.data.missions.MilitaryGearItemData;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionBalance;

public class MissionDataTest {


    /**
     * Tallies how often each skin tier comes up across 100 rolls for the given shovel value.
     */
    public static void TestForSkin(int shovel) {

        ObjectIntMap<Object> skings = new ObjectIntMap<>();

        for (int i = 0; i < 100; i++) {
            skings.getAndIncrement(MissionBalance.rollSkinTier(shovel), 0, 1);
        }

        for (ObjectIntMap.Entry<Object> entry : skings) {
        }
    }


    public static void Test(int userLevel) {
        String history = "Piska Player: " + userLevel + "\n";

        MilitaryGearItemData militaryGearItemData = new MilitaryGearItemData();

        // Shovel values 15 through 24 are tried, with 1000 items rolled at each.
        for (int shovel = 15; shovel < 25; shovel++) {
            for (int i = 0; i < 1000; i++) {
                MMilitaryGearItem item = militaryGearItemData.instantiate(userLevel, 100, MissionBalance.rollItemRarity(userLevel, shovel));

                ObjectFloatMap<MStat> activeStats = item.getActiveStats();

                String line = "SHOVEL=" + shovel + ",ITEM_LEVEL=" + item.level + ", R=" + item.getRarity().getNumber() + ",";

                for (ObjectFloatMap.Entry<MStat> mStatEntry : activeStats) {
                    MStat statKey = mStatEntry.key;
                    float stat = mStatEntry.value;
                    if (stat > 0) {
                        if (!mStatEntry.key.isPercentageStat()) {
                            line += statKey + "=" + stat + ",";
                        } else {
                            // Percentage stats are cut to two decimals, for example 0.12345 gives
                            // 1234 / 100 = 12.34%.
                            line += statKey + "=" + ((int) (stat * 10000)) / 100f + "%,";
                        }
                    }
                }

                // Removes only the trailing comma, so an item with no positive stats ends right
                // after its rarity.
                line = line.replaceAll(",$", "");

                history += line + "\n";
            }

            // Writing in append mode after each shovel batch and then emptying history keeps the
            // text small, and the user-level header is written only with the first batch.
            Gdx.files.absolute("/Users/jdoe/Desktop/report.txt").writeString(history, true);
            history = "";
        }

    }
}
