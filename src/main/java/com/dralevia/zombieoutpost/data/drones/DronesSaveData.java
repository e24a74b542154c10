/*
 * Holds the player's saved drone parts and equipment loadouts. The owned-parts list is what gets
 * saved. The lookup map is a transient index by id that is rebuilt on read and updated on every
 * add. Each add and each read updates the list and the map together, and reset and read clear all
 * three collections.
 */
package com.dralevia.zombieoutpost.data.drones;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutCollectionSaveData;
import com.dralevia.zombieoutpost.logic.missions.TacticalItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DronesSaveData implements Json.Serializable {

    private static final Logger log = LoggerFactory.getLogger(DronesSaveData.class);
    private final Array<DronePart> ownedParts;
    private final ItemLoadoutCollectionSaveData<String> loadouts;
    /**
     * Transient and never written; it exists only to give id lookups without scanning ownedParts.
     */
    private final transient ObjectMap<String, DronePart> lookupMap;


    public DronesSaveData() {
        ownedParts = new Array<>();
        loadouts = new ItemLoadoutCollectionSaveData<>(String.class);
        lookupMap = new ObjectMap<>();
    }

    public Array<DronePart> getOwnedParts() {
        return ownedParts;
    }

    public ItemLoadoutCollectionSaveData<String> getLoadouts() {
        return loadouts;
    }

    public ObjectMap<String, DronePart> getLookupMap() {
        return lookupMap;
    }

    public int getOwnedPartCount() {
        return ownedParts.size;
    }

    public DronePart getItem(String id) {
        return lookupMap.get(id);
    }

    public boolean hasItem(String id) {
        return getItem(id) != null;
    }

    /**
     * Returns the slot ids of whichever loadout the collection currently marks as current.
     */
    public Array<String> getCurrentEquip() {
        return loadouts.getCurrentLoadout().getSlots();
    }

    public void addDronePart(String id) {
        addDronePart(new DronePart(id));
    }

    /**
     * Adding a second part with an existing id keeps both in the list, while the map then points
     * only to the newer part.
     */
    public void addDronePart(DronePart dronePart) {
        ownedParts.add(dronePart);
        lookupMap.put(dronePart.getId(), dronePart);
    }

    public void reset() {
        ownedParts.clear();
        loadouts.clearAll();
        lookupMap.clear();
    }


    @Override
    public void write(Json json) {
        json.writeArrayStart("inventory");
        for (DronePart part : ownedParts) {
            json.writeValue(part, TacticalItem.class);
        }
        json.writeArrayEnd();

        json.writeValue("loadouts", loadouts);
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // Everything is cleared first, so a save without inventory or loadouts leaves those
        // collections empty.
        ownedParts.clear();
        loadouts.clearAll();
        lookupMap.clear();

        JsonValue inventory = jsonData.get("inventory");
        if (inventory != null && inventory.isArray()) {
            for (JsonValue item : inventory) {
                DronePart part = json.readValue(DronePart.class, item);
                // Null entries are skipped, so they reach neither the list nor the index.
                if (part != null) {
                    ownedParts.add(part);
                    lookupMap.put(part.getId(), part);
                }
            }
        }

        JsonValue loadoutsJV = jsonData.get("loadouts");
        // A missing loadouts key leaves the loadouts as just cleared.
        if (loadoutsJV != null) {
            loadouts.read(json, loadoutsJV);
        }
    }
}
