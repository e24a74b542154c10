/*
 * Displays one military gear skin as a pressable tile: the skin icon, a tier badge in the
 * bottom-right corner, an optional set-member marker, and overlays for selected and in-use states.
 * setData binds a skin and clears all three states, so callers must set selected, used or locked
 * after binding, not before.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.widgets.LayerWidget;

public class SkinWidget extends PressableTable {
	private final Image skinIcon;
	private final Image skinTierImage;
	private final Image partOfSetImage;
	private final Table skinSlotOverlay;
	private final Table skinTierOverlay;
	private final Cell<Image> skinIconCell;
	private final Cell<Image> skinTierImageCell;
	private final LayerWidget selectedOverlay;
	private final LayerWidget usedOverlay;
	/**
	 * Holds the bound skin's name; it is null until setData runs.
	 */
	private String skinIdentifier;

	public String getSkinIdentifier() {
		return this.skinIdentifier;
	}

	public Cell<Image> getSkinIconCell() {

		return this.skinIconCell;
	}

	public Table getSkinTierOverlay() {
		return this.skinTierOverlay;
	}

	public Cell<Image> getSkinTierImageCell() {
		return this.skinTierImageCell;
	}

	public SkinWidget() {
		// The icon has no drawable until setData supplies one, and it scales to fit its cell.
		this.skinIcon = new Image((Drawable) null, Scaling.fit);
		this.skinTierImage = new Image();
		this.skinTierImage.setScaling(Scaling.fillY);
		this.partOfSetImage = new Image(Resources.getDrawable("ui/ui-skin-set-slot-icon"));

		this.skinSlotOverlay = new Table();
		this.skinSlotOverlay.setFillParent(true);
		this.skinSlotOverlay.add(this.partOfSetImage).expand().left().top();

		this.skinTierOverlay = new Table();
		this.skinTierOverlay.setFillParent(true);
		// 16 is Align.right, so the tier image hugs the right edge of its 78x40 cell, which sits
		// 10 units in from the bottom-right corner.
		this.skinTierImage.setAlign(16);
		this.skinTierImageCell = this.skinTierOverlay.add(this.skinTierImage).size(78, 40).expand().bottom().right().padBottom(10).padRight(10);

		this.selectedOverlay = new LayerWidget(Squircle.SQUIRCLE_35_BORDER.getDrawable(Color.valueOf("#fdff75")), 0);

		ILabel usedLabel = Labels.make(GameFont.STROKED_22, Color.valueOf("#a4fe7f"), I18NKeys.TACTICALS_IN_USE.getKey());
		usedLabel.setWrap(true);
		// 1 is Align.center, for the wrapped "in use" text.
		usedLabel.setAlignment(1);

		this.usedOverlay = new LayerWidget(Resources.getDrawable("ui/ui-item-in-use-frame"), 0);
		// The label width is read at layout time from the widget's current width minus 50, so the
		// text wraps inside the frame at any widget size.
		this.usedOverlay.add(usedLabel).width(new Value() {
			@Override
			public float get(Actor context) {
				return SkinWidget.this.getWidth() - 50.0F;
			}
		});

		this.skinIconCell = this.add(this.skinIcon).grow().padTop(15f);

		// The order of addition sets draw order: tier overlay, then the in-use frame, then the
		// selection border on top. The set marker, added later in setData, is drawn above all of
		// them.
		this.addActor(this.skinTierOverlay);
		this.addActor(this.usedOverlay);
		this.addActor(this.selectedOverlay);
	}

	public void setLocked(boolean locked) {
		// Red marks a locked skin. The widget and each of its images are tinted one by one, and
		// the same calls with false restore white.
		this.setColor(locked ? Color.RED : Color.WHITE);
		this.skinIcon.setColor(locked ? Color.RED : Color.WHITE);
		this.partOfSetImage.setColor(locked ? Color.RED : Color.WHITE);
		this.skinTierImage.setColor(locked ? Color.RED : Color.WHITE);
	}

	public void setSelected(boolean selected) {
		this.selectedOverlay.setVisible(selected);
	}

	public void setUsed(boolean used) {
		this.usedOverlay.setVisible(used);
	}

	public void setData(MilitaryGearSkinData data) {
		GameData gameData = GameData.get();
		// A skin counts as part of a set when the game data has a skin group for its name.
		this.setData(data, gameData.getMilitaryGearSkinGroupBySkin(data.getName()) != null);
	}

	public void setData(MilitaryGearSkinData skinData, boolean isPartOfSet) {
		this.skinIcon.setDrawable(skinData.getIcon());
		// A skin that is not in a set has its marker removed and its background reset, so a reused
		// widget never keeps a marker from an earlier skin.
		if (isPartOfSet) {
			this.addActor(this.skinSlotOverlay);
			this.setBackground(Resources.getDrawable("ui/ui-skin-set-slot"));
		} else {
			this.removeActor(this.skinSlotOverlay);
			this.setBackground(Resources.getDrawable("ui/ui-skin-slot"));
		}

		this.skinTierImage.setDrawable(skinData.getTier().getIcon());

		this.skinIdentifier = skinData.getName();
		// Rebinding always clears the selected, used and locked states.
		this.resetStates();
	}

	private void resetStates() {
		this.setSelected(false);
		this.setUsed(false);
		this.setLocked(false);
	}

}
