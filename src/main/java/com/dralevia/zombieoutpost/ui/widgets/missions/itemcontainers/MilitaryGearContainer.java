/*
 * Military gear slot widget that layers extra visuals over the base item tile: a count badge at
 * the top-right, a tier icon at the bottom-right with an enlarged touch area, and pattern and glow
 * overlays chosen by the rarity style. constructOverlay creates all of these while the superclass
 * constructor runs. setData applies rarity, icon, level and tier in that order, while setEmpty
 * hides the tier icon and detaches both overlays.
 */
package com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.MissionItemData;
import com.dralevia.zombieoutpost.logic.missions.MMilitaryGearItem;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.ui.pages.missions.MilitaryGearRarityData;
import com.dralevia.zombieoutpost.ui.pages.missions.MilitaryGearRarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.LayerWidget;
import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;

public class MilitaryGearContainer extends SlotMissionItemContainer<MMilitaryGearItem> {


	/**
	 * The fields below are assigned in constructOverlay during the superclass constructor. They
	 * must keep no initializers, because those would run afterwards and overwrite them with null.
	 */
	private PressableTable tierIconWrapper;

	private Cell<PressableTable> tierIconWrapperCell;

	private Image tierIcon;

	private NotificationWidget notificationWidget;

	private Table patternOverlay;

	private Table patternTable;

	private LayerWidget glowOverlay;

	public PressableTable getTierIconWrapper () {
		return tierIconWrapper;
	}

	public Cell<PressableTable> getTierIconWrapperCell () {
		return tierIconWrapperCell;
	}

	public NotificationWidget getNotificationWidget() {
		return notificationWidget;
	}

	public MilitaryGearContainer(MissionItemData.ItemSlot slot) {
		super(slot);
	}

	public MilitaryGearContainer() {

	}

	@Override
	protected void constructOverlay (Table overlay) {
		super.constructOverlay(overlay);

		notificationWidget = new NotificationWidget(70, FontSize.SIZE_28);
		notificationWidget.setPriority(INotificationProvider.Priority.ORANGE);
		notificationWidget.showNumber(true);

		Table wrapper = new Table();
		wrapper.setFillParent(true);
		// The wrapper is a direct child of this container rather than of the overlay, and it
		// ignores touches so clicks pass through to the tile.
		wrapper.setTouchable(Touchable.disabled);

		wrapper.add(notificationWidget).expand().top().right().pad(63, 0, 0, 55);

		addActor(wrapper);

		hideNotification();

		tierIcon = new Image();
		tierIcon.setScaling(Scaling.fillY);

		tierIconWrapper = new PressableTable() {
			// Widens the touch area so that it spans 120 units around the icon
			@Override
			public Actor hit (float x, float y, boolean touchable) {
				// Worked example: a 40-wide icon gives touchPad 40, so x from -40 to 80 is
				// accepted, a span of 120. The same pad is used vertically, so a 40-high icon
				// accepts y from -40 to 80. A width over 120 makes the pad negative and shrinks
				// the area.
				float touchPad = (120 - getWidth()) / 2;
				float w = getWidth();
				float h = getHeight();

				if ((x < -touchPad || x > w + touchPad || y < -touchPad || y > h + touchPad)) return null;

				return this;
			}
		};
		tierIcon.setAlign(Align.right);
		tierIconWrapper.add(tierIcon).grow();
		// No row() follows the base overlay's last row, so the tier icon shares the level label's
		// bottom row and is pushed to the right.
		tierIconWrapperCell = overlay.add(tierIconWrapper).expand().right().bottom().height(40).pad(0, 0, 10, 15);


		// The pattern and glow overlays are created here but attached only by setRarity, when the
		// style asks for them.
		patternOverlay = new Table();
		patternOverlay.setFillParent(true);
		patternOverlay.setTouchable(Touchable.disabled);

		patternTable = new Table();
		patternOverlay.add(patternTable).expand().right().bottom();

		glowOverlay = new LayerWidget(Resources.getDrawable("ui/ui-item-bg-glow"), 15);
		glowOverlay.setTouchable(Touchable.disabled);
	}

	public void setRarity (MilitaryGearRarityData military) {
		MilitaryGearRarityStyle style = military.getMilitaryGearRarityStyle();

		Drawable borderDrawable = style.getBorderDrawable();
		borderImage.setDrawable(borderDrawable);

		setBackground(style.getBackgroundDrawable());

		if (style.hasPattern()) {
			patternTable.setBackground(style.getItemPattern());
			addActor(patternOverlay);
			// Sent to the back so the pattern draws beneath the icon and the other children.
			patternOverlay.toBack();
		} else {
			removeActor(patternOverlay);
		}

		if (military.getMilitaryGearRarityStyle().hasGlow()) {
			glowOverlay.setColor(style.getGlowColor());
			addActor(glowOverlay);
		} else {
			removeActor(glowOverlay);
		}

		setStars(military.getStars());

		// The glow was just added last, on top of everything; moving the badge's wrapper to the
		// front keeps the badge visible above it.
		notificationWidget.getParent().toFront();

	}

	@Override
	public void setData(MMilitaryGearItem itemSaveData) {
		this.itemSaveData = itemSaveData;

		// Unlike the base setData, this also applies rarity, level and tier, and it shows the tier
		// icon and level label again after setEmpty may have hidden them.
		if(itemSaveData == null) {
			setEmpty();
			return;
		}

		setRarity(itemSaveData.getMilitaryGearRarityData());

		setIcon(itemSaveData.getIcon());

		setLevel(itemSaveData.getLevel());

		setTierIcon(GameData.get().getSkinDataOrDefault(itemSaveData.getSkin(), itemSaveData.getSlot()).getTier().getIcon());

		tierIcon.setVisible(true);

		levelLabel.setVisible(true);
	}

	public void updateSkin() {
		// Needs itemSaveData to be set and its skin to be a key in the skins map. It refreshes
		// only the icon and tier, leaving rarity and level as they were.
		super.setIcon(itemSaveData.getIcon());

		MilitaryGearSkinData militaryGearSkinData = GameData.get().getMilitaryGearSkinsMap().get(itemSaveData.getSkin());

		tierIcon.setVisible(true);
		Drawable tier = militaryGearSkinData.getTier().getIcon();
		tierIcon.setDrawable(tier);
	}

	public void setTierIcon(Drawable icon) {
		tierIcon.setDrawable(icon);
	}

	@Override
	public void setEmpty () {
		super.setEmpty();
		tierIcon.setVisible(false);

		removeActor(glowOverlay);
		removeActor(patternOverlay);
	}

	public void showNotification(int count) {
		notificationWidget.setCount(count);
		notificationWidget.setVisible(true);
	}

	public void hideNotification(){
		notificationWidget.setVisible(false);
	}
}
