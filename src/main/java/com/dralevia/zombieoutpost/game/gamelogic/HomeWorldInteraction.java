/*
 * Handles taps on the home world while input is enabled and no page, custom screen or dialog is
 * open. On release it converts the touch to world coordinates and tests it against boxes around
 * the character and the mannequin. A point inside a box calls the matching HomeWorld handler.
 * touchDown only records positions and never claims the event.
 */
package com.dralevia.zombieoutpost.game.gamelogic;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.game.HomeWorld;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

public class HomeWorldInteraction extends InputAdapter {

	/**
	 * Shared static scratch rectangle, overwritten by every hit test.
	 */
	static Rectangle tempRect = new Rectangle();
	private final HomeWorld world;
	private Vector2 tmp = new Vector2();
	private Vector2 tmp2 = new Vector2();
	private Vector2 screenPosTouchDown = new Vector2();
	private boolean enabled = true;

	private Vector2 tempVec;

	public HomeWorldInteraction (HomeWorld world) {
		this.tempVec = new Vector2();
		this.world = world;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public boolean touchDown (int screenX, int screenY, int pointer, int button) {
		if (!enabled) return false;


		// An open page, custom screen or dialog means the touch belongs to the UI, so the world
		// ignores it.
		if (PageManager.isAnyOpen()) {
			return false;
		}
		if (CustomScreenManager.isAnyOpen()) {
			return false;
		}
		if (DialogManager.isAnyOpen()) {
			return false;
		}

		Viewport viewport = world.getViewport();
		viewport.unproject(tmp.set(screenX, screenY));
		screenPosTouchDown.set(screenX, screenY);

		return false;
	}

	@Override
	public boolean touchUp (int screenX, int screenY, int pointer, int button) {
		if (!enabled) return false;


		if (PageManager.isAnyOpen()) {
			return false;
		}
		if (CustomScreenManager.isAnyOpen()) {
			return false;
		}
		if (DialogManager.isAnyOpen()) {
			return false;
		}

		world.getViewport().unproject(tmp.set(screenX, screenY));

		// The character is tested first, so a point inside both boxes triggers only
		// onCharacterHit. Either way touchUp returns false, since InputAdapter's default does too,
		// which leaves the event to later input processors.
		if (characterHit(tmp.x, tmp.y)) return false;
		if (mannequinHit(tmp.x, tmp.y)) return false;


		return super.touchUp(screenX, screenY, pointer, button);
	}


	private boolean characterHit (float x, float y) {
		HomeWorld homeWorld = API.get(HomeWorld.class);
		Vector2 worldPosition = homeWorld.getCharacterWrapper().getCharacterGO().getComponent(TransformComponent.class).worldPosition;
		// The box is bottom-centred on the character: at (10, 2) it spans x 8.5 to 11.5 and y 2 to
		// 5 in world units.
		tempRect.set(worldPosition.x - 1.5f, worldPosition.y, 3, 3);
		if (tempRect.contains(x, y)) {
			homeWorld.onCharacterHit();

			return true;
		}
		return false;
	}


	private boolean mannequinHit (float x, float y) {
		HomeWorld homeWorld = API.get(HomeWorld.class);
		Vector2 worldPosition = homeWorld.getMannequinWrapper().getCharacterGO().getComponent(TransformComponent.class).worldPosition;
		// A narrower, taller box, 2 wide by 4 high: at (10, 2) it spans x 9 to 11 and y 2 to 6.
		tempRect.set(worldPosition.x - 1f, worldPosition.y, 2, 4);
		if (tempRect.contains(x, y)) {
			homeWorld.onMannequinHit();

			return true;
		}
		return false;

	}

}
