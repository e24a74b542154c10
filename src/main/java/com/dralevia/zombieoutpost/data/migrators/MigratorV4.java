/*
 * Upgrades a save from the previous format by parsing the raw save JSON into a tree and applying
 * several steps to the player data. execute parses the text once and passes the same tree to each
 * step. In order, it installs a fresh mission profile, zeroes the offline earnings buffer, credits
 * the old talons and loots counters to mission currencies, and then turns each old gear item into
 * chest refunds. The playerData argument must be a PlayerData, because execute casts it.
 */
package com.dralevia.zombieoutpost.data.migrators;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.logic.data.ADataMigrator;
import com.dralevia.engine.logic.data.APlayerData;
import com.dralevia.zombieoutpost.data.MissionGlobalPlayerData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.MissionsCurrencyManager;

import java.util.Iterator;
import java.util.Locale;

public class MigratorV4 extends ADataMigrator {
    @Override
    public void execute(APlayerData playerData, String jsonText) {
        JsonReader reader = new JsonReader();
        JsonValue old = reader.parse(jsonText);

        Json json = new Json();

        // As a side effect this also removes the TACTICAL entry from equippedItems in the parsed
        // tree before the later steps read it.
        MissionGlobalPlayerData newMissionData = parseOldDataIntoNew(json, old);

        ((PlayerData)playerData).getMissionsData().setMissionGlobalPlayerData(newMissionData);


        // set buffer
        ((PlayerData)playerData).setLteOfflineEarningsBuffer(BigNumber.make(0));

        // Both currency steps go through the MissionsCurrencyManager obtained from API, not
        // through playerData, and each adds nothing when its key is absent.
        moveTalonsToMissionCurrency(old);
        moveLootsToMissionCurrency(old);

        theBigBadItemMigrationOf2023(old, playerData);
    }

    /**
     * Grants chests for each entry in the old items block, turning the item's level into a count
     * of chests of its rarity. Items missing from the current item map, even after a rename, give
     * nothing.
     */
    private void theBigBadItemMigrationOf2023(JsonValue old, APlayerData playerData) {
        // This migration should make sure, if the items from the previous update have changed, that existing players will still get valid chest refunds


        // old ItemId -> new ItemID
        ObjectMap<String, String> renames = new ObjectMap<>();
        renames.put("hiking-shoe", "rugged-rider");
        renames.put("red-backpack", "silent-sprinter");
        renames.put("snapped-crossbow", "urban-escape");
        renames.put("torn-backpack", "smog-survivor");
        renames.put("rusty-knife", "rusty-fork");
        renames.put("gas-mask", "sturdy-flipper");
        renames.put("dented-helmet", "survival-cookbook");
        renames.put("splintered-baseball-bat", "rusty-flask");

        // Refunds are added on top of the counts the player already holds, keyed by chest id.
        ObjectIntMap<String> chests = ((PlayerData)playerData).getChests();


        final JsonValue itemsField = old.get("items");
        if(itemsField != null) {
            ObjectIntMap<PeacefulRarity> chestsGiven = new ObjectIntMap<>();
            Iterator<JsonValue> iterator = itemsField.iterator();

            while (iterator.hasNext()) {
                JsonValue next = iterator.next();

                // Each child of items is keyed by its item id, and its level is read from l, with
                // 0 used when l is missing.
                String itemId = next.name;

                int itemLevel = next.getInt("l", 0);

                ObjectMap<String, PeacefulGearItemData> itemMap = GameData.get().getItemMap();

                // An unknown id is tried once through renames. If no rename exists, or the renamed
                // id is also unknown, the item is skipped.
                if (!itemMap.containsKey(itemId)) {
                    // check if the item was renamed
                    if(renames.containsKey(itemId)) {
                        itemId = renames.get(itemId);

                        // recheck if the new name actually exists
                        if(!itemMap.containsKey(itemId)) {
                            continue;
                        }
                    } else {
                        continue;
                    }
                }


                PeacefulGearItemData itemData = itemMap.get(itemId);

                PeacefulRarity rarity = itemData.getRarity();
                itemLevel++; // add one because they start from zero to max

                // Stored levels start at zero, so level l gives ceil((l+1)/3) chests: l=0 gives 1,
                // l=2 gives 1, and l=4 gives ceil(5/3)=2. Counts are summed per rarity before
                // being applied.
                chestsGiven.getAndIncrement(rarity, 0, MathUtils.ceil(itemLevel / 3f));
            }

            for (ObjectIntMap.Entry<PeacefulRarity> rarityEntry : chestsGiven) {
                PeacefulRarity rarity = rarityEntry.key;
                // Chest ids are the lower-cased rarity name, except that COMMON maps to the basic
                // chest.
                String chestId = rarity.name().toLowerCase(Locale.ENGLISH);
                if(rarity == PeacefulRarity.COMMON)chestId = "basic";
                chests.getAndIncrement(chestId, 0, rarityEntry.value);
            }
        }
    }

    /**
     * Returns a new profile whose only set value is the mason character. It also removes TACTICAL
     * from the old tree's equippedItems, and it reads missionsData without a null check.
     */
    public MissionGlobalPlayerData parseOldDataIntoNew(Json json, JsonValue old) {
        MissionGlobalPlayerData missionGlobalPlayerData = new MissionGlobalPlayerData();

        missionGlobalPlayerData.setCharacter("mason");

        JsonValue missions = old.get("missionsData");

        if(missions.has("equippedItems")) {
            JsonValue equippedItems = missions.get("equippedItems");

            if(equippedItems.has("TACTICAL")) {
                equippedItems.remove("TACTICAL");
            }
        }



        return missionGlobalPlayerData;
    }

    /**
     * Credits the old talons count as TACTICAL_VOUCHER, with migratorV4 passed as the source tag.
     */
    public void moveTalonsToMissionCurrency(JsonValue old) {
        MissionsCurrencyManager missionsCurrencyManager = API.get(MissionsCurrencyManager.class);

        JsonValue missions = old.get("missionsData");

        if(missions.has("talons")) {
            int talons = missions.getInt("talons");

            missionsCurrencyManager.addCurrency(CustomCurrency.TACTICAL_VOUCHER, talons, "migratorV4");
        }
    }
    /**
     * Credits the old loots count as LOOT_SHOVEL in the same way.
     */
    public void moveLootsToMissionCurrency(JsonValue old) {
        MissionsCurrencyManager missionsCurrencyManager = API.get(MissionsCurrencyManager.class);

        JsonValue missions = old.get("missionsData");

        if(missions.has("loots")) {
            int loots = missions.getInt("loots");

            missionsCurrencyManager.addCurrency(CustomCurrency.LOOT_SHOVEL, loots, "migratorV4");
        }
    }

}
