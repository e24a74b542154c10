/*
 * Overlay that fills its parent; each star is added as a plain actor, not a cell, so it places
 * itself by its anchors.
 */
package com.dralevia.zombieoutpost.ui.shop;

import com.badlogic.gdx.scenes.scene2d.ui.Table;

public class AnimatedStarsLayer extends Table {
	public AnimatedStarsLayer() {
		super();

		setFillParent(true);
	}

	public void addStar(float anchorX, float anchorY, int size) {
		// Stars default to clockwise rotation.
		addStar(anchorX, anchorY, size, true);
	}

	public void addStar(float anchorX, float anchorY, int size, boolean clockwise) {
		AnimatedStarWidget starWidget = AnimatedStarWidget.make(anchorX, anchorY, size, clockwise);

		addActor(starWidget);
	}
}
