/*
 * Upgrades a save by re-reading its raw JSON string rather than the data argument. Inventory items
 * under main are copied into the peaceful gear save data. A positive pending subscription reward
 * count is written against each reward index of the bunker club repeat payload. Each helper parses
 * the JSON itself and writes into the live SaveData fetched from API. The pet step has an empty
 * body.
 */
package com.dralevia.zombieoutpost.data.migrators;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.data.ADataMigrator;
import com.dralevia.engine.logic.data.APlayerData;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.gears.save.PeacefulGearSaveData;

public class MigratorV11 extends ADataMigrator {
    @Override
    public void execute(APlayerData data, String saveJson) {
        migratePeacefulGear(saveJson);
        migrateSubscription(saveJson);
        migratePets();
    }

    private void migrateSubscription(String saveJson) {

        JsonReader jsonReader = new JsonReader();
        JsonValue save = jsonReader.parse(saveJson);
        JsonValue rootFirst = save.get("subscriptionSaveData");
        if (rootFirst != null && !rootFirst.isEmpty()) {
            // A missing key reads as 0, and like any count of 0 or less it leaves the reward map
            // untouched.
            int rewardsToClaim = rootFirst.getInt("rewardsToClaim", 0);
            if (rewardsToClaim <= 0) {
                return;
            }

            IntIntMap rewardsMap = API.<SaveData>get(SaveData.class).get().getSubscriptionSaveData().getRewardAccumulationMap();

            Array<?> rewards = GameData.get().getBunkerClubData().getRepeatPayload().getRewards();
            // One put per reward index, from 0 to rewards.size - 1, each with the same
            // rewardsToClaim value; three rewards and a count of 2 give puts for keys 0, 1 and 2,
            // each with 2.
            for (int i = 0; i < rewards.size; i++) {
                rewardsMap.put(i, rewardsToClaim, 0);
            }
        }
    }

    /**
     * Returns early when the JSON parses to null or an empty value. Otherwise each entry of
     * main.inventoryItems is turned into an ItemSaveData and added to peaceful gear by identifier
     * and level.
     */
    private void migratePeacefulGear(String saveJson) {
        JsonReader jsonReader = new JsonReader();
        JsonValue save = jsonReader.parse(saveJson);
        if (save == null || save.isEmpty()) {
            return;
        }

        JsonValue rootFirst = save.get("main");
        if (rootFirst != null && !rootFirst.isEmpty()) {
            JsonValue inventoryItems = rootFirst.get("inventoryItems");
            if (inventoryItems != null && !inventoryItems.isEmpty()) {
                Json json = new Json();
                PeacefulGearSaveData peacefulGearSaveData = API.<SaveData>get(SaveData.class).get().getPeacefulGearSaveData();
                for (JsonValue inventoryItem : inventoryItems) {
                    // The try wraps a single item, so an entry that fails to deserialise or add is
                    // skipped and the loop goes on; entries with no identifier are skipped as
                    // well.
                    try {
                        ItemSaveData item = json.readValue(ItemSaveData.class, inventoryItem);
                        if (item != null && item.getIdentifier() != null) {
                            // move the item into the peaceful gear save data
                            peacefulGearSaveData.addItem(item.getIdentifier(), item.getLevel());
                        }
                    } catch (Exception e) {
                        // keep silent
                    }
                }
            }
        }
    }

    private void migratePets() {

    }
}
