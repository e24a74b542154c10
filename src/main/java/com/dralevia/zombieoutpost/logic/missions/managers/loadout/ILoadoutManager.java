package com.dralevia.zombieoutpost.logic.missions.managers.loadout;

import com.badlogic.gdx.utils.Array;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutCollectionSaveData;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;

/**
 * ItemData is the owned item type and SlotData is what a loadout slot stores. getSlotData and
 * getItemData convert between them.
 */
public interface ILoadoutManager<ItemData, SlotData> {

	ItemLoadoutSaveData<SlotData> getCurrentLoadout();

	ItemLoadoutCollectionSaveData<SlotData> getLoadouts();

	void setCurrentLoadout(int loadout);

	void setCurrentLoadout(ItemLoadoutSaveData<SlotData> loadout);

	int getUnlockedSlotsAmount();

	int getMaxSlots();

	/**
	 * Equip the item automatically to the first empty slot in the current loadout.
	 */
	void equip(ItemData item);

	/**
	 * Equip the item to a specific slot in the current loadout.
	 */
	void equip(ItemData item, int slot);

	/**
	 * Unequip the item from the current loadout.
	 */
	void unequip(ItemData item);

	/**
	 * Unequip all items from the current loadout.
	 */
	void unequipAll();

	int getEmptySlotIndexInCurrentLoadout();

	/**
	 * @return the index of the slot where the item is equipped in the current loadout. Returns -1 if the item is not
	 * equipped in any slot.
	 */
	int getSlotIndex(ItemData item);

	/**
	 * Get items to equip automatically when quick equip is triggered.
	 */
	Array<ItemData> getQuickEquipSuggestion();

	/**
	 * @return the available inventory of items.
	 */
	Array<ItemData> getInventory();

	/**
	 * A locked slot is skipped by unlocked counting, empty slot search and quick equip.
	 */
	boolean isSlotLocked(int slot);

	ItemData getItemData(SlotData slotData);

	SlotData getSlotData(ItemData item);

	void fireEquippedEvent(ItemData item, int slot);

	void fireUnequippedEvent(ItemData item, int slot);

	void fireLoadoutChangedEvent(int slot);

	void fireLoadoutTitleChangedEvent(int loadoutIndex);

	void setLoadoutTitle(int loadoutIndex, String title);

}
