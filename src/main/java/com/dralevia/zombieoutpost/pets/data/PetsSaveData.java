/*
 * Stores a player's pet progress and converts it to and from JSON: owned pets, equip loadouts,
 * ad-draw and chain-offer state, a protected draw counter and an optional in-progress Tinder draw
 * session. Pets live both in the serialized inventory list and in a transient name-to-pet lookup
 * map; getOrCreateItemSaveData and read add to both together, so a lookup by name sees every owned
 * pet. read rebuilds the inventory, lookup map and loadouts from scratch, replaces the Tinder
 * session, and reads the other parts into their existing objects only when their keys are present.
 * reset clears every part and drops the session.
 */
package com.dralevia.zombieoutpost.pets.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.protectedint.ProtectedLong;
import com.dralevia.zombieoutpost.data.missions.save.AdDrawSaveData;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutCollectionSaveData;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;
import com.dralevia.zombieoutpost.data.offer.ChainOfferSaveData;

public class PetsSaveData implements Json.Serializable {
    private PetTinderSaveData petTinderSaveData;
    private final ItemLoadoutCollectionSaveData<String> loadouts = new ItemLoadoutCollectionSaveData<>(String.class);
    private final Array<Pet> inventory = new Array<>();
    private AdDrawSaveData adDrawSaveData = new AdDrawSaveData();

    /**
     * Kept in a ProtectedLong, but exposed through getAsInt and written to JSON as an int.
     */
    private final ProtectedLong drawAmount = new ProtectedLong(0);

    private ChainOfferSaveData chainOfferSaveData = new ChainOfferSaveData();

    /**
     * Not serialized; read refills it from the inventory, keyed by each pet's name.
     */
    private final transient ObjectMap<String, Pet> lookupMap = new ObjectMap<>();

    public ItemLoadoutCollectionSaveData<String> getLoadouts() {
        return loadouts;
    }

    public Array<Pet> getInventory() {
        return inventory;
    }

    public AdDrawSaveData getAdDrawSaveData() {
        return adDrawSaveData;
    }

    public ChainOfferSaveData getChainOfferSaveData() {
        return chainOfferSaveData;
    }

    public PetTinderSaveData getPetTinderSaveData() {
        return petTinderSaveData;
    }

    public void setPetTinderSaveData(PetTinderSaveData petTinderSaveData) {
        this.petTinderSaveData = petTinderSaveData;
    }

    public ObjectMap<String, Pet> getLookupMap() {
        return lookupMap;
    }

    /**
     * Creates at most one Pet per id: the first call appends it to the inventory and registers it,
     * and later calls return that same object.
     */
    public Pet getOrCreateItemSaveData(String id) {
        if (!lookupMap.containsKey(id)) {
            Pet itemSaveData = new Pet(id);
            inventory.add(itemSaveData);
            lookupMap.put(id, itemSaveData);
        }
        return lookupMap.get(id);
    }

    public Pet getItem(String name) {
        return lookupMap.get(name);
    }

    public boolean hasItem(String name) {
        return lookupMap.containsKey(name);
    }

    public int getDrawAmount() {
        return drawAmount.getAsInt();
    }

    public void setDrawAmount(int drawAmount) {
        this.drawAmount.set(drawAmount);
    }

    public ItemLoadoutSaveData<String> getCurrentLoadout() {
        return loadouts.getCurrentLoadout();
    }

    public void reset() {
        loadouts.clearAll();
        inventory.clear();
        adDrawSaveData.reset();
        drawAmount.set(0L);
        chainOfferSaveData.reset();
        // With the session cleared, write stores null under tinder, and read treats that as no
        // active session.
        petTinderSaveData = null;
        lookupMap.clear();
    }

    @Override
    public void write(Json json) {
        json.writeArrayStart("inventory");
        for (Pet itemSaveData : inventory) {
            // Pet.class is the known element type, so the writer adds a class tag only for
            // subclasses.
            json.writeValue(itemSaveData, Pet.class);
        }
        json.writeArrayEnd();
        json.writeValue("loadouts", loadouts);
        json.writeValue("draws", drawAmount.getAsInt());

        json.writeValue("adDraw", adDrawSaveData);

        json.writeValue("offers", chainOfferSaveData);

        // Pet Tinder: persist any in-progress draw session (null when no draw active)
        json.writeValue("tinder", petTinderSaveData);
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // Inventory, lookup map and loadouts are cleared before reading, so a reused instance
        // keeps none of its earlier pets. Ad-draw and offer state are not cleared and keep their
        // current values when their keys are absent.
        inventory.clear();
        lookupMap.clear();
        loadouts.clearAll();

        JsonValue inventoryValue = jsonData.get("inventory");
        if (inventoryValue != null && inventoryValue.isArray()) {
            for (JsonValue itemSaveDataValue = inventoryValue.child; itemSaveDataValue != null; itemSaveDataValue = itemSaveDataValue.next) {
                Pet itemSaveData = json.readValue(Pet.class, itemSaveDataValue);
                inventory.add(itemSaveData);
                // Keyed by getName(), so if two saved pets share a name, both stay in the
                // inventory but only the later one is reachable by name.
                lookupMap.put(itemSaveData.getName(), itemSaveData);
            }
        }
        JsonValue loadoutsJson = jsonData.get("loadouts");
        if (loadoutsJson != null) {
            loadouts.read(json, loadoutsJson);
        }

        JsonValue offersJson = jsonData.get("offers");
        if (offersJson != null) {
            chainOfferSaveData.read(json, offersJson);
        }

        // A save without draws gives a count of 0.
        drawAmount.set(jsonData.getInt("draws", 0));

        JsonValue adDrawData = jsonData.get("adDraw");
        if (adDrawData != null) {
            adDrawSaveData.read(json, adDrawData);
        }

        // Pet Tinder: restore any in-progress draw session (and tolerate its absence)
        if (petTinderSaveData != null) {
            // The previous session goes back to the pool before it is replaced, so each read
            // leaves at most one session held here.
            Pooling.DATA_POOL.free(petTinderSaveData);
            petTinderSaveData = null;
        }
        JsonValue tinderData = jsonData.get("tinder");
        // The isNull check covers the null that write stores when no session exists.
        if (tinderData != null && !tinderData.isNull()) {
            // A fresh pooled instance is filled only when the save has a non-null "tinder" entry. Otherwise
            // no session is active after the read.
            petTinderSaveData = Pooling.DATA_POOL.obtain(PetTinderSaveData.class);
            petTinderSaveData.read(json, tinderData);
        }
    }
}
