/*
 * Lists the level's slots as icon tiles in a scroll pane for selection. getSelectionList walks the
 * sorted slot names and skips slots the current level marks as self-service. Slots that pass the
 * filter come first, and the rest follow dimmed and untouchable. hide() resets the filter to all,
 * so setFilter must be called again before each list that needs only unlocked slots.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.SlotDataXML;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class LevelItemSelectDialog extends ASelectorDialog {

	public enum Filter {
		all, unlocked
	}

	private Filter filter = Filter.all;

	public void setFilter(Filter filter) {
		this.filter = filter;
	}

	@Override
	protected void constructContent(Table dialogTable) {
		super.constructContent(dialogTable);
		inner.defaults().space(30);

		dialogTable.getCell(scrollPane)
				.pad(30)
				.width(880)
				.height(1000);
	}

	@Override
	public void hide() {
		super.hide();

		// reset back to default filter
		filter = Filter.all;
	}

	@Override
	protected Array<ISelectionItem> getSelectionList() {
		Array<ISelectionItem> unlockedItems = new Array<>();
		Array<ISelectionItem> lockedItems = new Array<>();

		Array<String> slotSortedArray = GameData.get().getLevelData().getSlotSortedArray();
		for (String slot : slotSortedArray) {
			// The self-service check reads the current level data, while the icon comes from the
			// level's slot definition.
			if(GameData.get().getCurrentLevelData().getSlotByName(slot).isSelfService()) continue;

			SlotDataXML slotDataXML = GameData.get().getLevelData().getSlotByName(slot);

			LevelItemWidget widget = new LevelItemWidget();
			widget.setFrom(slotDataXML);

			ISelectionItem item = new ISelectionItem();
			item.setWidget(widget);
			item.setId(slot);

			// With Filter.all every slot passes. With Filter.unlocked, a slot passes only if the
			// save context's slot levels contain its name.
			if (validateWithFilter(slot)) {
				unlockedItems.add(item);
			} else {
				widget.setAvailable(false);
				lockedItems.add(item);
			}
		}

		// Puts passing items first and failing ones after, keeping the sorted order within each
		// group.
		unlockedItems.addAll(lockedItems);
		return unlockedItems;
	}

	private boolean validateWithFilter(String id) {
		if (filter == Filter.all) return true;

		if (filter == Filter.unlocked) {
			SaveData saveData = API.get(SaveData.class);
			return saveData.getContext().getSlotLevels().contains(id);
		}

		return false;
	}

	@Override
	protected String getDialogTitle() {
		return I18NKeys.DIALOG_TITLE_LEVEL_ITEM_SELECT.getKey();
	}

	@Override
	protected void addToContent(Actor widget) {
		inner.add(widget).size(250).left();
	}

	@Override
	protected void selectionMade(ISelectionItem selectedItem) {

	}

	public class LevelItemWidget extends PressableTable {

		private final Image image;

		public LevelItemWidget() {
			setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#c2b8b0")));

			image = new Image();
			image.setScaling(Scaling.fit);

			add(image).grow().pad(25);
		}

		public void setFrom(SlotDataXML slotData) {
			// Appending "" turns the icon value into the string key used for the drawable lookup.
			image.setDrawable(Resources.getDrawable(slotData.getIcon() + ""));
		}

		/**
		 * Unavailable tiles ignore touches and drop to 0.2 alpha.
		 */
		public void setAvailable(boolean available) {
			if (available) {
				setTouchable(Touchable.enabled);
				getColor().a = 1f;
			} else {
				setTouchable(Touchable.disabled);
				getColor().a = .2f;
			}
		}
	}
}
