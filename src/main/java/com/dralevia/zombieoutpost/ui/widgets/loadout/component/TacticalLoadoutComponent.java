/*
 * Shows one tactical item in a loadout slot, with a level badge in the item's rarity style.
 * setData clears the slot, stores the item, fills the tactical container, swaps it into the
 * inherited holder and updates the badge. A click first goes to an optional consumer and otherwise
 * opens the tactical info dialog. setEmpty drops both the item and the consumer.
 */
package com.dralevia.zombieoutpost.ui.widgets.loadout.component;

import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.utils.Consumer;
import com.dralevia.zombieoutpost.logic.missions.TacticalItem;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.info.tactical.TacticalInfoDialog;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.containers.TacticalContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.LevelBadgeComponent;

public final class TacticalLoadoutComponent extends UniversalLoadoutComponent<TacticalItem> {

	static {
		Pooling.WIDGET_POOL.addPool(TacticalLoadoutComponent::new, TacticalLoadoutComponent.class);
	}

	private TacticalItem itemData;

	private Consumer<TacticalItem> onItemClick;

	private final TacticalContainer itemContainer;

	private final LevelBadgeComponent currentLevelBadgeComponent;

	public TacticalLoadoutComponent() {
		this.itemContainer = new TacticalContainer();
		this.itemContainer.setOnClick(() -> {
			// No item is held before the first setData or after setEmpty, so the click is ignored
			// then.
			if(itemData == null) return;

			if(onItemClick != null) {
				// The consumer replaces the dialog entirely, because the return skips the code
				// below.
				onItemClick.accept(itemData);
				return;
			}

			DialogManager.get(TacticalInfoDialog.class).setData(itemData);
			DialogManager.show(TacticalInfoDialog.class);
		});

		currentLevelBadgeComponent = new LevelBadgeComponent();
		// The badge starts at level 0 with common style and lives inside the container, so it
		// appears only with the item view.
		currentLevelBadgeComponent.setData(itemContainer.getScaleProvider(),0, RarityStyle.COMMON);

		itemContainer.addActor(currentLevelBadgeComponent);
	}

	@Override
	public void setData(TacticalItem data) {
		// Because this also clears onItemClick, any consumer has to be set again after every
		// setData.
		setEmpty();
		if(data == null) return;
		this.itemData = data;
		itemContainer.setData(data);

		container.setActor(itemContainer);

		int level = itemData.getLevel();
		RarityStyle style = itemData.getRarity().getStyle();
		currentLevelBadgeComponent.setData(itemContainer.getScaleProvider(), level, style);
	}

	public void setOnItemClick(Consumer<TacticalItem> consumer) {
		this.onItemClick = consumer;
	}

	@Override
	public void setEmpty() {
		super.setEmpty();
		this.itemData = null;
		// Clearing the consumer here stops a pooled component from keeping the previous user's
		// handler.
		this.onItemClick = null;
		this.itemContainer.setEmpty();
	}
}
