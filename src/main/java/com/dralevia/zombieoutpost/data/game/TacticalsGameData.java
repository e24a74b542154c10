/*
 * Holds the tactical item catalogue and its tuning numbers, loaded from two JSON values. load
 * rebuilds the id map and the per-rarity item lists, then readConfig fills draw costs, chest odds,
 * slot unlocks, enhance tables, ad-draw levels and chain offers. readConfig applies only the
 * sections present, so a missing section keeps whatever the fields already held. Lookup helpers
 * clamp indexes into the loaded arrays or fall back to a default item id, and the getters return
 * the stored arrays and maps themselves.
 */
package com.dralevia.zombieoutpost.data.game;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.missions.TacticalItemData;
import com.dralevia.zombieoutpost.data.offer.ChainOfferData;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;
import com.dralevia.zombieoutpost.data.rarity.SpecialDropTreatmentLevelConfig;

public class TacticalsGameData {

    private final ObjectMap<String, TacticalItemData> itemMap = new ObjectMap<>();
    private final ObjectMap<DrawRarity, Array<TacticalItemData>> rarityMap = new ObjectMap<>();
    /**
     * Starts from SpecialDropTreatmentLevelConfig's default table until a chest section in
     * readConfig replaces it.
     */
    private DrawRarity[] specialMinRarityByLevel = SpecialDropTreatmentLevelConfig.copyDefaultMinRarityByLevel();
    private Array<ChainOfferData> chainOffers = new Array<>();
    private int maxEquip;
    private int maxLoadouts;
    private int maxLevel;
    private int convertAmount;
    private Cost<ICurrency> baseDrawCost;
    private int baseDrawAmount;
    private Cost<ICurrency> specialDrawCost;
    private int specialDrawAmount;
    private Cost<ICurrency> rwDrawCost;
    private int guaranteedRarity;
    private int guaranteedRarityDrawCount;
    private float[][] probabilityMatrix;
    private int[] slotUnlocks;
    private int[] chestLevels;
    private int[] enhanceLevelMilestones;
    private int[] enhanceCosts;
    private float[] ownedBoostPerRarity;
    private int adDrawBaseAmount;
    private int[] adDrawLevelReqs;
    private int maxAdDrawLevel;
    private int minDrawMultipleTicketCount;

    public ObjectMap<String, TacticalItemData> getItemMap() {
        return itemMap;
    }

    public ObjectMap<DrawRarity, Array<TacticalItemData>> getRarityMap() {
        return rarityMap;
    }

    public int getMaxEquip() {
        return maxEquip;
    }

    public int getMaxLoadouts() {
        return maxLoadouts;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public int getConvertAmount() {
        return convertAmount;
    }

    public int getBaseDrawAmount() {
        return baseDrawAmount;
    }

    public Cost<ICurrency> getBaseDrawCost() {
        return baseDrawCost;
    }

    public int getSpecialDrawAmount() {
        return specialDrawAmount;
    }

    public Cost<ICurrency> getSpecialDrawCost() {
        return specialDrawCost;
    }

    public int[] getSlotUnlocks() {
        return slotUnlocks;
    }

    public Cost<ICurrency> getRwDrawCost() {
        return rwDrawCost;
    }

    public int getGuaranteedRarityDrawCount() {
        return guaranteedRarityDrawCount;
    }

    public int getGuaranteedRarity() {
        return guaranteedRarity;
    }

    public float[][] getProbabilityMatrix() {
        return probabilityMatrix;
    }

    public int[] getChestLevels() {
        return chestLevels;
    }

    /** Minimum rarity for special chest draws, indexed by chest level. */
    public DrawRarity[] getSpecialMinRarityByLevel() {
        return specialMinRarityByLevel;
    }

    public int[] getEnhanceLevelMilestones() {
        return enhanceLevelMilestones;
    }

    public int[] getEnhanceCosts() {
        return enhanceCosts;
    }

    public float[] getOwnedBoostPerRarity() {
        return ownedBoostPerRarity;
    }

    public int getMaxAdDrawLevel() {
        return maxAdDrawLevel;
    }

    public int[] getAdDrawLevelReqs() {
        return adDrawLevelReqs;
    }

    public int getAdDrawBaseAmount() {
        return adDrawBaseAmount;
    }

    public Array<ChainOfferData> getChainOffers() {
        return chainOffers;
    }

    public int getMinDrawMultipleTicketCount() {
        return minDrawMultipleTicketCount;
    }

    public void load(JsonValue itemsJson, JsonValue configJson) {
        itemMap.clear();
        rarityMap.clear();
        // Pre-creates an empty list for every rarity number from 0 to CACHE.length - 1, so
        // getRarityMap yields a list even for a rarity that has no items.
        for (int i = 0; i < DrawRarity.CACHE.length; i++) {
            rarityMap.put(DrawRarity.fromNumber(i), new Array<>());
        }

        // Items are the direct children of itemsJson, each keyed by its id. A later item with the
        // same id replaces the earlier one in itemMap, while every item is appended to the list of
        // its rarity in file order.
        JsonValue child = itemsJson.child;
        while (child != null) {
            TacticalItemData tacticalItemData = new TacticalItemData(child);
            itemMap.put(tacticalItemData.getId(), tacticalItemData);

            int rarityNumber = tacticalItemData.getRarity().getRarityNumber();
            Array<TacticalItemData> tacticalItemDatas = rarityMap.get(DrawRarity.fromNumber(rarityNumber), new Array<>());
            tacticalItemDatas.add(tacticalItemData);
            child = child.next;
        }

        // Config is read after the items; readConfig is also public and can be applied on its own.
        readConfig(configJson);

    }


    /**
     * Unknown ids fall back to the item with the default id, so callers get null only when that
     * default item is itself absent from the items JSON.
     */
    public TacticalItemData getTacticalItemData(String id) {
        TacticalItemData found = itemMap.get(id, null);
        if (found != null) return found;
        //default
        return itemMap.get(getDefaultTacticalName());
    }

    public boolean isValidTactical(String id) {
        return itemMap.containsKey(id);
    }

    /**
     * Fixed id used as the fallback by getTacticalItemData.
     */
    public String getDefaultTacticalName () {
        return "night-vision";
    }

    public void readConfig (JsonValue config) {
        // maxEquip is the number of entries in slotUnlocks, so adding an entry to that JSON array
        // raises maxEquip by one.
        if (config.has("slotUnlocks")) {
            JsonValue child = config.get("slotUnlocks");
            maxEquip = child.size;
            slotUnlocks = MiscUtils.readIntArray(child);
        }

        if (config.has("general")) {
            JsonValue general = config.get("general");
            // maxLoadouts keeps its current value when the key is missing. maxLevel, convertAmount
            // and the draw amounts use getInt without a default and throw when their key is
            // absent.
            maxLoadouts = general.getInt("maxLoadouts", maxLoadouts);
            maxLevel = general.getInt("maxLevel");
            convertAmount = general.getInt("convertAmount");

            JsonValue baseCost = general.get("baseDrawCost");
            baseDrawCost = Cost.make(baseCost);
            baseDrawAmount = general.getInt("baseDrawAmount");

            JsonValue specialDraw = general.get("specialDrawCost");
            specialDrawCost = Cost.make(specialDraw);
            specialDrawAmount = general.getInt("specialDrawAmount");

            JsonValue rwDraw = general.get("rwDrawCost");
            rwDrawCost = Cost.make(rwDraw);

            // Falls back to 3000 when the general section omits the key.
            minDrawMultipleTicketCount = general.getInt("minDrawMultipleTicketCount", 3000);
        }

        if (config.has("stats")) {
            JsonValue stats = config.get("stats");
            // Indexed by rarity number and read through getMainStatBonus.
            if (stats.has("ownedBoostPerRarity")) {
                ownedBoostPerRarity = MiscUtils.readFloatArray(stats.get("ownedBoostPerRarity"));
            }
        }

        if (config.has("adRewards")) {
            JsonValue adRewards = config.get("adRewards");
            maxAdDrawLevel = adRewards.getInt("max");
            adDrawLevelReqs = MiscUtils.readIntArray(adRewards.get("levelReqs"));
            adDrawBaseAmount = adRewards.getInt("adDrawBaseAmount");
        }

        if (config.has("chest")) {
            JsonValue chest = config.get("chest");
            // The guaranteed-rarity fields keep their previous values when their keys are absent,
            // whereas the matrix, chest levels and minimum-rarity table are replaced on each read
            // of a chest section.
            guaranteedRarityDrawCount = chest.getInt("guaranteedRarityDrawCount", guaranteedRarityDrawCount);
            guaranteedRarity = chest.getInt("guaranteedRarity", guaranteedRarity);
            probabilityMatrix = MiscUtils.readFloat2D(chest.get("rarityMatrix"));
            chestLevels = MiscUtils.readIntArray(chest.get("chestLevels"));
            specialMinRarityByLevel = SpecialDropTreatmentLevelConfig.readMinRarityByLevel(
                    chest, "specialMinRarityByLevel", "tactical-config.chest");
        }

        if (config.has("enhance")) {
            JsonValue enhance = config.get("enhance");
            enhanceLevelMilestones = MiscUtils.readIntArray(enhance.get("levels"));
            enhanceCosts = MiscUtils.readIntArray(enhance.get("costs"));
        }

        if  (config.has("chainOffers")) {
            // Offers are cleared only when the chainOffers key exists, so a config without it
            // leaves the earlier list in place; each offer gets the fixed placement
            // "tactical_chain_offer".
            chainOffers.clear();
            JsonValue chainOffersJson = config.get("chainOffers");
            for (JsonValue chainOfferJson = chainOffersJson.child; chainOfferJson != null; chainOfferJson = chainOfferJson.next) {
                ChainOfferData chainOfferData = new ChainOfferData(chainOfferJson);
                chainOfferData.setPlacement("tactical_chain_offer");
                chainOffers.add(chainOfferData);
            }

        }
    }

    /**
     * The requirement is taken from the next index. Level 0 reads adDrawLevelReqs[1]. With four
     * entries, level 2 and above read index 3, and a level of -1 or lower reads index 0.
     */
    public int getAdDrawLevelReq(int level) {
        level++;
        level = MathUtils.clamp(level, 0, adDrawLevelReqs.length - 1);
        return adDrawLevelReqs[level];
    }

    /**
     * The rarity number is clamped into the table, so with four entries a rarity number of 6 uses
     * index 3, the last entry.
     */
    public float getMainStatBonus(DrawRarity rarity) {
        int rarityNumber = MathUtils.clamp(rarity.getRarityNumber(), 0, ownedBoostPerRarity.length - 1);
        return ownedBoostPerRarity[rarityNumber];
    }

    /**
     * Delegates with the current table, whether that is the default or the one read from the chest
     * section.
     */
    public DrawRarity getSpecialMinRarityForLevel(int chestLevel) {
        return SpecialDropTreatmentLevelConfig.getMinRarity(specialMinRarityByLevel, chestLevel);
    }
}
