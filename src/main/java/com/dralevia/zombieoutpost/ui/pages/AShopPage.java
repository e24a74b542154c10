/*
 * Base for shop pages: it places a moving zombie-head background behind its other children and
 * requires subclasses to look up items, and scroll to them, by holder id.
 */
package com.dralevia.zombieoutpost.ui.pages;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dralevia.zombieoutpost.ui.main.APage;
import com.dralevia.zombieoutpost.ui.widgets.ZombieHeadMovingBackground;

public abstract class AShopPage extends APage {
	public AShopPage() {
		ZombieHeadMovingBackground headMovingBackground = new ZombieHeadMovingBackground();
		addActor(headMovingBackground);
		// toBack moves the background to the bottom of the draw order, so every other child of the
		// page draws over it.
		headMovingBackground.toBack();
	}

	public abstract Actor getItemById(String holderId);

	public abstract void scrollToRelevant();

	public abstract void scrollTo(String holderId);
}
