/*
 * Holds all saved farm progress and turns it into JSON and back through write and read, which must
 * use the same short keys. inventory and lookupMap index the same Herb objects by name, so every
 * path that adds an owned herb has to add it to both. The cart is saved as bare names and read
 * back as fresh Herbs. read calls reset first, so loading replaces the current state instead of
 * merging into it. Any key missing from a save reads back as zero or false.
 */
package com.dralevia.zombieoutpost.farm.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutCollectionSaveData;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Player farm state: the herb inventory and loadouts (like the books save), the tiles, the cart
 * of harvested herbs waiting to be claimed, the progress counters, the farm clock offset and the
 * farming pass AFK bookkeeping. Stored under "herbsData".
 */
public class FarmSaveData implements Json.Serializable {
    private static final Logger log = LoggerFactory.getLogger(FarmSaveData.class);

    /**
     * Read through loadouts.read only when the "loadouts" key exists. Otherwise it stays as
     * cleared by reset.
     */
    private final ItemLoadoutCollectionSaveData<String> loadouts = new ItemLoadoutCollectionSaveData<>(String.class);
    /**
     * Holds one Herb per name when filled through getOrCreateItemSaveData. read adds whatever the
     * save holds, and for a repeated name lookupMap keeps only the later entry.
     */
    private final Array<Herb> inventory = new Array<>();
    /**
     * Not saved; rebuilt in read() and kept in step with inventory.
     */
    private transient final ObjectMap<String, Herb> lookupMap = new ObjectMap<>();

    /**
     * Written and read in the same order, so each tile keeps its position in the array.
     */
    private final Array<FarmTileSaveData> tileSaveData = new Array<>();
    /**
     * The cart: one entry per harvested herb unit, waiting to be claimed into the inventory.
     */
    private final Array<Herb> harvestedHerbs = new Array<>();

    /**
     * Total herbs ever harvested. Unlocks tiles.
     */
    private int harvestAmount;
    /**
     * Total herbs ever claimed from the cart. Raises the farmhouse level and unlocks herb slots.
     */
    private int cartClaimedAmount;

    private long lastFarmStateSyncTimeMs;
    /**
     * Saved together with farmTimeOffsetDayStartMs and set only as a pair through
     * setFarmTimeOffset.
     */
    private long farmTimeOffsetMs;
    /**
     * Farm day start the offset belongs to. An offset from another day is not applied.
     */
    private long farmTimeOffsetDayStartMs;

    private long lastHerbAfkCollectedTime;
    /**
     * This and herbAfkForwardTicketFraction are saved as floats and default to 0f when absent.
     */
    private float herbAfkSeedFraction;
    private float herbAfkForwardTicketFraction;

    /**
     * A pending-dialog flag and counts, each saved under its own key and cleared to false or 0 by
     * reset.
     */
    private boolean shouldShowResetDialog;
    private int seedsToGrant;
    private int forwardTicketsToGrant;
    private int rewindTicketsToRefund;
    private int seedsCleared;

    public ItemLoadoutCollectionSaveData<String> getLoadouts() {
        return loadouts;
    }

    public ItemLoadoutSaveData<String> getCurrentLoadout() {
        return loadouts.getCurrentLoadout();
    }

    public Array<Herb> getInventory() {
        return inventory;
    }

    /**
     * Creates at most one Herb per id. A new Herb starts at level 0 with quantity 0.
     */
    public Herb getOrCreateItemSaveData(final String id) {
        // The check before creating means that repeated calls with the same id return the same
        // object. For example, calling twice with "mint" adds one Herb to the inventory and
        // returns it both times.
        if (!lookupMap.containsKey(id)) {
            final Herb itemSaveData = new Herb(id);
            inventory.add(itemSaveData);
            lookupMap.put(id, itemSaveData);
        }
        return lookupMap.get(id);
    }

    public boolean hasItem(final String name) {
        // Checks only lookupMap, so an herb that sits only in the cart reports false.
        return lookupMap.containsKey(name);
    }

    /**
     * Logs and returns null when the herb is not owned.
     */
    public Herb getItem(final String name) {
        if (hasItem(name)) {
            return lookupMap.get(name);
        }
        // Callers must handle the null return; nothing is created here.
        log.error("Item {} not found in inventory", name);
        return null;
    }

    public Array<FarmTileSaveData> getTileSaveData() {
        return tileSaveData;
    }

    public Array<Herb> getHarvestedHerbs() {
        return harvestedHerbs;
    }

    public void clearHarvestedHerbs() {
        // Empties only the cart. The claimed counter is left to the caller.
        harvestedHerbs.clear();
    }

    public int getHarvestAmount() {
        return harvestAmount;
    }

    public void setHarvestAmount(int harvestAmount) {
        this.harvestAmount = harvestAmount;
    }

    public int getCartClaimedAmount() {
        return cartClaimedAmount;
    }

    public void setCartClaimedAmount(int cartClaimedAmount) {
        this.cartClaimedAmount = cartClaimedAmount;
    }

    public long getLastFarmStateSyncTimeMs() {
        return lastFarmStateSyncTimeMs;
    }

    public void setLastFarmStateSyncTimeMs(long lastFarmStateSyncTimeMs) {
        this.lastFarmStateSyncTimeMs = lastFarmStateSyncTimeMs;
    }

    public long getFarmTimeOffsetMs() {
        return farmTimeOffsetMs;
    }

    public long getFarmTimeOffsetDayStartMs() {
        return farmTimeOffsetDayStartMs;
    }

    public void setFarmTimeOffset(long offsetMs, long dayStartMs) {
        // The offset and its day are written together so an offset is never paired with the wrong
        // day.
        this.farmTimeOffsetMs = offsetMs;
        this.farmTimeOffsetDayStartMs = dayStartMs;
    }

    public long getLastHerbAfkCollectedTime() {
        return lastHerbAfkCollectedTime;
    }

    public void setLastHerbAfkCollectedTime(long lastHerbAfkCollectedTime) {
        this.lastHerbAfkCollectedTime = lastHerbAfkCollectedTime;
    }

    public float getHerbAfkSeedFraction() {
        return herbAfkSeedFraction;
    }

    public void setHerbAfkSeedFraction(float herbAfkSeedFraction) {
        this.herbAfkSeedFraction = herbAfkSeedFraction;
    }

    public float getHerbAfkForwardTicketFraction() {
        return herbAfkForwardTicketFraction;
    }

    public void setHerbAfkForwardTicketFraction(float herbAfkForwardTicketFraction) {
        this.herbAfkForwardTicketFraction = herbAfkForwardTicketFraction;
    }

    public boolean isShouldShowResetDialog() {
        return shouldShowResetDialog;
    }

    public void setShouldShowResetDialog(boolean shouldShowResetDialog) {
        this.shouldShowResetDialog = shouldShowResetDialog;
    }

    public int getSeedsToGrant() {
        return seedsToGrant;
    }

    public void setSeedsToGrant(int seedsToGrant) {
        this.seedsToGrant = seedsToGrant;
    }

    public int getForwardTicketsToGrant() {
        return forwardTicketsToGrant;
    }

    public void setForwardTicketsToGrant(int forwardTicketsToGrant) {
        this.forwardTicketsToGrant = forwardTicketsToGrant;
    }

    public int getRewindTicketsToRefund() {
        return rewindTicketsToRefund;
    }

    public int getSeedsCleared() {
        return seedsCleared;
    }

    public void setSeedsCleared(int seedsCleared) {
        this.seedsCleared = seedsCleared;
    }

    /**
     * Resets the existing objects in place instead of replacing them.
     */
    public void reset() {
        loadouts.clearAll();
        inventory.clear();
        // Cleared together with inventory to keep the name index in step with it.
        lookupMap.clear();
        tileSaveData.clear();
        harvestedHerbs.clear();
        harvestAmount = 0;
        cartClaimedAmount = 0;
        lastFarmStateSyncTimeMs = 0L;
        farmTimeOffsetMs = 0L;
        farmTimeOffsetDayStartMs = 0L;
        lastHerbAfkCollectedTime = 0L;
        herbAfkSeedFraction = 0f;
        herbAfkForwardTicketFraction = 0f;
        shouldShowResetDialog = false;
        seedsToGrant = 0;
        forwardTicketsToGrant = 0;
        rewindTicketsToRefund = 0;
        seedsCleared = 0;
    }

    @Override
    public void write(Json json) {
        json.writeArrayStart("inventory");
        for (final Herb item : inventory) {
            // Passing Herb.class as the known type lets the libGDX Json writer leave out the class
            // tag for each entry.
            json.writeValue(item, Herb.class);
        }
        json.writeArrayEnd();
        json.writeValue("loadouts", loadouts);

        json.writeArrayStart("tiles");
        for (final FarmTileSaveData tile : tileSaveData) {
            json.writeValue(tile, FarmTileSaveData.class);
        }
        json.writeArrayEnd();
        json.writeArrayStart("cart");
        for (final Herb herb : harvestedHerbs) {
            // Only the name is stored for the cart. For example, three harvested mint give
            // ["mint","mint","mint"]; level and quantity are not kept.
            json.writeValue(herb.getName());
        }
        json.writeArrayEnd();

        // Each key here must match the one read() uses, or that value reads back as its default.
        json.writeValue("harvest", harvestAmount);
        json.writeValue("claimed", cartClaimedAmount);
        json.writeValue("sync", lastFarmStateSyncTimeMs);
        json.writeValue("offset", farmTimeOffsetMs);
        json.writeValue("offsetDay", farmTimeOffsetDayStartMs);
        json.writeValue("afkCollected", lastHerbAfkCollectedTime);
        json.writeValue("afkSeedFraction", herbAfkSeedFraction);
        json.writeValue("afkForwardFraction", herbAfkForwardTicketFraction);
        json.writeValue("resetDialog", shouldShowResetDialog);
        json.writeValue("seedsToGrant", seedsToGrant);
        json.writeValue("forwardToGrant", forwardTicketsToGrant);
        json.writeValue("rewindToRefund", rewindTicketsToRefund);
        json.writeValue("seedsCleared", seedsCleared);
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // This instance is reused for reading, so earlier entries are dropped first.
        reset();

        JsonValue inventoryArray = jsonData.get("inventory");
        // A missing or non-array "inventory" is skipped, which leaves the inventory empty after
        // reset.
        if (inventoryArray != null && inventoryArray.isArray()) {
            for (JsonValue itemData = inventoryArray.child; itemData != null; itemData = itemData.next) {
                final Herb itemSaveData = json.readValue(Herb.class, itemData);
                inventory.add(itemSaveData);
                // Each read herb also goes into lookupMap, so hasItem and getItem see it straight
                // away.
                lookupMap.put(itemSaveData.getName(), itemSaveData);
            }
        }

        final JsonValue loadoutsJson = jsonData.get("loadouts");
        if (loadoutsJson != null) {
            loadouts.read(json, loadoutsJson);
        }

        JsonValue tiles = jsonData.get("tiles");
        if (tiles != null && tiles.isArray()) {
            for (JsonValue tile = tiles.child; tile != null; tile = tile.next) {
                tileSaveData.add(json.readValue(FarmTileSaveData.class, tile));
            }
        }
        JsonValue cart = jsonData.get("cart");
        if (cart != null && cart.isArray()) {
            for (JsonValue herb = cart.child; herb != null; herb = herb.next) {
                // Each cart name becomes a new Herb at level 0 and quantity 0, separate from any
                // inventory entry with the same name.
                harvestedHerbs.add(new Herb(herb.asString()));
            }
        }

        // Each value has a default, so a save that lacks a key loads it as 0 or false.
        harvestAmount = jsonData.getInt("harvest", 0);
        cartClaimedAmount = jsonData.getInt("claimed", 0);
        lastFarmStateSyncTimeMs = jsonData.getLong("sync", 0L);
        farmTimeOffsetMs = jsonData.getLong("offset", 0L);
        farmTimeOffsetDayStartMs = jsonData.getLong("offsetDay", 0L);
        lastHerbAfkCollectedTime = jsonData.getLong("afkCollected", 0L);
        herbAfkSeedFraction = jsonData.getFloat("afkSeedFraction", 0f);
        herbAfkForwardTicketFraction = jsonData.getFloat("afkForwardFraction", 0f);
        shouldShowResetDialog = jsonData.getBoolean("resetDialog", false);
        seedsToGrant = jsonData.getInt("seedsToGrant", 0);
        forwardTicketsToGrant = jsonData.getInt("forwardToGrant", 0);
        rewindTicketsToRefund = jsonData.getInt("rewindToRefund", 0);
        seedsCleared = jsonData.getInt("seedsCleared", 0);
    }
}
