/*
 * Implements the base tile for tactical items, pairing TacticalItem save data and TacticalItemData
 * definitions with a TacticalContainer. Progress, equip and max-level queries are delegated to
 * TacticalsManager static helpers. Owned-data getters read the item back from the container and
 * need non-null data. Rarity and id come from the container's definition, which setGameData must
 * have set. A click opens TacticalEquipDialog for an owned item or TacticalInfoDialog for a
 * definition alone.
 */
package com.dralevia.zombieoutpost.ui.widgets.universal.inventory.item.container;

import com.dralevia.zombieoutpost.data.missions.TacticalItemData;
import com.dralevia.zombieoutpost.logic.missions.TacticalItem;
import com.dralevia.zombieoutpost.logic.missions.managers.TacticalsManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.info.tactical.TacticalEquipDialog;
import com.dralevia.zombieoutpost.ui.dialogs.info.tactical.TacticalInfoDialog;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.containers.TacticalContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.ScaleProvider;

public class TacticalInventoryItemContainer extends AInventoryItemContainer<TacticalItem, TacticalItemData, TacticalContainer> {

	public TacticalInventoryItemContainer(int width, int height) {
		super(width, height);
	}

	@Override
	protected TacticalContainer constructContainer() {
		return new TacticalContainer();
	}

	@Override
	protected void showInfoDialogForData(final TacticalItem item) {
		DialogManager.get(TacticalEquipDialog.class).setData(item);
		DialogManager.show(TacticalEquipDialog.class);
	}

	@Override
	protected void showInfoDialogForGameData(TacticalItemData gameData) {
		DialogManager.get(TacticalInfoDialog.class).setGameData(gameData);
		DialogManager.show(TacticalInfoDialog.class);
	}

	@Override
	protected TacticalItem getData() {
		return this.container.getData();
	}

	@Override
	protected ScaleProvider getScaleProvider() {
		return this.container.getScaleProvider();
	}

	@Override
	public void setGameData(TacticalItemData gameData) {
		// Stores the definition in both the base field, for the click fallback, and the container,
		// for rarity and id.
		super.setGameData(gameData);
		this.container.setGameData(gameData);
	}

	@Override
	protected boolean isMaxed() {
		return TacticalsManager.isItemMaxed(getData());
	}

	@Override
	protected int getCurrentCount() {
		return getData().getQuantity();
	}

	@Override
	protected int getEnhancementCost() {
		return TacticalsManager.getEnhanceCost(getData());
	}

	@Override
	protected int getConvertCost() {
		return TacticalsManager.getConvertCost();
	}

	@Override
	protected boolean isEquipped() {
		return TacticalsManager.isEquipped(getData());
	}

	@Override
	protected RarityStyle getRarityStyle() {
		return this.container.getGameData().getRarity().getStyle();
	}

	@Override
	public int getLevel() {
		final TacticalItem item = getData();

		return item.getLevel();
	}

	@Override
	public int getRarityOrdinal() {
		final TacticalItemData tacticalItem = this.container.getGameData();

		return tacticalItem.getRarity().ordinal();
	}

	@Override
	public String getId() {
		// Unlike books, the id here is the definition's own id rather than its name.
		return this.container.getGameData().getId();
	}
}
