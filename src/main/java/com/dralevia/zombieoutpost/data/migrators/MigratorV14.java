/*
 * Re-reads the inventory items from the raw save JSON under main.inventoryItems and adds each one
 * to the live peaceful gear save data, flooring the level of exotic items first. The method
 * follows the same parse, null and empty checks and per-item try as the earlier inventory
 * migration, but also looks at each item's rarity. Items that fail to deserialise or lack an
 * identifier are skipped without stopping the loop.
 */
package com.dralevia.zombieoutpost.data.migrators;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.data.ADataMigrator;
import com.dralevia.engine.logic.data.APlayerData;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.gears.save.PeacefulGearSaveData;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;

public class MigratorV14 extends ADataMigrator {
    @Override
    public void execute(APlayerData data, String saveJson) {
        migrateInventoryItems(saveJson);
    }

    private void migrateInventoryItems(String saveJson) {

        JsonReader jsonReader = new JsonReader();
        JsonValue save = jsonReader.parse(saveJson);
        // A null or empty parse result means there is nothing to migrate, so gear data is left
        // untouched.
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
                    try {
                        // Json.readValue maps the entry's fields onto a new ItemSaveData; any
                        // exception here is caught below and drops only this item.
                        ItemSaveData item = json.readValue(ItemSaveData.class, inventoryItem);
                        if (item != null && item.getIdentifier() != null) {
                            float level = item.getLevel();

                            // exotic items keep only the whole part of their level
                            if (item.getRarity() == PeacefulRarity.EXOTIC) {
                                // MathUtils.floor rounds toward negative infinity and returns an
                                // int, so an exotic level of 3.7 becomes 3.0. A non-exotic item at
                                // 3.7 keeps 3.7.
                                level = MathUtils.floor(level);
                            }

                            peacefulGearSaveData.addItem(item.getIdentifier(), level);
                        }
                    } catch (Exception e) {
                        // keep silent
                    }
                }
            }
        }
    }
}
