/*
 * Holds the books catalogue and the books feature's tuning config. load clears and rebuilds the
 * name index and the per-rarity index from a JSON array of book entries, then calls readConfig.
 * readConfig reads optional sections (slotUnlocks, general, adRewards, chest, enhance,
 * chainOffers) and two required per-rarity arrays. Any section missing from the config keeps the
 * field's earlier value. The lookup helpers clamp their index into the config arrays, so an
 * out-of-range level or rarity uses the nearest end entry.
 */
package com.dralevia.zombieoutpost.data.books;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.offer.ChainOfferData;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;
import com.dralevia.zombieoutpost.data.rarity.SpecialDropTreatmentLevelConfig;

public class BooksGameData {

    /**
     * Keyed by each entry's "id"; with a duplicate id, the later entry replaces the earlier one
     * here.
     */
    private final ObjectMap<String, BookItemData> itemMap = new ObjectMap<>();
    /**
     * Load fills this with one list per rarity number before any books are added.
     */
    private final ObjectMap<DrawRarity, Array<BookItemData>> rarityMap = new ObjectMap<>();

    /**
     * Set from the number of entries in slotUnlocks, not read as its own value.
     */
    private int maxEquip;
    private int maxLevel;

    private int convertAmount;

    private int baseDrawAmount;
    private Cost<ICurrency> baseDrawCost;
    private int specialDrawAmount;
    private Cost<ICurrency> specialDrawCost;
    private int[] slotUnlocks;
    private Cost<ICurrency> rwDrawCost;
    private int minDrawMultipleTicketCount;
    private int maxLoadouts;
    private float[][] probabilityMatrix;
    private int[] chestLevels;
    /**
     * Starts as a copy of the shared defaults and is replaced only when the config has a "chest"
     * section.
     */
    private DrawRarity[] specialMinRarityByLevel = SpecialDropTreatmentLevelConfig.copyDefaultMinRarityByLevel();

    private int[] enhanceLevelMilestones;
    private int[] enhanceCosts;

    private int maxAdDrawLevel;
    private int[] adDrawLevelReqs;
    private int adDrawBaseAmount;

    private float[] profitPerRarity;
    private float[] fertilityPerRarity;
    private Array<ChainOfferData> chainOffers = new Array<>();

    public ObjectMap<String, BookItemData> getItemMap() {
        return itemMap;
    }

    public ObjectMap<DrawRarity, Array<BookItemData>> getRarityMap() {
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
    public int getMinDrawMultipleTicketCount() { return minDrawMultipleTicketCount; }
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
    public int getMaxAdDrawLevel() {
        return maxAdDrawLevel;
    }
    public int[] getAdDrawLevelReqs() {
        return adDrawLevelReqs;
    }
    public int getAdDrawBaseAmount() {
        return adDrawBaseAmount;
    }
    public float[] getProfitPerRarity() {
        return profitPerRarity;
    }
    public float[] getFertilityPerRarity() {
        return fertilityPerRarity;
    }
    public Array<ChainOfferData> getChainOffers() {
        return chainOffers;
    }

    public void load(JsonValue books, JsonValue config) {
        itemMap.clear();
        rarityMap.clear();

        // Creates an empty list for each rarity number up front, so a rarity with no books still
        // maps to an empty Array instead of null.
        for (int i = 0; i < DrawRarity.CACHE.length; i++) {
            rarityMap.put(DrawRarity.fromNumber(i), new Array<>());
        }

        for (JsonValue book = books.child; book != null; book = book.next) {
            final BookItemData bookItemData = new BookItemData(book);
            // A duplicate id overwrites the earlier entry in itemMap, but both objects stay in
            // their rarity list.
            itemMap.put(bookItemData.getName(), bookItemData);

            final int rarity = bookItemData.getRarity().getRarityNumber();
            final Array<BookItemData> bookItemDataArray = rarityMap.get(DrawRarity.fromNumber(rarity), new Array<>());
            bookItemDataArray.add(bookItemData);
        }

        // Config is read after the catalogue so that both indexes are rebuilt before any tuning
        // values change.
        readConfig(config);
    }

    /**
     * An unknown name falls back to the entry stored under getDefaultName(); if no entry has that
     * id either, the result is null.
     */
    public BookItemData getItemData(String name) {
        final BookItemData data = itemMap.get(name, null);
        if (data != null) return data;

        return itemMap.get(getDefaultName());
    }

    public String getDefaultName() {
        return "";
    }

    public void readConfig(JsonValue data) {
        // The number of entries sets maxEquip, so an array of three values gives three equip
        // slots.
        if (data.has("slotUnlocks")) {
            JsonValue slotUnlocks = data.get("slotUnlocks");
            maxEquip = slotUnlocks.size;
            this.slotUnlocks = MiscUtils.readIntArray(slotUnlocks);
        }

        if (data.has("general")) {

            final JsonValue general = data.get("general");
            // maxLoadouts and minDrawMultipleTicketCount have defaults (the current value and
            // 3000). The other general keys use getInt or get with no default and must be present.
            this.maxLoadouts = general.getInt("maxLoadouts", maxLoadouts);
            this.maxLevel = general.getInt("maxLevel");
            this.convertAmount = general.getInt("convertAmount");
            this.baseDrawCost = Cost.make(general.get("baseDrawCost"));
            this.baseDrawAmount = general.getInt("baseDrawAmount");
            this.specialDrawCost = Cost.make(general.get("specialDrawCost"));
            this.specialDrawAmount = general.getInt("specialDrawAmount");
            this.rwDrawCost = Cost.make(general.get("rwDrawCost"));
            this.minDrawMultipleTicketCount = general.getInt("minDrawMultipleTicketCount", 3000);
        }

        if (data.has("adRewards")) {
            final JsonValue adRewards = data.get("adRewards");
            // All three adRewards keys are required once that section exists.
            maxAdDrawLevel = adRewards.getInt("max");
            adDrawLevelReqs = MiscUtils.readIntArray(adRewards.get("levelReqs"));
            adDrawBaseAmount = adRewards.getInt("adDrawBaseAmount");
        }

        if (data.has("chest")) {
            final JsonValue chest = data.get("chest");
            this.probabilityMatrix = MiscUtils.readFloat2D(chest.get("rarityMatrix"));
            this.chestLevels = MiscUtils.readIntArray(chest.get("chestLevels"));
            // The last argument is passed through as a label for the chest section.
            this.specialMinRarityByLevel = SpecialDropTreatmentLevelConfig.readMinRarityByLevel(
                    chest, "specialMinRarityByLevel", "book-config.chest");
        }

        // These two arrays are read even without a has() check, so data.get returning null for a
        // missing key would fail here; both keys must always be in the config.
        this.profitPerRarity = data.get("profitPerRarity").asFloatArray();
        this.fertilityPerRarity = data.get("fertilityPerRarity").asFloatArray();

        if (data.has("enhance")) {
            final JsonValue enhance = data.get("enhance");
            this.enhanceLevelMilestones = MiscUtils.readIntArray(enhance.get("levels"));
            this.enhanceCosts = MiscUtils.readIntArray(enhance.get("costs"));
        }

        if (data.has("chainOffers")) {
            // The old offers are cleared only when the section is present. Each parsed offer is
            // tagged with the "book_chain_offer" placement.
            chainOffers.clear();
            for (JsonValue itemRaw = data.get("chainOffers").child; itemRaw != null; itemRaw = itemRaw.next) {
                final ChainOfferData chainOfferData = new ChainOfferData(itemRaw);
                chainOfferData.setPlacement("book_chain_offer");
                chainOffers.add(chainOfferData);
            }
        }
    }

    /**
     * Looks up index level + 1, clamped to the array. With four requirements, level 0 reads index
     * 1 and level 5 reads index 3. The array must be non-empty, because clamping to length - 1 =
     * -1 would give an invalid index.
     */
    public int getAdDrawLevelReq(int level) {
        level = MathUtils.clamp(level + 1, 0, adDrawLevelReqs.length - 1);
        return adDrawLevelReqs[level];
    }

    /**
     * The rarity number is clamped to the array, so with three values, rarity 5 reads index 2; the
     * array must be non-empty.
     */
    public float getProfitPerRarity(DrawRarity drawRarity) {
        int rarity = drawRarity.getRarityNumber();
        rarity = MathUtils.clamp(rarity, 0, profitPerRarity.length - 1);
        return profitPerRarity[rarity];
    }

    public float getFertilityPerRarity(DrawRarity drawRarity) {
        int rarity = drawRarity.getRarityNumber();
        rarity = MathUtils.clamp(rarity, 0, fertilityPerRarity.length - 1);
        return fertilityPerRarity[rarity];
    }

    /**
     * Uses the per-level table read from the chest section, or the defaults if that section was
     * absent.
     */
    public DrawRarity getSpecialMinRarityForLevel(int chestLevel) {
        return SpecialDropTreatmentLevelConfig.getMinRarity(specialMinRarityByLevel, chestLevel);
    }

}
