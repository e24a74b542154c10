/*
 * Wraps a white-text StatWidget in a rounded, bordered badge whose fill and border colours come
 * from the caller. setData and setBonusData forward a stat and its value to the inner widget.
 */
package com.dralevia.zombieoutpost.ui.widgets.fight;

import com.badlogic.gdx.graphics.Color;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.missions.StatWidget;

public class StatBadge extends BorderedTable {
	private final StatWidget statWidget;

	public StatBadge(Color backgroundColor, Color borderColor) {
		super(Squircle.SQUIRCLE_20.getDrawable(backgroundColor),
				Squircle.SQUIRCLE_20_BORDER.getDrawable(borderColor));

		statWidget = StatWidget.MAKE(GameFont.BOLD_20, GameFont.BOLD_20, ColorLibrary.WHITE.getColor(),
				ColorLibrary.WHITE.getColor());

		// Padding is given as top, left, bottom, right: 13 above and below, 16 on each side.
		pad(13, 16, 13, 16);

		add(statWidget).grow();
	}

	public void setData(MStat stat, float value) {
		statWidget.setStat(stat, value);
	}

	public void setBonusData(MStat stat, float value) {
		statWidget.setBonusStat(stat, value);
	}
}
