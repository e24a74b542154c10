/*
 * Holds the player's saved books state: owned Book entries, loadouts, the draw count, ad-draw
 * progress and chain-offer progress. The inventory Array is what gets saved. lookupMap is a
 * transient index by name, rebuilt in read and kept in step by getOrCreateItemSaveData. A book
 * added straight to the Array from getInventory is missing from that index, so hasItem and getItem
 * cannot find it until the next read. read treats every key as optional.
 */
package com.dralevia.zombieoutpost.data.books;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.protectedint.ProtectedLong;
import com.dralevia.zombieoutpost.data.missions.save.AdDrawSaveData;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutCollectionSaveData;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;
import com.dralevia.zombieoutpost.data.offer.ChainOfferSaveData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BooksSaveData implements Json.Serializable {
    private static final Logger log = LoggerFactory.getLogger(BooksSaveData.class);

    private final ItemLoadoutCollectionSaveData<String> loadouts = new ItemLoadoutCollectionSaveData<>(String.class);
    private final Array<Book> inventory = new Array<>();
    private AdDrawSaveData adDrawSaveData = new AdDrawSaveData();
    /**
     * The total number of draws, saved under "draws".
     */
    private final ProtectedLong drawAmount = new ProtectedLong(0);
    private ChainOfferSaveData chainOfferSaveData = new ChainOfferSaveData();

    /**
     * Not saved: read rebuilds it from the inventory entries, and reset clears it along with them.
     */
    private transient final ObjectMap<String, Book> lookupMap = new ObjectMap<>();

    public ItemLoadoutCollectionSaveData<String> getLoadouts() {
        return loadouts;
    }

    public Array<Book> getInventory() {
        return inventory;
    }

    public AdDrawSaveData getAdDrawSaveData() {
        return adDrawSaveData;
    }

    public ChainOfferSaveData getChainOfferSaveData() {
        return chainOfferSaveData;
    }

    /**
     * On the first request for an id, this creates a Book with level and quantity zero and adds it
     * to both the inventory and the index. Later calls return that same object.
     */
    public Book getOrCreateItemSaveData(final String id) {
        if (!lookupMap.containsKey(id)) {
            final Book itemSaveData = new Book(id);
            inventory.add(itemSaveData);
            lookupMap.put(id, itemSaveData);
        }

        return lookupMap.get(id);
    }
    public boolean hasItem(final String name) {
        return lookupMap.containsKey(name);
    }
    /**
     * On a miss, this logs an error and returns null, so callers either check hasItem first or
     * handle null.
     */
    public Book getItem(final String name) {

        if (hasItem(name)) {
            return lookupMap.get(name);
        }
        log.error("Item {} not found in inventory", name);
        return null;
    }

    public int getDrawAmount() {
        return drawAmount.getAsInt();
    }
    public void setDrawAmount(int amount) {
        this.drawAmount.set(amount);
    }

    public ItemLoadoutSaveData<String> getCurrentLoadout() {
        return loadouts.getCurrentLoadout();
    }

    /**
     * Clears the inventory and the index together so they stay in step.
     */
    public void reset() {
        loadouts.clearAll();
        inventory.clear();
        adDrawSaveData.reset();
        drawAmount.set(0L);
        chainOfferSaveData.reset();
        lookupMap.clear();
    }

    @Override
    public void write(Json json) {
        {
            json.writeArrayStart("inventory");
            for (final Book itemSaveData : inventory) {
                // Each element is written through Book.write, giving entries with "n", "level" and
                // "quantity".
                json.writeValue(itemSaveData, Book.class);
            }
            json.writeArrayEnd();
        }

        json.writeValue("loadouts", loadouts);
        json.writeValue("draws", drawAmount.getAsInt());
        json.writeValue("adDraw", adDrawSaveData);
        json.writeValue("offers", chainOfferSaveData);

    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // Clearing first means reading into an object already in use replaces its books instead of
        // mixing old and new entries.
        inventory.clear();
        lookupMap.clear();

        loadouts.clearAll();

        JsonValue inventoryArray = jsonData.get("inventory");
        if (inventoryArray != null && inventoryArray.isArray()) {
            for (JsonValue itemData = inventoryArray.child; itemData != null; itemData = itemData.next) {
                final Book itemSaveData = json.readValue(Book.class, itemData);
                inventory.add(itemSaveData);
                // If the save holds duplicate names, all of them stay in inventory but the index
                // points to the last one.
                lookupMap.put(itemSaveData.getName(), itemSaveData);
            }
        }

        final JsonValue loadoutsJson = jsonData.get("loadouts");
        if (loadoutsJson != null) {
            this.loadouts.read(json, loadoutsJson);
        }

        // If "offers" or "adDraw" is missing, those objects keep their current state, because read
        // does not reset them the way it clears loadouts.
        final JsonValue offersJson = jsonData.get("offers");
        if (offersJson != null) {
            this.chainOfferSaveData.read(json, offersJson);
        }

        // A missing "draws" key sets the count to 0.
        drawAmount.set(jsonData.getInt("draws", 0));
        JsonValue adDraw = jsonData.get("adDraw");
        if (adDraw != null) {
            this.adDrawSaveData.read(json, adDraw);
        }

    }


}
