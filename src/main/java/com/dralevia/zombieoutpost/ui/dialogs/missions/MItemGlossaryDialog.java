/*
 * Lists the skins of one item slot in two scrolling grids, owned and not found. setData must come
 * before show: it stores the slot, fetches the unlocked and locked skins from MissionsManager,
 * sorts them, fills the count and title labels, and rebuilds both grids with pooled SkinWidgets
 * whose clicks open SkinInfoDialog. show throws if no slot was ever set.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.data.missions.MissionItemData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;

public class MItemGlossaryDialog extends ADialog {

	private WidgetsContainer<SkinWidget> lockedSkinsContent, unlockedSkinsContent;
	private ILabel notFoundLabel;
	private ILabel ownedLabel;

	private Array<MilitaryGearSkinData> unlockedSkinsArray;
	private Array<MilitaryGearSkinData> lockedSkinsArray;
	private MissionItemData.ItemSlot currentSlot;

	public MItemGlossaryDialog () {
		initDialogBorder();
	}

	@Override
	protected void constructContent (Table table) {
		// Both grids are built with the same constructor values and padding, so owned and missing
		// skins line up the same way.
		lockedSkinsContent = new WidgetsContainer<>(232, 4, 30);
		lockedSkinsContent.pad(30f, 55f, 70f, 55f);

		unlockedSkinsContent = new WidgetsContainer<>(232, 4, 30);
		unlockedSkinsContent.pad(30f, 55f, 70f, 55f);

		CustomScrollPane unlockedSkins = WidgetLibrary.SCROLL_PANE(unlockedSkinsContent);
		CustomScrollPane lockedSkins = WidgetLibrary.SCROLL_PANE(lockedSkinsContent);

		notFoundLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#49403d"), I18NKeys.NOT_FOUND_X.getKey());
		ownedLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#49403d"), I18NKeys.OWNED_X.getKey());

		table.pad(0f, 55f, 30f, 55f);

		// The title wraps and is centered within 950 width, so long translated slot titles fit.
		titleLabel.setWrap(true);
		titleLabel.setAlignment(Align.center);
		titleLabelCell.width(950);

		Table table2 = new Table();
		table2.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#bebab7")));
		table2.pad(15f, 40f, 15f, 40f);
		table2.defaults().spaceTop(15f);
		table2.add(ownedLabel);
		table2.row();
		// Each list is capped at 800 high and scrolls past that.
		table2.add(unlockedSkins).growX().maxHeight(800f);
		table2.row();
		table2.add(notFoundLabel);
		table2.row();
		table2.add(lockedSkins).growX().maxHeight(800f);
		table.add(table2).grow();
	}

	@Override
	protected String getDialogTitle () {
		return I18NKeys.X_SKINS_GLOSSARY.getKey();
	}

	@Override
	public void show () {
		// The check only fails before the first setData. Later calls reuse the last slot's
		// content, because show does not refresh it.
		if (currentSlot == null) throw new IllegalArgumentException("You need to specify a current slot for a glossary dialog!");
		super.show();
	}

	/**
	 * Each grid is emptied with freeChildren before refilling. Each skin's click handler captures
	 * its own data, so it opens SkinInfoDialog on that skin.
	 */
	private void repopulate () {
		unlockedSkinsContent.freeChildren();
		for (MilitaryGearSkinData skinData : unlockedSkinsArray) {
			final SkinWidget skinWidget = Pools.obtain(SkinWidget.class);
			skinWidget.setData(skinData);
			skinWidget.setOnClick(() -> {
				DialogManager.get(SkinInfoDialog.class).setData(skinData);
				DialogManager.show(SkinInfoDialog.class);
			});
			// The locked flag is the only difference between widgets in the two grids.
			skinWidget.setLocked(false);
			unlockedSkinsContent.add(skinWidget);
		}

		lockedSkinsContent.freeChildren();
		for (MilitaryGearSkinData skinData : lockedSkinsArray) {
			final SkinWidget skinWidget = Pools.obtain(SkinWidget.class);
			skinWidget.setData(skinData);
			skinWidget.setOnClick(() -> {
				DialogManager.get(SkinInfoDialog.class).setData(skinData);
				DialogManager.show(SkinInfoDialog.class);
			});
			skinWidget.setLocked(true);
			lockedSkinsContent.add(skinWidget);
		}
	}

	/**
	 * The arrays are sorted by their natural order before the counts and grids are built. For
	 * example, 3 unlocked and 5 locked skins give "owned 3" and "not found 5", and the title is
	 * formatted with the translated camel-case title of the slot.
	 */
	public void setData (MissionItemData.ItemSlot currentSlot) {
		this.currentSlot = currentSlot;
		unlockedSkinsArray = MissionsManager.getUnlockedSkinsForSlot(currentSlot);
		lockedSkinsArray = MissionsManager.getLockedSkinsForSlot(currentSlot);
		unlockedSkinsArray.sort();
		lockedSkinsArray.sort();

		ownedLabel.format(unlockedSkinsArray.size);
		notFoundLabel.format(lockedSkinsArray.size);
		titleLabel.format(API.get(Localization.class).getTranslatedKey(currentSlot.getCamelCaseTitle()));
		repopulate();
	}
}
