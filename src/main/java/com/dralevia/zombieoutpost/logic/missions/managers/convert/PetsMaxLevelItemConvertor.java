/*
 * Applies max-level conversion to pets. PetsManager supplies the maxed check, the convert amount,
 * the inventory and the draws. A single reward goes through PetsManager.addItem plus a
 * PetsAddedEvent, while the bulk path from convertAll raises the quantity on the pet's save entry
 * directly. Each completed conversion saves locally, calls updateUserPets, and shows the drop
 * screen when anything was drawn.
 */
package com.dralevia.zombieoutpost.logic.missions.managers.convert;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;
import com.dralevia.zombieoutpost.events.missions.pets.PetAddedEvent;
import com.dralevia.zombieoutpost.events.missions.pets.PetConvertedEvent;
import com.dralevia.zombieoutpost.events.missions.pets.PetsAddedEvent;
import com.dralevia.zombieoutpost.logic.leaderboard.RemoteSaveDataManager;
import com.dralevia.zombieoutpost.pets.data.Pet;
import com.dralevia.zombieoutpost.pets.data.PetItemData;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.screens.drop.PetsConvertDropScreen;

public class PetsMaxLevelItemConvertor extends AMaxLevelItemConvertor<Pet, PetItemData> {

	@Override
	protected boolean isItemMaxed(Pet item) {
		return PetsManager.isItemMaxed(item);
	}

	@Override
	public int getConvertAmount() {
		return PetsManager.getConfig().getConvertAmount();
	}

	/**
	 * Draws through PetsManager's static method rather than through a draw machine fetched from an
	 * API instance.
	 */
	@Override
	protected PetItemData drawFromRarity(int nextRarity) {
		return PetsManager.drawFromRarity(DrawRarity.fromNumber(nextRarity));
	}

	@Override
	protected void addItem(PetItemData data) {
		PetsManager.addItem(data);
		API.get(EventModule.class).quickFire(PetsAddedEvent.class);
	}

	/**
	 * Finds or creates the save entry by the reward's name, adds the whole count at once, and
	 * fires one PetAddedEvent carrying that count. Unlike the single add, it fires no
	 * PetsAddedEvent.
	 */
	@Override
	protected void addItem(PetItemData data, int count) {
		if (data == null) return;
		if (count <= 0) return;

		Pet pet = PetsManager.getSaveData().getOrCreateItemSaveData(data.getName());
		pet.setQuantity(pet.getQuantity() + count);
		PetAddedEvent.fire(pet, count);
	}

	@Override
	protected Iterable<Pet> getItems() {
		return PetsManager.getSaveData().getInventory();
	}

	@Override
	protected void fireConvertedEvent(Pet item) {
		PetConvertedEvent.fire(item);
	}

	/**
	 * Saving runs even when nothing was drawn, and in that case only the drop screen is skipped.
	 * The screen receives the grouped order and counts.
	 */
	@Override
	protected void onConvertComplete(Array<PetItemData> rewardsInOrder, ObjectIntMap<PetItemData> rewards) {
		API.get(SaveData.class).save();
		RemoteSaveDataManager.updateUserPets();

		if (rewardsInOrder == null || rewardsInOrder.isEmpty()) return;

		CustomScreenManager.show(PetsConvertDropScreen.class).setGroupedData(rewardsInOrder, rewards);
	}
}
