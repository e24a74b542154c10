/*
 * Routes touch and key input to the camera and world processors of whichever scene is active:
 * trade, home or farm. init adds this multiplexer into the root multiplexer. Each scene registers
 * its processor pair, and the matching setTo call swaps that pair in. notifyDispose drops the
 * bundles, so later setTo calls do nothing until a scene registers again.
 */
package com.dralevia.zombieoutpost.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.utils.Disposable;
import com.dralevia.engine.api.API;
import com.dralevia.engine.api.Reloadable;
import com.dralevia.zombieoutpost.logic.UnlockSuggestionsManager;

import lombok.Data;

public class GameInput extends InputMultiplexer implements Disposable, Reloadable {


	private GameInput.BundledInput tradeBundle;
	private GameInput.BundledInput homeBundle;
	private GameInput.BundledInput farmBundle;

	public void init() {

		// Assumes the root input processor is already an InputMultiplexer; otherwise the cast
		// throws.
		InputMultiplexer inputMultiplexer = ((InputMultiplexer) Gdx.input.getInputProcessor());

		inputMultiplexer.addProcessor(this);
	}

	/**
	 * Only stores the pair; active input does not change until setToTradeInput is called.
	 */
	public void registerTradeInput(InputProcessor cameraInput, InputProcessor worldInput) {
		tradeBundle = new BundledInput();
		tradeBundle.setCameraInputProcessor(cameraInput);
		tradeBundle.setWorldInputProcessor(worldInput);
	}

	public void registerHomeInput(InputProcessor cameraInput, InputProcessor worldInput) {
		homeBundle = new BundledInput();
		homeBundle.setCameraInputProcessor(cameraInput);
		homeBundle.setWorldInputProcessor(worldInput);
	}

	public void registerFarmInput(InputProcessor cameraInput, InputProcessor worldInput) {
		farmBundle = new BundledInput();
		farmBundle.setCameraInputProcessor(cameraInput);
		farmBundle.setWorldInputProcessor(worldInput);
	}

	public void setToTradeInput() {

		if (tradeBundle != null) {
			// Clearing first means only one scene's processors are ever attached by these
			// switches.
			clear();

			// The world processor is added before the camera, so it gets each event first and can
			// consume it before the camera sees it.
			addProcessor(tradeBundle.getWorldInputProcessor());
			addProcessor(tradeBundle.getCameraInputProcessor());
		}

	}

	public void setToHomeInput() {

		if (homeBundle != null) {
			clear();

			addProcessor(homeBundle.getWorldInputProcessor());
			addProcessor(homeBundle.getCameraInputProcessor());
		}

	}

	public void setToFarmInput() {
		// Without a registered farm pair, whatever input is currently active is kept.
		if (farmBundle == null) {
			return;
		}
		clear();

		addProcessor(farmBundle.getWorldInputProcessor());
		addProcessor(farmBundle.getCameraInputProcessor());
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		UnlockSuggestionsManager sugg = API.get(UnlockSuggestionsManager.class);
		// Records any touch as an interaction before normal dispatch; a missing manager is
		// skipped.
		if (sugg != null) sugg.markInteraction();
		return super.touchDown(screenX, screenY, pointer, button);
	}

	@Override
	public void dispose() {

	}

	@Override
	public void notifyDispose() {

		if (tradeBundle != null) {
			// Removing a processor that is not currently attached leaves the multiplexer
			// unchanged.
			removeProcessor(tradeBundle.getWorldInputProcessor());
		}
		if (homeBundle != null) {
			removeProcessor(homeBundle.getWorldInputProcessor());
		}
		if (farmBundle != null) {
			removeProcessor(farmBundle.getWorldInputProcessor());
			removeProcessor(farmBundle.getCameraInputProcessor());
		}
		// drop the bundles so they are no longer used
		tradeBundle = null;
		homeBundle = null;
		farmBundle = null;
	}


	/**
	 * Lombok generates the getters and setters used by the register and setTo methods.
	 */
	@Data
	public static class BundledInput {
		InputProcessor worldInputProcessor;
		InputProcessor cameraInputProcessor;
	}
}
