/*
 * Reworks the save for a new game version, working mostly on the PlayerData held by SaveData
 * rather than on the argument. execute first recreates three refund tallies and then runs its
 * steps in order. Mason is removed from the main game's workers, three slot items are renamed for
 * players at global level 3, and equipped gear and old tactical inventory are read from the raw
 * save JSON and turned into chest and voucher refunds. Finally, basicReward chests are folded into
 * basic. The steps share the refund maps and add their results to them.
 */
package com.dralevia.zombieoutpost.data.migrators;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.logic.data.ADataMigrator;
import com.dralevia.engine.logic.data.APlayerData;
import com.dralevia.zombieoutpost.data.ChestData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.PlayerLevelData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.SlotState;
import com.dralevia.zombieoutpost.data.WorkerUnlockState;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;

import java.util.Iterator;

public class MigratorV9 extends ADataMigrator {


    /**
     * Refund tallies keyed by mission currency, main currency or chest. Each execute call replaces
     * them with empty maps.
     */
    private ObjectIntMap<CustomCurrency> missionCurrencyRefundMap;
    private ObjectIntMap<Currency> mainCurrencyRefundMap;
    private ObjectIntMap<ChestData> chestRefundMap;

    private final int AUTO_LOOT_UNLOCK_GLOBAL_LEVEL = 7;
    private final int GEAR_FORGING_UNLOCK_GLOBAL_LEVEL = 19;

    @Override
    public void execute(APlayerData playerData, String jsonText) {
        PlayerData data = API.get(SaveData.class).get();

        // These maps must exist before the steps below, which call getAndIncrement on them.
        missionCurrencyRefundMap = new ObjectIntMap<>();
        mainCurrencyRefundMap = new ObjectIntMap<>();
        chestRefundMap = new ObjectIntMap<>();

        migrateMainCharacterMechanic(data);
        migrateLevelSlotChanges(data);

        migratePets(data);
        migrateFeatureUnlocks(data);
        migrateTacticals(jsonText);
        migratePeacefulGearItems(jsonText, data);
        migrateChests(data);
    }

    private void migrateMainCharacterMechanic(PlayerData playerData) {
        WorkerUnlockState workerStateMap = playerData.getMainGameLevelData().getWorkerStateMap();

        Array<String> workingCharacters = workerStateMap.getWorkingCharacters();
        Array<String> unlockedCharacters = workerStateMap.getUnlockedCharacters();

        // Removes mason from both the working and the unlocked character lists of the main game
        // level and leaves all other characters in place.
        if(workingCharacters.contains("mason", false)) {
            workingCharacters.removeValue("mason", false);
        }

        if(unlockedCharacters.contains("mason", false)) {
            unlockedCharacters.removeValue("mason", false);
        }


        // TODO deal with service requirements, like if mason is doing a service
    }

    private void migrateLevelSlotChanges(PlayerData playerData) {
        // Runs only when global level is exactly 3; at any other level the old slot ids stay.
        if(playerData.globalLevel == 3) {
            ObjectMap<String, String> renames = new ObjectMap<>();
            renames.put("toilet-paper", "molotov-cocktail");
            renames.put("soda","fire-starter");
            renames.put("canned-food","oil");

            PlayerLevelData mainGameLevelData = playerData.getMainGameLevelData();

            ObjectIntMap<String> slotLevels = mainGameLevelData.getSlotLevels().get();
            // Each old id found in slot levels is re-keyed to its new id with the same level, so
            // soda at level 5 becomes fire-starter at level 5.
            for(ObjectMap.Entry<String, String> entry: renames) {
                String itemId = entry.key;

                if(slotLevels.containsKey(itemId)) {
                    int level = slotLevels.get(itemId, 0);

                    slotLevels.remove(itemId, 0);

                    slotLevels.put(renames.get(itemId), level);
                }

            }

            ObjectMap<String, SlotState> slotStateMap = mainGameLevelData.getSlotStateMap();

            // Slot states are re-keyed the same way, and the stored SlotState carries across
            // unchanged.
            for (ObjectMap.Entry<String, String> entry: renames) {
                String itemId = entry.key;
                SlotState value = slotStateMap.get(itemId);

                // do the rename

                if(slotStateMap.containsKey(itemId)) {
                    slotStateMap.remove(itemId);

                    slotStateMap.put(renames.get(itemId), value);
                }
            }

        }
    }

    private void migrateChests(PlayerData playerData) {
        ObjectIntMap<String> chests = playerData.getChests();

        // Any basicReward count is removed and added on top of the existing basic count. A zero
        // count is removed and nothing is added.
        int basicRewards = 0;

        if(chests.containsKey("basicReward")) {
            basicRewards = chests.get("basicReward", 0);

            chests.remove("basicReward", 0);
        }

        if(basicRewards > 0) {
            chests.getAndIncrement("basic", 0, basicRewards);
        }

    }

    private void migratePeacefulGearItems(String jsonText, PlayerData playerData) {
        JsonReader jsonReader = new JsonReader();

        JsonValue root = jsonReader.parse(jsonText);

        // If the text parses to nothing, the step stops and gives no gear refund.
        if(root == null) return;

        JsonValue equippedItemsBlock = root.get("equippedGearItems");
        // {i:"item-id", l:"Level", p:"Power"}

        IntArray costs = new IntArray();


        if(equippedItemsBlock != null) {

            Iterator<JsonValue> iterator = equippedItemsBlock.iterator();
            while (iterator.hasNext()) {
                JsonValue next = iterator.next();

                // p, l and i are read with no defaults, so every equipped entry is expected to
                // carry all three.
                int power = next.getInt("p");
                int level = next.getInt("l");


                String itemId = next.getString("i");

                costs.add(getGearItemCost(itemId, power, level));

            }
        }

        // leave top 5 only
        costs.sort();
        // After the ascending sort, only the five largest costs are summed. With seven costs,
        // start is 2 and indices 2 through 6 are added; with three costs, start is 0 and all of
        // them are added.
        int start = Math.max(costs.size-5, 0);

        int totalCost = 0;
        for (; start < costs.size; start++) {
            totalCost += costs.get(start);
        }

        // Both counts come from the same total, so a total of 2100 gives 2 legendary and 6 basic
        // chests, and a total under 350 gives none.
        int legendaryChestsToGive = totalCost / 1000;
        int basicChestsToGive = totalCost / 350;

        ChestData legendary = GameData.get().getChestMap().get("legendary");
        ChestData basic = GameData.get().getChestMap().get("basic");

        if(legendaryChestsToGive > 0) {
            chestRefundMap.getAndIncrement(legendary,0, legendaryChestsToGive);
        }
        if(basicChestsToGive > 0) {
            chestRefundMap.getAndIncrement(basic ,0, basicChestsToGive);
        }

    }

    /**
     * Cost is the stored power plus the item weight for every level from 0 through level
     * inclusive, taken at 90 percent and floored. An id missing from the item map is weighted as
     * COMMON. For example, power 100 with weights summing to 50 gives floor(150 * 0.9) = 135.
     */
    private int getGearItemCost(String itemId, int maxPower, int level) {
        PeacefulGearItemData item = GameData.get().getItemMap().get(itemId);

        PeacefulRarity rarity = item == null ? PeacefulRarity.COMMON : item.getRarity();

        int currentLevel = level;

        for (int i = 0; i <= currentLevel; i++) {
            maxPower += (int) GameData.get().getPcb().getItemWeight(rarity, i);
        }

        return MathUtils.floor(maxPower * 0.9f);
    }

    private void migrateFeatureUnlocks(PlayerData playerData) {
    }

    private void migratePets(PlayerData playerData) {
    }

    /**
     * Converts the old mission inventory into a tactical voucher refund and adds the voucher
     * amount the bank already holds.
     */
    private void migrateTacticals(String jsonText) {

        API.get(SaveData.class).get().getMissionsData().getBank();
        JsonReader jsonReader = new JsonReader();

        JsonValue root = jsonReader.parse(jsonText);

        JsonValue missionsData = root.get("missionsData");
        int tacticalShardsFound = 0;
        if(missionsData != null) {
            JsonValue missionGlobalPlayerData = missionsData.get("missionGlobalPlayerData");
            if(missionGlobalPlayerData != null) {
                JsonValue inventory = missionGlobalPlayerData.get("inventory");

                if (inventory != null) {


                    // Bonus quantity per ascension count, indexed 0 to 3. Counts above 3 are
                    // clamped to 3 on the next lines.
                    int[] levelIncreases = { 0, 8, 14, 20 };

                    Iterator<JsonValue> iterator = inventory.iterator();

                    while (iterator.hasNext()) {
                        JsonValue next = iterator.next();

                        int ascensionCount = next.getInt("ascensionCount");

                        ascensionCount = Math.min(ascensionCount, 3);
                        // Each entry is worth 60 per unit of its quantity plus its ascension
                        // bonus, so quantity 2 at ascension 1 gives (2 + 8) * 60 = 600.
                        tacticalShardsFound += (next.getInt("quantity") + levelIncreases[ascensionCount]) * 60;
                    }

                }
            }
        }



        // The current TACTICAL_VOUCHER balance is added to the total, so even with no inventory a
        // positive balance is recorded as a refund.
        tacticalShardsFound += CustomCurrencyBank.getAmount(CustomCurrency.TACTICAL_VOUCHER);

        if(tacticalShardsFound > 0) {
            missionCurrencyRefundMap.getAndIncrement(CustomCurrency.TACTICAL_VOUCHER, 0, tacticalShardsFound);
        }
    }
}
