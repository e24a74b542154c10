/*
 * Applies max-level conversion to tactical items. TacticalsManager supplies the maxed check, the
 * convert amount, the inventory, and the draw machine on its API instance. A single reward goes
 * through TacticalsManager.addItem plus a TacticalsAddedEvent, while the bulk path from convertAll
 * raises the quantity on the item's save entry directly. Each completed conversion saves locally,
 * calls updateUserTacticals, and shows the drop screen when anything was drawn.
 */
package com.dralevia.zombieoutpost.logic.missions.managers.convert;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.missions.TacticalItemData;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;
import com.dralevia.zombieoutpost.events.missions.TacticalAddedEvent;
import com.dralevia.zombieoutpost.events.missions.TacticalsAddedEvent;
import com.dralevia.zombieoutpost.events.missions.tacticals.TacticalConvertedEvent;
import com.dralevia.zombieoutpost.logic.leaderboard.RemoteSaveDataManager;
import com.dralevia.zombieoutpost.logic.missions.TacticalItem;
import com.dralevia.zombieoutpost.logic.missions.managers.TacticalsManager;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.screens.drop.TacticalConvertDropScreen;

public class TacticalMaxLevelItemConvertor extends AMaxLevelItemConvertor<TacticalItem, TacticalItemData> {

	@Override
	protected boolean isItemMaxed(TacticalItem item) {
		return TacticalsManager.isItemMaxed(item);
	}

	@Override
	public int getConvertAmount() {
		return TacticalsManager.getConfig().getConvertAmount();
	}

	@Override
	protected TacticalItemData drawFromRarity(int nextRarity) {
		return API.get(TacticalsManager.class).getDrawMachine().drawFromRarity(DrawRarity.fromNumber(nextRarity));
	}

	@Override
	protected void addItem(TacticalItemData data) {
		TacticalsManager.addItem(data);
		API.get(EventModule.class).quickFire(TacticalsAddedEvent.class);
	}

	/**
	 * Keys the save entry by the reward's id rather than its name, adds the whole count at once,
	 * and fires one TacticalAddedEvent carrying that count. Unlike the single add, it fires no
	 * TacticalsAddedEvent.
	 */
	@Override
	protected void addItem(TacticalItemData data, int count) {
		if (data == null) return;
		if (count <= 0) return;

		String itemId = data.getId();
		TacticalItem tactical = TacticalsManager.getSaveData().getOrCreateItemSaveData(itemId);
		tactical.setQuantity(tactical.getQuantity() + count);
		TacticalAddedEvent.fire(tactical, count);
	}

	@Override
	protected Iterable<TacticalItem> getItems() {
		return TacticalsManager.getSaveData().getInventory();
	}

	@Override
	protected void fireConvertedEvent(TacticalItem item) {
		TacticalConvertedEvent.fire(item);
	}

	/**
	 * Saving runs even when nothing was drawn, and in that case only the drop screen is skipped.
	 * The screen receives the grouped order and counts.
	 */
	@Override
	protected void onConvertComplete(Array<TacticalItemData> rewardsInOrder, ObjectIntMap<TacticalItemData> rewards) {
		API.get(SaveData.class).save();
		RemoteSaveDataManager.updateUserTacticals();

		if (rewardsInOrder == null || rewardsInOrder.isEmpty()) return;

		CustomScreenManager.show(TacticalConvertDropScreen.class).setGroupedData(rewardsInOrder, rewards);
	}
}
