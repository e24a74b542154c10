/*
 * Lists the regular gear items of one rarity as a grid inside a scroll pane, padded with blank
 * tiles, and each tile opens the minimal info dialog for its item. setData pulls the rarity's
 * items from game data and builds the title from the rarity name and item count. It then adds
 * pooled gear widgets, skipping consumables, tokens and items whose LTE name is anything other
 * than "none". setData only appends to the container, and hide calls freeChildren on it.
 */
package com.dralevia.zombieoutpost.ui.dialogs.gears;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Rarity;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.pages.missions.MRarity;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.gear.BlankGearWidget;
import com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.gear.PeacefulGearWidget;

public class PeacefulGearsRarityInfoDialog extends ADialog {

	private WidgetsContainer<Table> widgetsContainer;

	/**
	 * Tiles per row, used when padding the grid with blanks.
	 */
	private final int widgetPerRow = 4;
	/**
	 * Minimum number of rows, so short lists still fill the scroll area.
	 */
	private final int minRow = 3;

	public PeacefulGearsRarityInfoDialog () {
		initDialogBorder();
		wrapTitle(900);
	}

	@Override
	protected void constructContent (Table content) {
		CustomScrollPane scrollPane = WidgetLibrary.SCROLL_PANE(widgetsContainer = new WidgetsContainer<>(232,
				242,
				4, 28, 38));

		content.pad(50, 90, 90, 90);
		content.add(scrollPane).maxHeight(1400).growX();
	}

	public void setData(Rarity rarity) {
		Array<PeacefulGearItemData> items = GameData.get().getPeacefulGearGameData().getPeacefulGearRarityMap().get(rarity);

		Localization localization = API.get(Localization.class);
		CharSequence rarityName = localization.getTranslatedKey(MRarity.getTitle(rarity));
		// The count is the size of the whole rarity list, taken before any items are skipped
		// below.
		titleLabel.format(rarityName, items.size);

		int counter = 0;
		for (PeacefulGearItemData itemData : items) {

			if (itemData.isConsumable() || itemData.isToken()) {
				continue;
			}

			if (!"none".equals(itemData.getLteName())) {
				continue;
			}

			PeacefulGearWidget gearWidget = Pools.obtain(PeacefulGearWidget.class);
			// A widget taken from the pool may carry state from an earlier use, so it is reset
			// before being configured.
			gearWidget.resetToDefaults();
			gearWidget.setShowLevel(false);
			gearWidget.setShowAmount(false);
			gearWidget.setData(itemData);
			gearWidget.setOnClick(() -> {
				// Opens the shared minimal dialog and fills it with this item at level 0.
				DialogManager.show(MinimalGearInfoDialog.class).setData(itemData);
			});
			widgetsContainer.add(gearWidget);

			counter++;
		}

		// fill up with blanks to at least minRow rows and to a full last row
		while (counter < widgetPerRow * minRow || counter % widgetPerRow != 0) {
			BlankGearWidget blankGearWidget = Pools.obtain(BlankGearWidget.class);
			widgetsContainer.add(blankGearWidget);
			counter++;
		}
	}

	@Override
	protected String getDialogTitle () {
		return I18NKeys.RARITY_PEACEFUL_GEAR_COUNT.getKey();
	}

	@Override
	public void hide () {
		super.hide();
		// freeChildren runs after super.hide, emptying the container that setData appends to.
		widgetsContainer.freeChildren();
	}
}
