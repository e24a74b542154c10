/*
 * Holds the player's tactical state: an inventory of TacticalItem records, loadouts whose slots
 * store item names, a draw count, ad-draw progress and chain-offer data. lookupMap indexes the
 * inventory by name and is not written out. read rebuilds it from the saved inventory, and
 * getOrCreateItemSaveData adds each new item to both the map and the inventory together, keeping
 * them in step. reset and read clear the inventory, map and loadouts before anything is refilled.
 */
package com.dralevia.zombieoutpost.data.missions.save;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.protectedint.ProtectedLong;
import com.dralevia.zombieoutpost.data.offer.ChainOfferSaveData;
import com.dralevia.zombieoutpost.logic.missions.TacticalItem;

public class TacticalSaveData implements Json.Serializable {

	private final ItemLoadoutCollectionSaveData<String> loadouts = new ItemLoadoutCollectionSaveData<>(String.class);
	private final Array<TacticalItem> inventory = new Array<>();
	private AdDrawSaveData adDrawSaveData = new AdDrawSaveData();

	/**
	 * Stored as a long but exposed through int getters and setters.
	 */
	private final ProtectedLong drawAmount = new ProtectedLong(0);
	private final ChainOfferSaveData chainOfferSaveData = new ChainOfferSaveData();

	// Transient fast lookup (not serialized). Keyed by item name.
	private final transient ObjectMap<String, TacticalItem> lookupMap = new ObjectMap<>();

	public ItemLoadoutCollectionSaveData<String> getLoadouts() {
		return loadouts;
	}

	public Array<TacticalItem> getInventory() {
		return inventory;
	}

	public AdDrawSaveData getAdDrawSaveData() {
		return adDrawSaveData;
	}

	public ChainOfferSaveData getChainOfferSaveData() {
		return chainOfferSaveData;
	}


	/**
	 * Returns the live map; changes made through it do not touch the inventory.
	 */
	public ObjectMap<String, TacticalItem> getLookupMap() {
		return lookupMap;
	}

	public TacticalItem getOrCreateItemSaveData(String name) {
		// Calling twice with the same name creates only one inventory entry.
		if (!lookupMap.containsKey(name)) {
			TacticalItem data = new TacticalItem(name);
			inventory.add(data);
			lookupMap.put(name, data);
		}
		return lookupMap.get(name);
	}

	public TacticalItem getItem(String name) {
		// Returns null for an unowned item and never creates one.
		return lookupMap.get(name);
	}

	public boolean hasItem(String name) {
		return lookupMap.containsKey(name);
	}

	public int getDrawAmount() {
		return drawAmount.getAsInt();
	}

	public void setDrawAmount(int amount) {
		drawAmount.set(amount);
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
		lookupMap.clear();
	}

	@Override
	public void write(Json json) {
		// Inventory
		json.writeArrayStart("inventory");
		for (TacticalItem item : inventory) {
			// Passing TacticalItem.class as the known type lets libgdx Json omit a class tag for
			// items of exactly that type.
			json.writeValue(item, TacticalItem.class);
		}
		json.writeArrayEnd();

		// Loadouts
		json.writeValue("loadouts", loadouts);

		// Draws
		json.writeValue("draws", drawAmount.getAsInt());
		json.writeValue("adDraw", adDrawSaveData);
		json.writeValue("offers", chainOfferSaveData);

	}

	@Override
	public void read(Json json, JsonValue jsonData) {
		inventory.clear();
		lookupMap.clear();
		// clearAll keeps currentLoadoutIndex, which loadouts.read then replaces from the save.
		loadouts.clearAll();

		// Inventory
		JsonValue invArr = jsonData.get("inventory");
		if (invArr != null && invArr.isArray()) {
			for (JsonValue item = invArr.child; item != null; item = item.next) {
				TacticalItem data = json.readValue(TacticalItem.class, item);
				inventory.add(data);
				// If two saved items share a name, both stay in the inventory but the map keeps
				// the later one.
				lookupMap.put(data.getName(), data);
			}
		}

		// Loadouts
		JsonValue lf = jsonData.get("loadouts");
		if (lf != null) loadouts.read(json, lf);

		{
			JsonValue chainOffersVal = jsonData.get("offers");
			if(chainOffersVal != null) {
				chainOfferSaveData.read(json, chainOffersVal);
			}
		}

		// A missing "draws" key reads as 0, while a missing "offers" or "adDraw" key leaves that
		// object's current values in place.
		drawAmount.set(jsonData.getInt("draws", 0));

		// Ad Draw count read.
		{
			JsonValue adDrawVal = jsonData.get("adDraw");
			if(adDrawVal != null) {
				adDrawSaveData.read(json, adDrawVal);
			}
		}
	}
}
