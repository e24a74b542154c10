/*
 * Draws the icon part of a manager descriptor: a main image that fills the widget and a 56px badge
 * overlaid in the top-right corner. `setManager` and `setIconsOverride` both reset the badge,
 * background, aspect ratio and icon padding, then set new images and `pack`. A station manager
 * gets a background region whose width/height ratio is stored, and its item icon is padded by
 * fractions of the widget's size. `drawBackground` draws that background at the stored ratio,
 * fitted and centered in the widget rather than stretched.
 */
package com.dralevia.zombieoutpost.ui.widgets.lte.awesome;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.StationManagerData;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.CardManager;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.CurrencyManager;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.GlobalManager;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.Manager;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.SpeedManager;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.StationManager;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.TimeManager;

public class ASMDescriptorIcon extends Table {

	/**
	 * Read by `drawBackground`; stays 1 unless a station background has been set.
	 */
	private float aspectRatio = 1f; // width / height
	private final Image icon, miniIcon;
	private final Cell<Image> iconCell;

	public ASMDescriptorIcon() {
		icon = new Image();
		icon.setScaling(Scaling.fit);

		miniIcon = new Image();
		miniIcon.setScaling(Scaling.fit);

		Table table = new Table();
		table.setFillParent(true);
		// The badge sits in a fill-parent overlay table, so it takes no layout space; pad -5
		// pushes it slightly past the corner.
		table.add(miniIcon).size(56).expand().top().right().pad(-5);
		iconCell = add(icon).grow();

		addActor(table);
	}

	/**
	 * Resetting first keeps no badge, background or padding from the previous manager.
	 */
	public void setManager(Manager<?> manager) {
		miniIcon.setDrawable(null);
		aspectRatio = 1f;

		setBackground((Drawable) null);
		icon.setDrawable(null);
		iconCell.pad(0);

		if (manager instanceof StationManager) {
			StationManagerData stationManagerData = ((StationManager) manager).getData();
			setupForStationManager(stationManagerData);
		} else if (manager instanceof SpeedManager) {
			icon.setDrawable(Resources.getDrawable("ui-lte-icon-speed"));
		} else if (manager instanceof GlobalManager) {
			icon.setDrawable(Resources.getDrawable("ui-lte-global-profit-icon"));
		} else if (manager instanceof TimeManager) {
			// Only `CurrencyManager` and `CardManager` subtypes get images; any other
			// `TimeManager` is left with an empty icon.
			if (manager instanceof CurrencyManager) {
				icon.setDrawable(Resources.getDrawable("asm/ui-asm-uc"));
				miniIcon.setDrawable(Resources.getDrawable("ui-lte-plus-icon"));
			} else if (manager instanceof CardManager) {
				icon.setDrawable(Resources.getDrawable("ui-lte-cards-icon"));
				miniIcon.setDrawable(Resources.getDrawable("ui-lte-plus-icon"));
			}
		}

		pack();
	}

	public void setIconsOverride(Drawable icon, Drawable miniIcon) {
		this.miniIcon.setDrawable(null);
		aspectRatio = 1f;

		setBackground((Drawable) null);
		this.icon.setDrawable(null);
		iconCell.pad(0);

		this.icon.setDrawable(icon);
		this.miniIcon.setDrawable(miniIcon);

		pack();
	}

	private void setupForStationManager(StationManagerData stationManagerData) {
		final String name = stationManagerData.getName();
		setBackgroundWithAspectRatio("ui-lte-station-bg-" + name);
		// Region numbers are the slot index plus one, e.g. index 0 loads "asm/ui-slot-1-item".
		final Drawable itemDrawable = Resources.getDrawable("asm/ui-slot-" + (stationManagerData.getIndex() + 1) + "-item");
		icon.setDrawable(itemDrawable);
		// For "u4", the sides get 18% of the height, or 26% of the width when the item is wider
		// than tall; the bottom gets 34% of the height.
		if (name.equals("u4")) {
			float w = itemDrawable.getMinWidth();
			float h = itemDrawable.getMinHeight();
			final Value vertical = Value.percentHeight(0.17999999f, this);
			final Value horizontal;
			if (w > h) {
				horizontal = Value.percentWidth(0.26f, this);
			} else {
				horizontal = vertical;
			}
			final Value bottom = Value.percentHeight(0.33999997f, this);
			iconCell.pad(vertical, horizontal, bottom, vertical);
		} else if (name.equals("u5")) {
			final Value vertical = Value.percentHeight(0.21f, this);
			final Value top = Value.percentHeight(0.31f, this);
			iconCell.pad(top, vertical, vertical, vertical);
		} else {
			// Any other station name gets uniform padding of 26% of the height.
			iconCell.pad(Value.percentHeight(0.26f, this));
		}
	}

	private void setBackgroundWithAspectRatio(String name) {
		TextureRegion bg = API.get(Resources.class).getRegion(name);
		// A 300x200 region gives a ratio of 1.5.
		aspectRatio = (float) bg.getRegionWidth() / bg.getRegionHeight();

		setBackground(Resources.getDrawable(name));
	}

	@Override
	protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
		if (getBackground() == null) return;

		final float containerWidth = this.getWidth();
		final float containerHeight = this.getHeight();
		float backgroundWidth = containerWidth;
		float backgroundHeight = containerWidth / aspectRatio;

		if (backgroundHeight > containerHeight) {
			backgroundHeight = containerHeight;
			backgroundWidth = containerHeight * aspectRatio;
		}

		final float finalX = (int) (x + (containerWidth - backgroundWidth) / 2f);
		final float finalY = (int) (y + (containerHeight - backgroundHeight) / 2f);
		final float finalWidth = (int) backgroundWidth;
		final float finalHeight = (int) backgroundHeight;

		getBackground().draw(batch, finalX, finalY, finalWidth, finalHeight);
	}
}
