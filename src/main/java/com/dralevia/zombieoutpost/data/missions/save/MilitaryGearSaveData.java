/*
 * Wraps a loadout collection of MilitaryGear and saves it under "loadouts". Gear for a slot lives
 * in the current loadout at slot.ordinal(), so the MilitarySlot constant order fixes the slot
 * layout in saves.
 */
package com.dralevia.zombieoutpost.data.missions.save;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.zombieoutpost.data.missions.MilitarySlot;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MilitaryGearSaveData implements Json.Serializable {
	private final static Logger log = LoggerFactory.getLogger(MilitaryGearSaveData.class);

	private final ItemLoadoutCollectionSaveData<MilitaryGear> loadouts = new ItemLoadoutCollectionSaveData<>(MilitaryGear.class);

	public ItemLoadoutCollectionSaveData<MilitaryGear> getLoadouts() {
		return loadouts;
	}

	public ItemLoadoutSaveData<MilitaryGear> getCurrentLoadout() {
		return loadouts.getCurrentLoadout();
	}

	public MilitaryGear getEquippedGear(MilitarySlot slot) {
		// Creates the current loadout if needed; an unset slot returns null.
		return getCurrentLoadout().getSlot(slot.ordinal());
	}

	public void reset() {
		// Empties the loadouts but keeps the current loadout index.
		loadouts.clearAll();
	}

	@Override
	public void write(Json json) {
		json.writeValue("loadouts", loadouts);
	}

	@Override
	public void read(Json json, JsonValue jsonData) {
		JsonValue loadouts = jsonData.get("loadouts");
		// A missing key leaves the existing loadouts as they are.
		if (loadouts != null) {
			this.loadouts.read(json, loadouts);
		}
	}
}
