/*
 * Loadout manager for drone parts that stores each part's id in a slot and resolves ids back
 * through DronesManager's save data. It has seven slots and none is locked, so equip without a
 * slot fills the lowest free index. Switching loadouts also pushes drone data to the remote save,
 * while equip and unequip only fire their events. Quick equip suggests nothing, so quickEquip just
 * clears the current loadout.
 */
package com.dralevia.zombieoutpost.logic.missions.managers.loadout;

import com.badlogic.gdx.utils.Array;
import com.dralevia.zombieoutpost.data.drones.DronePart;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutCollectionSaveData;
import com.dralevia.zombieoutpost.events.missions.drones.DroneEquippedEvent;
import com.dralevia.zombieoutpost.events.missions.drones.DroneUnequippedEvent;
import com.dralevia.zombieoutpost.events.missions.drones.DronesLoadoutChangedEvent;
import com.dralevia.zombieoutpost.events.missions.drones.DronesLoadoutTitleChangedEvent;
import com.dralevia.zombieoutpost.logic.leaderboard.RemoteSaveDataManager;
import com.dralevia.zombieoutpost.logic.missions.managers.DronesManager;

public class DronesLoadoutManager extends ALoadoutManager<DronePart, String> {

	@Override
	public ItemLoadoutCollectionSaveData<String> getLoadouts() {
		return DronesManager.getSaveData().getLoadouts();
	}


	@Override
	public DronePart getItemData(String slotData) {
		return DronesManager.getSaveData().getItem(slotData);
	}


	@Override
	public String getSlotData(DronePart itemData) {
		// getSlotIndex compares these ids with equals, so parts with equal ids count as the same
		// equipped part.
		return itemData.getId();
	}


	@Override
	public void fireEquippedEvent(DronePart item, int slot) {
		DroneEquippedEvent.fire(item, slot);
	}


	@Override
	public void fireUnequippedEvent(DronePart item, int slot) {
		DroneUnequippedEvent.fire(item, slot);
	}


	@Override
	public void fireLoadoutChangedEvent(int slot) {
		DronesLoadoutChangedEvent.fire(slot);
		RemoteSaveDataManager.updateUserDrones();
	}


	@Override
	public void fireLoadoutTitleChangedEvent(int slot) {
		DronesLoadoutTitleChangedEvent.fire(slot);
	}


	@Override
	public Array<DronePart> getQuickEquipSuggestion() {
		return new Array<>();
	}


	@Override
	public Array<DronePart> getInventory() {
		return DronesManager.getSaveData().getOwnedParts();
	}


	@Override
	public int getMaxSlots() {
		// With no slot locked, getUnlockedSlotsAmount also returns 7.
		return 7;
	}


	@Override
	public boolean isSlotLocked(int slot) {
		return false;
	}

}
