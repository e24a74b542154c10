/*
 * Empty placeholder tile drawn as a solid-colour squircle, with a factory registered in the widget
 * pool.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers.gear;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;

public class BlankGearWidget extends Table {

	public BlankGearWidget() {
		setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#a19891")));
	}

	static {
		Pooling.WIDGET_POOL.addPool(BlankGearWidget::new, BlankGearWidget.class);
	}
}
