/*
 * Shows one saved trade gear item in a loadout slot, with a level badge. setData clears the slot,
 * stores the item, fills the trade gear container, swaps that container into the inherited holder
 * and sets the badge from the item's level and rarity style. setEmpty returns the holder to the
 * empty view. A click opens the trade gear info dialog for the stored item.
 */
package com.dralevia.zombieoutpost.ui.widgets.loadout.component;

import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.gears.TradeGearInfoDialog;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.containers.TradeGearContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.LevelBadgeComponent;

public final class TradeGearLoadoutComponent extends UniversalLoadoutComponent<ItemSaveData> {

	static {
		Pooling.WIDGET_POOL.addPool(TradeGearLoadoutComponent::new, TradeGearLoadoutComponent.class);
	}

	private ItemSaveData itemSaveData;

	private final TradeGearContainer itemContainer;

	private final LevelBadgeComponent currentLevelBadgeComponent;

	public TradeGearLoadoutComponent() {
		this.itemContainer = new TradeGearContainer();
		this.itemContainer.setOnClick(() -> {
			// Ignores clicks while no item has been set.
			if(itemSaveData == null) return;

			DialogManager.get(TradeGearInfoDialog.class).setData(itemSaveData);
			DialogManager.show(TradeGearInfoDialog.class);
		});

		currentLevelBadgeComponent = new LevelBadgeComponent();
		// Placeholder values of level 0 and common style, shown until setData runs.
		currentLevelBadgeComponent.setData(itemContainer.getScaleProvider(),0, RarityStyle.COMMON);

		itemContainer.addActor(currentLevelBadgeComponent);
	}

	@Override
	public void setData(ItemSaveData data) {
		// A null item leaves the slot on the empty view placed by this call.
		setEmpty();
		if(data == null) return;
		this.itemSaveData = data;
		itemContainer.setData(data);

		container.setActor(itemContainer);

		// The cast narrows the saved level to the int that the badge takes.
		int level = (int) itemSaveData.getLevel();
		RarityStyle style = itemSaveData.getRarity().getStyle();
		currentLevelBadgeComponent.setData(itemContainer.getScaleProvider(), level, style);
	}

	@Override
	public void setEmpty() {
		super.setEmpty();
		this.itemContainer.setEmpty();
	}
}
