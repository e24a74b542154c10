/*
 * Holds herb definitions and farm tuning values parsed from two JSON trees. load rebuilds the name
 * lookup and the per-rarity lists from the herb array, then passes the config to readConfig.
 * readConfig can also be called on its own, and it only touches sections present in the JSON, so
 * earlier values survive for the rest. Inside the scalar sections a missing key keeps the current
 * value, while array sections are replaced whole. Getters hand out the stored maps and arrays
 * themselves, so caller changes show up here.
 */
package com.dralevia.zombieoutpost.farm.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;

/**
 * Herb definitions (herbs.json) plus farm config (farm-config.json). load() replaces the herb maps
 * completely; readConfig only overwrites the sections it finds, like the books config.
 */
public class FarmGameData {

    /**
     * Keyed by herb name. A later herb with the same name replaces the earlier entry here, but
     * both stay in rarityMap.
     */
    private final ObjectMap<String, HerbItemData> itemMap = new ObjectMap<>();
    /**
     * One list per rarity, filled in herb file order.
     */
    private final ObjectMap<DrawRarity, Array<HerbItemData>> rarityMap = new ObjectMap<>();

    // herbs: loadouts, enhance, convert, owned profit
    private int maxEquip;
    /**
     * One unlock value per equip slot; maxEquip is set from the same JSON element count.
     */
    private int[] slotUnlocks = new int[0];
    private int maxLoadouts;
    private int maxLevel;
    private int convertAmount;
    private int[] enhanceLevelMilestones = new int[0];
    private int[] enhanceCosts = new int[0];
    /**
     * Only rarities covered by the profitPerRarity array get an entry.
     */
    private final ObjectFloatMap<DrawRarity> profitPerRarity = new ObjectFloatMap<>();

    // farmhouse: the rarity chances of harvested herbs by farmhouse level
    private float[][] probabilityMatrix = new float[0][];
    /**
     * Read together with probabilityMatrix from the "farmhouse" section.
     */
    private int[] farmhouseLevelUnlockReqs = new int[0];

    // tiles and day
    private float tileCycleMinutes = 60f;
    /**
     * These defaults stand until a "tiles" or "time" section overrides them; the cart, barn and
     * afk fields below start at zero instead.
     */
    private int tileYield = 1;
    private int seedCost = 1;
    private int[] tileUnlockHarvestThresholds = new int[0];
    private int dayStartHour = 6;
    private float forwardMinutes = 60f;
    private float rewindMinutes = 120f;

    // cart and barn
    private int cartMaxItems;
    private int cartMinItemsToClaim;
    private int barnSeedSpoilThreshold;

    // farming pass AFK
    private float afkSeedsPerHour;
    private float afkForwardTicketsPerHour;

    /**
     * Expects the herbs value to be an array or object whose children are each parsed by
     * HerbItemData.
     */
    public void load(JsonValue herbs, JsonValue config) {
        // Clearing first makes load a full replacement, so calling it twice does not duplicate
        // herbs.
        itemMap.clear();
        rarityMap.clear();

        // Every rarity maps to an array, empty when no herb has it.
        for (int i = 0; i < DrawRarity.CACHE.length; i++) {
            // Pre-creating a list for every rarity index lets the loop below add to
            // rarityMap.get(...) without a null check.
            rarityMap.put(DrawRarity.fromNumber(i), new Array<>());
        }

        for (JsonValue herb = herbs.child; herb != null; herb = herb.next) {
            final HerbItemData itemData = new HerbItemData(herb);
            itemMap.put(itemData.getName(), itemData);
            rarityMap.get(itemData.getRarity()).add(itemData);
        }

        // Config fields are not reset here, so values from an earlier config remain for any
        // section this config lacks.
        readConfig(config);
    }

    public void readConfig(JsonValue data) {
        if (data.has("slotUnlocks")) {
            JsonValue slots = data.get("slotUnlocks");
            // The slot count is the number of JSON elements; for example [0, 5, 10] gives maxEquip
            // 3.
            maxEquip = slots.size;
            slotUnlocks = MiscUtils.readIntArray(slots);
        }

        if (data.has("general")) {
            JsonValue general = data.get("general");
            // Passing the current value as the default means a missing key leaves the field
            // unchanged.
            maxLoadouts = general.getInt("maxLoadouts", maxLoadouts);
            maxLevel = general.getInt("maxLevel", maxLevel);
            convertAmount = general.getInt("convertAmount", convertAmount);
        }

        if (data.has("enhance")) {
            JsonValue enhance = data.get("enhance");
            enhanceLevelMilestones = MiscUtils.readIntArray(enhance.get("levels"));
            enhanceCosts = MiscUtils.readIntArray(enhance.get("costs"));
        }

        if (data.has("profitPerRarity")) {
            // Indexed by rarity number.
            float[] values = data.get("profitPerRarity").asFloatArray();
            // Cleared before refilling, so a shorter array drops rarities set by an earlier
            // config. With 3 values and 5 rarities, only rarities 0 to 2 get entries; values
            // beyond the rarity count are ignored.
            profitPerRarity.clear();
            for (int i = 0; i < values.length && i < DrawRarity.CACHE.length; i++) {
                profitPerRarity.put(DrawRarity.fromNumber(i), values[i]);
            }
        }

        if (data.has("farmhouse")) {
            JsonValue farmhouse = data.get("farmhouse");
            probabilityMatrix = MiscUtils.readFloat2D(farmhouse.get("rarityMatrix"));
            farmhouseLevelUnlockReqs = MiscUtils.readIntArray(farmhouse.get("levels"));
        }

        if (data.has("tiles")) {
            JsonValue tiles = data.get("tiles");
            tileCycleMinutes = tiles.getFloat("cycleMinutes", tileCycleMinutes);
            tileYield = tiles.getInt("yield", tileYield);
            seedCost = tiles.getInt("seedCost", seedCost);
            // Unlike the other arrays, this one is replaced only when its own key exists, not
            // whenever its section does.
            if (tiles.has("unlockHarvest")) {
                tileUnlockHarvestThresholds = MiscUtils.readIntArray(tiles.get("unlockHarvest"));
            }
        }

        if (data.has("time")) {
            JsonValue time = data.get("time");
            dayStartHour = time.getInt("dayStartHour", dayStartHour);
            forwardMinutes = time.getFloat("forwardMinutes", forwardMinutes);
            rewindMinutes = time.getFloat("rewindMinutes", rewindMinutes);
        }

        if (data.has("cart")) {
            JsonValue cart = data.get("cart");
            cartMaxItems = cart.getInt("max", cartMaxItems);
            cartMinItemsToClaim = cart.getInt("minToClaim", cartMinItemsToClaim);
        }

        if (data.has("barn")) {
            // The barn section carries only this one threshold.
            barnSeedSpoilThreshold = data.get("barn").getInt("seedSpoilThreshold", barnSeedSpoilThreshold);
        }

        if (data.has("afk")) {
            JsonValue afk = data.get("afk");
            afkSeedsPerHour = afk.getFloat("seedsPerHour", afkSeedsPerHour);
            afkForwardTicketsPerHour = afk.getFloat("forwardTicketsPerHour", afkForwardTicketsPerHour);
        }
    }

    /**
     * Null for a name with no definition.
     */
    public HerbItemData getItemData(String name) {
        // A null name returns null without touching the map.
        return name == null ? null : itemMap.get(name);
    }

    /**
     * The live map is returned, so a caller's edits change the loaded definitions.
     */
    public ObjectMap<String, HerbItemData> getItemMap() {
        return itemMap;
    }

    public ObjectMap<DrawRarity, Array<HerbItemData>> getRarityMap() {
        return rarityMap;
    }

    public int getMaxEquip() {
        return maxEquip;
    }

    public int[] getSlotUnlocks() {
        return slotUnlocks;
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

    public int[] getEnhanceLevelMilestones() {
        return enhanceLevelMilestones;
    }

    public int[] getEnhanceCosts() {
        return enhanceCosts;
    }

    public ObjectFloatMap<DrawRarity> getProfitPerRarity() {
        return profitPerRarity;
    }

    public float[][] getProbabilityMatrix() {
        return probabilityMatrix;
    }

    public int[] getFarmhouseLevelUnlockReqs() {
        return farmhouseLevelUnlockReqs;
    }

    public float getTileCycleMinutes() {
        return tileCycleMinutes;
    }

    public int getTileYield() {
        return tileYield;
    }

    public int getSeedCost() {
        return seedCost;
    }

    public int[] getTileUnlockHarvestThresholds() {
        return tileUnlockHarvestThresholds;
    }

    public int getDayStartHour() {
        return dayStartHour;
    }

    public float getForwardMinutes() {
        return forwardMinutes;
    }

    public float getRewindMinutes() {
        return rewindMinutes;
    }

    public int getCartMaxItems() {
        return cartMaxItems;
    }

    public int getCartMinItemsToClaim() {
        return cartMinItemsToClaim;
    }

    public int getBarnSeedSpoilThreshold() {
        return barnSeedSpoilThreshold;
    }

    public float getAfkSeedsPerHour() {
        return afkSeedsPerHour;
    }

    public float getAfkForwardTicketsPerHour() {
        return afkForwardTicketsPerHour;
    }
}
