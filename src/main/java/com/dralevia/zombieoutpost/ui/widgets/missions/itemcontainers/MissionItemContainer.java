/*
 * Base tile for a mission item: an icon filling the table, an overlay of stars and a level label
 * drawn over it, and a lock layer attached only while locked. The constructor calls
 * constructOverlay and initLockedLayer before any subclass fields or initializer blocks run, and
 * subclasses override these methods to restyle the tile. setData shows the item's icon or falls
 * back to setEmpty, and the stored item doubles as the emptiness flag.
 */
package com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.data.Rarity;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.missions.MissionItemData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.AMQItem;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.pages.missions.MRarity;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.missions.StarWidget;

public class MissionItemContainer<T extends AMQItem> extends BorderedTable {

	protected ILabel levelLabel;
	protected StarWidget starWidget;
	protected Image icon;
	protected Cell<StarWidget> starWidgetCell;
	protected Table overlay;

	protected Table lockedLayer;
	protected boolean locked;
	/**
	 * Subclasses change this cell's actor and padding, so its type is left open.
	 */
	protected Cell<?> iconCell;
	protected T itemSaveData;

	public Cell<?> getIconCell () {
		return iconCell;
	}

	public boolean isLocked () {
		return locked;
	}

	public ILabel getLevelLabel () {
		return levelLabel;
	}

	public StarWidget getStarWidget () {
		return starWidget;
	}

	public Cell<StarWidget> getStarWidgetCell () {
		return starWidgetCell;
	}

	public T getItemSaveData () {
		return itemSaveData;
	}

	public MissionItemContainer() {
		icon = new Image();
		icon.setScaling(Scaling.fit);

		iconCell = add(icon).grow();
		overlay = new Table();
		overlay.setFillParent(true);

		// Added after the icon cell so the overlay draws above it.
		addActor(overlay);
		constructOverlay(overlay);

		// Created but not attached here. setLocked adds it later, which places it above the
		// overlay and the other children added before it.
		lockedLayer = new Table();
		lockedLayer.setFillParent(true);

		initLockedLayer(lockedLayer);
	}

	protected void constructOverlay(Table overlay) {
		levelLabel = Labels.make(GameFont.STROKED_20, ColorLibrary.WHITE.getColor(), I18NKeys.MISSIONS_LV_N.getKey());

		starWidget = StarWidget.MAKE_HORIZONTAL();
		starWidgetCell = overlay.add(starWidget).expand().left().top().padLeft(11).padTop(13);

		overlay.row();

		overlay.add(levelLabel).expand().bottom().left().padBottom(10).padLeft(20).width(150);
	}

	protected void initLockedLayer(Table lockedLayer) {
		Image lockIcon = new Image(Resources.getDrawable("ui/ui-lock"), Scaling.fit);
		lockedLayer.add(lockIcon).size(62, 84).expand().bottom().right();
	}

	public void setIcon(Drawable drawable) {
		icon.setDrawable(drawable);
		// Resets all padding to zero, so padding set by other calls is lost on each icon change.
		iconCell.pad(0);
	}

	public void setRarity(Rarity rarity) {
		borderImage.setDrawable(Squircle.SQUIRCLE_35_BORDER.getDrawable(ColorLibrary.RarityStyle.getBorderColor(rarity)));
		setBackground(Squircle.SQUIRCLE_35.getDrawable(ColorLibrary.RarityStyle.getBackgroundColor(rarity)));
	}

	public void setRarity(MRarity rarity) {
		setRarity(rarity.getRarity());
		setStars(rarity.getStars());
	}

	public void setLevel(int level) {
		// Stored levels start at 0 but are displayed from 1, so level 0 formats the label with 1.
		levelLabel.format(level + 1);
	}

	public void setStars(int stars) {
		starWidget.setStars(stars);
	}

	public void setData(T itemSaveData) {
		this.itemSaveData = itemSaveData;

		// The item is stored before the null check, so a null item leaves the slot empty with
		// isEmpty true.
		if(itemSaveData == null) {
			setEmpty();
			return;
		}

		setIcon(itemSaveData.getIcon());

	}

	@Override
	public void setEmpty () {
		super.setEmpty();
		setIcon(null);
		levelLabel.setVisible(false);
		setStars(0);

		// Cleared after the visual reset, so isEmpty reports true once this returns.
		itemSaveData = null;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
		if(locked) {
			addActor(lockedLayer);
		} else {
			// Removing a layer that is not attached does nothing, so repeated unlocks are
			// harmless.
			removeActor(lockedLayer);
		}
	}

	public boolean isEmpty(){
		return itemSaveData == null;
	}

	/**
	 * Maps nine item slots to the path of each slot's icon; ObjectMap.get returns null for a slot
	 * that is not listed.
	 */
	public static final ObjectMap<MissionItemData.ItemSlot, String> slotRegions = new ObjectMap<>();

	static {
		slotRegions.put(MissionItemData.ItemSlot.WEAPON, "ui/icons/ui-slot-weapon-icon");
		slotRegions.put(MissionItemData.ItemSlot.MELEE, "ui/icons/ui-slot-meele-icon");
		slotRegions.put(MissionItemData.ItemSlot.HEAD, "ui/icons/ui-slot-head-icon");
		slotRegions.put(MissionItemData.ItemSlot.BODY, "ui/icons/ui-slot-body-icon");
		slotRegions.put(MissionItemData.ItemSlot.GLOVES, "ui/icons/ui-slot-glove-icon");
		slotRegions.put(MissionItemData.ItemSlot.SHOES, "ui/icons/ui-slot-shoes-icon");
		slotRegions.put(MissionItemData.ItemSlot.TACTICAL, "ui/icons/ui-slot-tactical-icon");
		slotRegions.put(MissionItemData.ItemSlot.PET, "ui/icons/ui-slot-pet-icon");
		slotRegions.put(MissionItemData.ItemSlot.FLAG, "ui/icons/ui-slot-flag-icon");
	}

}
