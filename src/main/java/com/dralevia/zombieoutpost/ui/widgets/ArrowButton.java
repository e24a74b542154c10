/*
 * A pressable side-arrow icon in a fixed grey tint; the flipped form mirrors it horizontally and
 * pads it on the right, and the enlarged click box lets taps near the arrow still count.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.resources.Resources;

public class ArrowButton extends PressableTable {

	public ArrowButton() {
		this(false);
	}

	public ArrowButton(boolean isFlipped) {
		Image image = new Image();
		image.setScaling(Scaling.fit);
		image.setDrawable(Resources.getDrawable("ui-side-arrow"));
		image.setColor(Color.valueOf("#c2b8b0"));
		image.setWidth(80);

		image.setOrigin(Align.center);

		Cell<Image> add = add(image);

		if (isFlipped) {
			// The origin is centred, so a -1 x scale mirrors the arrow in place instead of
			// shifting it left.
			image.setScale(-1, 1);
			add.padRight(15);
		}

		setClickBoxPad(140);
	}
}
