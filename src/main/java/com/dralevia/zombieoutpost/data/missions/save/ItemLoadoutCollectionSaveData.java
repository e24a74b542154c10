/*
 * Keeps an ordered list of loadouts whose slots hold values of type V, plus the index of the
 * current loadout, serialized as "currentLoadoutIndex" and a "loadouts" array. Looking up a
 * loadout by any non-negative index creates that loadout and any missing ones before it, so
 * getLoadout, getSlot, setSlot and getCurrentLoadout do not return a null loadout. valueType is
 * passed to every loadout so its slot values can be decoded on read.
 */
package com.dralevia.zombieoutpost.data.missions.save;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class ItemLoadoutCollectionSaveData<V> implements Json.Serializable {

	private final Array<ItemLoadoutSaveData<V>> loadouts = new Array<>();
	/**
	 * Not checked against loadouts.size; getCurrentLoadout grows the list to reach it.
	 */
	private int currentLoadoutIndex = 0;
	private final Class<V> valueType;

	public ItemLoadoutCollectionSaveData(Class<V> valueType) {
		if (valueType == null) throw new IllegalArgumentException("valueType cannot be null");
		this.valueType = valueType;
	}

	public Array<ItemLoadoutSaveData<V>> getLoadouts() {
		return loadouts;
	}

	public int getCurrentLoadoutIndex() {
		return currentLoadoutIndex;
	}

	public void setCurrentLoadoutIndex(int currentLoadoutIndex) {
		this.currentLoadoutIndex = currentLoadoutIndex;
	}

	public int size() {
		return loadouts.size;
	}

	public boolean isEmpty() {
		return loadouts.size == 0;
	}

	public ItemLoadoutSaveData<V> getLoadout(int index) {
		// Negative indices throw; larger ones grow the list, e.g. with size 2, getLoadout(4) adds
		// loadouts 2, 3 and 4.
		if (index < 0) throw new IndexOutOfBoundsException("index < 0: " + index);
		return ensureLoadout(index);
	}

	public void clearAll() {
		// currentLoadoutIndex is left as it was.
		loadouts.clear();
	}

	/** Convenience accessors for a loadout's slots */
	public V getSlot(int loadoutIndex, int slotIndex) {
		return getLoadout(loadoutIndex).getSlot(slotIndex);
	}

	public void setSlot(int loadoutIndex, int slotIndex, V value) {
		getLoadout(loadoutIndex).setSlot(slotIndex, value);
	}

	@Override
	public void write(Json json) {
		json.writeValue("currentLoadoutIndex", currentLoadoutIndex);
		json.writeArrayStart("loadouts");
		for (int i = 0; i < loadouts.size; i++) {
			ItemLoadoutSaveData<V> lf = loadouts.get(i);
			json.writeValue(lf);
		}
		json.writeArrayEnd();
	}

	@Override
	public void read(Json json, JsonValue jsonData) {
		loadouts.clear();
		// A null value leaves an empty list and keeps currentLoadoutIndex unchanged.
		if (jsonData == null) return;

		currentLoadoutIndex = jsonData.getInt("currentLoadoutIndex", 0);

		JsonValue lfArray = jsonData.get("loadouts");
		if (lfArray == null || !lfArray.isArray()) return;

		// Pre-sizing lets set(idx) work; every position is then filled, and a JSON null becomes an
		// empty loadout rather than a null entry.
		loadouts.setSize(lfArray.size);
		int idx = 0;
		for (JsonValue lfValue = lfArray.child; lfValue != null; lfValue = lfValue.next, idx++) {
			// The index comes from the array position, so default titles follow save order.
			ItemLoadoutSaveData<V> lf = new ItemLoadoutSaveData<>(valueType, idx);
			loadouts.set(idx, lf);
			if (!lfValue.isNull()) {
				lf.read(json, lfValue);
			}
		}
	}

	// Internal helpers
	private ItemLoadoutSaveData<V> ensureLoadout(int idx) {
		// Fills every gap up to idx with new loadouts numbered by their position.
		if (loadouts.size <= idx) {
			for (int i = loadouts.size; i <= idx; i++) {
				loadouts.add(new ItemLoadoutSaveData<>(valueType, i));
			}
		}
		ItemLoadoutSaveData<V> lf = loadouts.get(idx);
		// Replaces a null entry already in range with a fresh loadout at that index.
		if (lf == null) {
			lf = new ItemLoadoutSaveData<>(valueType, idx);
			loadouts.set(idx, lf);
		}
		return lf;
	}

	public ItemLoadoutSaveData<V> getCurrentLoadout() {
		return getLoadout(currentLoadoutIndex);
	}
}
