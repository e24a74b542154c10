/*
 * Green rounded row showing an unlock icon, a stat title and its formatted value. The constructor
 * builds the fixed layout and set fills both labels, so one row can be reused for different stats.
 */
package com.dralevia.zombieoutpost.ui.widgets.pets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class PetStatUnlockedRow extends Table {

	private ILabel statLabel;
	private ILabel valueLabel;

	public PetStatUnlockedRow () {
		setBackground(Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("#7cb894")));
		Image lockIcon = new Image(Resources.getDrawable("ui-locked-stat-unlock-icon"));
		lockIcon.setScaling(Scaling.fit);

		statLabel = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor());
		valueLabel = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor());

		// The icon keeps a fixed 47×57 cell; both labels sit 5 units above the bottom edge, and
		// the value gets 15 units of right padding.
		add(lockIcon).size(47, 57);
		add(statLabel).spaceLeft(8).padBottom(5);
		add(valueLabel).spaceLeft(10).padBottom(5).padRight(15);
	}

	public void set(MStat stat, float value) {
		// Formatting depends on the stat, so the raw float is never printed directly.
		String valueString = MissionsManager.formatStatValue(stat, value);
		statLabel.setText(stat.getTitle());
		valueLabel.setText(valueString);
	}

}
