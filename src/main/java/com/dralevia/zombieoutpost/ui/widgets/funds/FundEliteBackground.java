/*
 * Builds a tinted solid background inside an OverflownTable, with a rotated crown pattern that
 * scrolls across it.
 */
package com.dralevia.zombieoutpost.ui.widgets.funds;

import com.badlogic.gdx.graphics.Color;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.ui.widgets.MovingBackground;
import com.dralevia.zombieoutpost.ui.widgets.OverflownTable;

public class FundEliteBackground extends OverflownTable {
	public FundEliteBackground() {
		// The moving pattern below is inset by 843 at top and bottom, the same value passed to the
		// superclass here.
		super(0, 843);
		MovingBackground movingBackground = new MovingBackground();
		movingBackground.texture(API.get(Resources.class).getRegion("ui-funds-crown-pattern"));
		movingBackground.tint(Color.valueOf("#f7a838"));
		movingBackground.rotation(30);
		// The pattern is rotated 30 degrees, spaces its tiles 40 by 20 apart, and moves at speed
		// 50 on x and 30 on y.
		movingBackground.patternScale(1).patternSpace(40, 20);
		movingBackground.movementSpeed(50, 30);
		movingBackground.iterationOffset(2);


		setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#ffbb4b")));
		add(movingBackground).grow().padTop(843).padBottom(843);
	}
}
