/*
 * Holds one loadout: a list of slots of type V where null means empty, the loadout's zero-based
 * position, a locked flag and an optional title. Writing a slot past the end grows the list with
 * nulls, and reading out of range returns null. When no title is set, getTitle formats the
 * LOADOUT_N key with index + 1 and stores the result. The loadout is serialized as title, slots
 * and locked.
 */
package com.dralevia.zombieoutpost.data.missions.save;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.api.API;
import com.dralevia.engine.localization.Localization;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class ItemLoadoutSaveData<V> implements Json.Serializable {

	private final Array<V> slots = new Array<>();
	private final Class<V> valueType;
	private final int index;
	private boolean locked;
	private String title;

	public void setTitle(String title) {
		this.title = title;
	}

	public ItemLoadoutSaveData(Class<V> valueType, int index) {
		if (valueType == null) throw new IllegalArgumentException("valueType cannot be null");
		this.valueType = valueType;
		this.index = index;
	}

	public Array<V> getSlots() {
		return slots;
	}

	public int getIndex() {
		return index;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public String getTitle() {
		// The generated text is kept in title, so later writes save it as if it had been set
		// explicitly.
		if (title == null) {
			this.title = generateDefaultTitle(index);
		}
		return title;
	}

	/**
	 * With 2 slots, putSlot(5, x) grows the list to 6 and leaves slots 2 to 4 null.
	 */
	public void putSlot(int index, V value) {
		if (index < 0) throw new IllegalArgumentException("index < 0");
		ensureSize(index + 1);
		slots.set(index, value);
	}

	public void setSlot(int index, V value) {
		putSlot(index, value);
	}

	public V getSlot(int index) {
		// A negative or too-large index gives null without throwing, the same as an empty slot.
		return (index < 0 || index >= slots.size) ? null : slots.get(index);
	}

	public void clear() {
		slots.clear();
	}

	public int size() {
		return slots.size;
	}

	public void ensureSize(int size) {
		if (size < 0) throw new IllegalArgumentException("size < 0");
		// Only grows the list; a smaller size never truncates it.
		if (slots.size < size) {
			slots.setSize(size); // array stores nulls by default
		}
	}

	@Override
	public void write(Json json) {
		json.writeValue("title", getTitle());
		json.writeArrayStart("slots");
		for (int i = 0; i < slots.size; i++) {
			V v = slots.get(i);
			// Delegate to Json; JsonWriter will write null tokens as needed
			json.writeValue(v, valueType, null);
		}
		json.writeArrayEnd();
		json.writeValue("locked", locked);
	}

	@Override
	public void read(Json json, JsonValue jsonData) {
		// A missing title reads as null, so getTitle regenerates the default.
		title = jsonData.getString("title", null);
		slots.clear();

		JsonValue arr = jsonData.get("slots");
		// Returning here skips the "locked" read, so locked keeps its current value when "slots"
		// is absent or not an array.
		if (arr == null || !arr.isArray()) return;

		int i = 0;
		for (JsonValue v = arr.child; v != null; v = v.next, i++) {
			ensureSize(i + 1);
			// JSON nulls stay null so later slots keep their positions.
			if (v.isNull()) {
				slots.set(i, null);
			} else {
				V value = json.readValue(valueType, v);
				slots.set(i, value);
			}
		}
		locked = jsonData.getBoolean("locked", false);
	}

	private static String generateDefaultTitle(int i) {
		// Index 0 is formatted as 1.
		return API.get(Localization.class).format(I18NKeys.LOADOUT_N.getKey(), i + 1).toString();
	}

	/**
	 * Copies values by position, growing as needed; slots beyond other's size, title and locked
	 * are untouched, and values are shared rather than cloned.
	 */
	public void setFrom(ItemLoadoutSaveData<V> other) {
		for (int i = 0; i < other.getSlots().size; i++) {
			setSlot(i, other.getSlot(i));
		}
	}
}
