/*
 * Draws a left-aligned row of 48-unit star images in which the first currentStars stars take the
 * colour picked by starLevelGroup and the rest stay gray. setMaxStars rebuilds the row from a
 * cache of images that only grows, setCurrentStars enlarges the row when the count exceeds the
 * maximum, and setStarColor recolours the lit stars.
 */
package com.dralevia.zombieoutpost.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.Resources;

import java.util.ArrayList;

public class StarBarWidget extends Table {

	private final Color 				desabledColor = ColorLibrary.GRAY.getColor();
	private int 						currentStars;
	private int 						maxStars;
	/**
	 * Indexed by starLevelGroup; an index past the end lights stars gray, the same as unlit ones.
	 */
	private final Color[]				starGroupColor = {ColorLibrary.TUFTS_BLUE.getColor(), ColorLibrary.EMERALD_MID.getColor(), ColorLibrary.BRIGHT_LAVENDER.getColor(), ColorLibrary.RED_LIGHT.getColor(), ColorLibrary.YELLOW_RED.getColor(),
			Color.valueOf("#613aa2")
	};
	private int 						starLevelGroup;
	private final ArrayList<Image>	stars = new ArrayList<>();

	public StarBarWidget() {
		defaults().size(48).space(12).left();
	}

	public int getCurrentStars () {
		return currentStars;
	}

	public void setMaxStars (int maxStars) {
		// Negative counts are ignored; every rebuilt star starts gray, so lit stars need
		// setCurrentStars or setStarColor afterwards.
		if (maxStars < 0) return;
		this.maxStars = maxStars;
		clearChildren();
		for (int i = 0; i < maxStars; i++) {
			Image starImage;
			if (i < stars.size()) {
				starImage = stars.get(i);
			} else {
				starImage = new Image(API.get(Resources.class).obtainDrawable("ui-star-ic"), Scaling.fit);
				stars.add(starImage);
			}
			starImage.setColor(desabledColor);
			add(starImage);
		}
	}

	public void setCurrentStars (int starCount) {

		// Raising above the maximum rebuilds the row first, e.g. max 5 with a count of 7 gives 7
		// stars, all lit.
		if (starCount > maxStars) {
			setMaxStars(starCount);
		}

		this.currentStars = starCount;
		for (int i = 0; i < maxStars; i++) {
			Image image = stars.get(i);
			Color color;
			if (i < starCount) {
				if(starLevelGroup < starGroupColor.length) {
					color = starGroupColor[starLevelGroup];
				} else {
					color = desabledColor;
				}
			} else {
				color = desabledColor;
			}
			image.setColor(color);
		}
	}

	public void setStarColor(int starLevelGroup) {
		this.starLevelGroup = starLevelGroup;
		for (int i = 0; i < maxStars; i++) {
			Image image = stars.get(i);
			Color color;
			if (i < currentStars) {
				if(starLevelGroup < starGroupColor.length) {
					color = starGroupColor[starLevelGroup];
				} else {
					color = desabledColor;
				}
			} else {
				color = desabledColor;
			}
			image.setColor(color);
		}
	}
}
