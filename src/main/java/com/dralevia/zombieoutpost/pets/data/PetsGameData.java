/*
 * Keeps the pet definitions and the pet tuning values read from two JSON trees. load rebuilds the
 * name-to-item map and the per-rarity item lists from the pets list, then passes the config tree
 * to readConfig. readConfig fills the remaining fields section by section: statGen, families and
 * ownedBoostMuls must exist, while most other sections are guarded by has(), so a missing section
 * keeps whatever value its fields already had. Getters return the internal maps and arrays
 * themselves, so a caller that edits them changes this state. A few helpers turn level numbers
 * into ad-draw requirements and special minimum rarities, and step a rarity down by one.
 */
package com.dralevia.zombieoutpost.pets.data;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.engine.utils.formula.Formula;
import com.dralevia.zombieoutpost.data.offer.ChainOfferData;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;
import com.dralevia.zombieoutpost.data.rarity.SpecialDropTreatmentLevelConfig;

public class PetsGameData {

    // Static config
    private final ObjectMap<String, PetItemData> itemMap = new ObjectMap<>();
    /**
     * Holds one list per rarity number; load creates every list up front, so adding an item never
     * has to create one.
     */
    private final ObjectMap<DrawRarity, Array<PetItemData>> rarityMap = new ObjectMap<>();
    private final ObjectMap<String, PetFamilyData> familyMap = new ObjectMap<>();
    private Formula statFormula;

    // Config
    private int maxEquip;
    private int maxLoadouts;
    private int maxLevel;
    private int convertAmount;
    private Cost<ICurrency> baseDrawCost;
    private int baseDrawAmount;
    private Cost<ICurrency> rwDrawCost;

    private int[] slotUnlocks;

    private float[][] probabilityMatrix;
    private int[] chestLevels;
    /**
     * Starts as a copy of the default table, so getSpecialMinRarityForLevel works even when the
     * config has no chest section.
     */
    private DrawRarity[] specialMinRarityByLevel = SpecialDropTreatmentLevelConfig.copyDefaultMinRarityByLevel();

    private int[] enhanceLevelMilestones;
    private int[] enhanceCosts;

    private int maxAdDrawLevel;
    private int[] adDrawLevelReqs;
    private int adDrawBaseAmount;

    private String petRunDescription;

    private float[] ownedBoostMuls;

    /**
     * Unlike familyMap, this map is never cleared in readConfig: repeated reads add to it, and an
     * entry with an existing id is replaced.
     */
    private ObjectMap<String, PetSynergyGroup> synergyMap = new ObjectMap<>();

    private Array<ChainOfferData> chainOffers = new Array<>();

    private int realBundleAmount;
    private int decoyBundleAmount;

    private int maxRewindsAmount;

    private int degradePassMax;
    private float decoyMinValue;
    private float decoyMaxValue;

    private int capPerRarity;

    private int maxItemsPerBundle;
    private int vipLock;

    public ObjectMap<String, PetItemData> getItemMap() {
        return itemMap;
    }

    public ObjectMap<DrawRarity, Array<PetItemData>> getRarityMap() {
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

    public int[] getSlotUnlocks() {
        return slotUnlocks;
    }

    public Cost<ICurrency> getRwDrawCost() {
        return rwDrawCost;
    }

    public float[][] getProbabilityMatrix() {
        return probabilityMatrix;
    }

    public int[] getChestLevels() {
        return chestLevels;
    }

    public DrawRarity[] getSpecialMinRarityByLevel() {
        return specialMinRarityByLevel;
    }

    public int[] getEnhanceLevelMilestones() {
        return enhanceLevelMilestones;
    }

    public int[] getEnhanceCosts() {
        return enhanceCosts;
    }

    public int getRealBundleAmount() {
        return realBundleAmount;
    }

    public int getMaxRewindsAmount() {
        return maxRewindsAmount;
    }

    public int getDecoyBundleAmount() {
        return decoyBundleAmount;
    }

    public int getDegradePassMax() {
        return degradePassMax;
    }

    public float getDecoyMinValue() {
        return decoyMinValue;
    }

    public float getDecoyMaxValue() {
        return decoyMaxValue;
    }

    public int getCapPerRarity() {
        return capPerRarity;
    }

    public int getMaxItemsPerBundle() {
        return maxItemsPerBundle;
    }

    public int getVipLock() {
        return vipLock;
    }

    public Formula getStatFormula() {
        return statFormula;
    }

    public float[] getOwnedBoostMuls() {
        return ownedBoostMuls;
    }

    public String getPetRunDescription() {
        return petRunDescription;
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

    public ObjectMap<String, PetSynergyGroup> getSynergyMap() {
        return synergyMap;
    }

    public Array<ChainOfferData> getChainOffers() {
        return chainOffers;
    }

    public void load(JsonValue petsData, JsonValue configRoot) {
        // Both maps are cleared first, so load can run again without keeping stale items.
        itemMap.clear();
        rarityMap.clear();

        // Creates one empty list for each rarity number from 0 to CACHE.length - 1. The lookup
        // below relies on these stored lists, because the default array passed to get there is not
        // put into the map.
        for (int i = 0; i < DrawRarity.CACHE.length; i++) {
            DrawRarity rarity = DrawRarity.fromNumber(i);
            rarityMap.put(rarity, new Array<>());
        }


        for (JsonValue itemVal = petsData.get("pets").child; itemVal != null; itemVal = itemVal.next) {
            PetItemData itemData = new PetItemData(itemVal);
            // Items are keyed by name, so a later item with the same name replaces the earlier one
            // in itemMap while both stay in their rarity lists.
            itemMap.put(itemData.getName(), itemData);

            // The key comes from fromNumber, which matches how the prefill loop built the keys.
            Array<PetItemData> items = rarityMap.get(DrawRarity.fromNumber(itemData.getRarity().getRarityNumber()), new Array<>());
            items.add(itemData);
        }

        // readConfig never touches itemMap or rarityMap, so it can also be called on its own to
        // refresh the tuning values.
        readConfig(configRoot);
    }


    /**
     * Both branches read itemMap with the same key, so the result is the mapped item, or null for
     * an unknown name.
     */
    public PetItemData getItemData(String name) {
        PetItemData itemData = itemMap.get(name, null);
        if (itemData != null) {
            return itemData;
        } else {
            return itemMap.get(name);
        }
    }

    public String getDefaultName() {
        return "abyssoctopus";
    }

    public void readConfig(JsonValue configRoot) {
        // statGen is required, and the formula is rebuilt on every read.
        statFormula = new Formula(configRoot.getString("statGen"));

        familyMap.clear();
        // families must be present. The map is cleared and then refilled, with each family keyed
        // by its id.
        for (JsonValue familyVal = configRoot.get("families").child; familyVal != null; familyVal = familyVal.next) {
            PetFamilyData familyData = new PetFamilyData(familyVal);
            familyMap.put(familyData.getId(), familyData);
        }

        if (configRoot.has("slotUnlocks")) {
            JsonValue slotUnlocksJson = configRoot.get("slotUnlocks");
            // The number of equip slots equals the number of unlock entries; for example, a
            // four-element slotUnlocks gives maxEquip 4.
            maxEquip = slotUnlocksJson.size;
            slotUnlocks = MiscUtils.readIntArray(slotUnlocksJson);
        }

        if (configRoot.has("general")) {
            JsonValue general = configRoot.get("general");
            // falls back to the current value when the config has no maxLoadouts entry
            maxLoadouts = general.getInt("maxLoadouts", maxLoadouts);
            // getInt without a default throws when the key is missing, so these entries must be
            // present whenever general is.
            maxLevel = general.getInt("maxLevel");
            convertAmount = general.getInt("convertAmount");
            baseDrawCost = Cost.make(general.get("baseDrawCost"));
            baseDrawAmount = general.getInt("baseDrawAmount");
            rwDrawCost = Cost.make(general.get("rwDrawCost"));
        }

        // Description
        petRunDescription = configRoot.getString("pet_run_description", null);

        if (configRoot.has("stats")) {
            configRoot.get("stats");
        }

        if (configRoot.has("adRewards")) {
            JsonValue adRewardsRoot = configRoot.get("adRewards");
            // All three adRewards entries are required once the section exists.
            maxAdDrawLevel = adRewardsRoot.getInt("max");
            adDrawLevelReqs = MiscUtils.readIntArray(adRewardsRoot.get("levelReqs"));
            adDrawBaseAmount = adRewardsRoot.getInt("adDrawBaseAmount");
        }

        if (configRoot.has("chest")) {
            JsonValue chest = configRoot.get("chest");
            probabilityMatrix = MiscUtils.readFloat2D(chest.get("rarityMatrix"));
            chestLevels = MiscUtils.readIntArray(chest.get("chestLevels"));
            // The default table is replaced only when a chest section exists.
            specialMinRarityByLevel = SpecialDropTreatmentLevelConfig.readMinRarityByLevel(chest,
                "specialMinRarityByLevel", "pet-config.chest");
        }

        // ownedBoostMuls has no has() guard, so the config must contain it.
        ownedBoostMuls = configRoot.get("ownedBoostMuls").asFloatArray();

        if (configRoot.has("enhance")) {
            JsonValue enhance = configRoot.get("enhance");
            enhanceLevelMilestones = MiscUtils.readIntArray(enhance.get("levels"));
            enhanceCosts = MiscUtils.readIntArray(enhance.get("costs"));
        }

        if (configRoot.has("synergies")) {
            JsonValue synergies = configRoot.get("synergies");

            // Each synergy must carry an id, since getString without a default throws when the key
            // is absent.
            for (JsonValue synergyValue : synergies) {
                PetSynergyGroup synergyGroup = new PetSynergyGroup(synergyValue);
                synergyMap.put(synergyValue.getString("id"), synergyGroup);
            }
        }

        if (configRoot.has("draw")) {
            JsonValue draw = configRoot.get("draw");
            realBundleAmount = draw.getInt("real");
            // The rewind allowance is not read from the draw section; it is set to 0 each time
            // that section is read.
            maxRewindsAmount = 0;
            decoyBundleAmount = draw.getInt("decoy");
            degradePassMax = draw.getInt("degradePassMax");
            decoyMinValue = draw.getFloat("decoyMinValue");
            decoyMaxValue = draw.getFloat("decoyMaxValue");
            capPerRarity = draw.getInt("capPerRarity");
            // maxItemsPerBundle is the only optional draw entry and defaults to 0; the other draw
            // entries must be present.
            maxItemsPerBundle = draw.getInt("maxItemsPerBundle", 0);
            vipLock = draw.getInt("vipLock");
        }

        if (configRoot.has("chainOffers")) {
            // The list is cleared only when the section exists, so a config without chainOffers
            // keeps the earlier offers.
            chainOffers.clear();
            JsonValue offersList = configRoot.get("chainOffers");
            for (JsonValue offset = offersList.child; offset != null; offset = offset.next) {
                ChainOfferData chainOfferData = new ChainOfferData(offset);
                // Every offer loaded here gets the same fixed placement.
                chainOfferData.setPlacement("book_chain_offer");
                chainOffers.add(chainOfferData);
            }
        }
    }

    public PetFamilyData getFamilyData(String familyId) {
        return familyMap.get(familyId);
    }

    public int getAdDrawLevelReq(int level) {
        // Looks up the entry for the next level and clamps the index into range. With five
        // entries, level 2 reads index 3, level 10 reads index 4 and level -3 reads index 0. The
        // table needs at least one entry.
        level = MathUtils.clamp(level + 1, 0, adDrawLevelReqs.length - 1);
        return adDrawLevelReqs[level];
    }

    /**
     * Returns the rarity immediately below {@code origin}.
     *
     * @return the next lower rarity, or {@code null} if {@code origin} is null or already the lowest rarity.
     */
    public DrawRarity getLowerRarity(DrawRarity origin) {
        if (origin == null) return null;
        // Example: rarity number 3 yields fromNumber(2), while number 0 has nothing below it.
        int nextRarity = origin.getRarityNumber();
        if (nextRarity <= 0) return null;
        nextRarity--;
        return DrawRarity.fromNumber(nextRarity);
    }

    /**
     * Minimum rarity that special roll treatments may use at the given level.
     */
    public DrawRarity getSpecialMinRarityForLevel(int level) {
        // Passes this config's table to the shared helper; the table is either the default copy or
        // the one read from the chest section.
        return SpecialDropTreatmentLevelConfig.getMinRarity(specialMinRarityByLevel, level);
    }
}
