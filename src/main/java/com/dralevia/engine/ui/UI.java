/*
 * Owns the scene2d stage and a full-screen root table, and registers itself for engine events.
 * Once resources finish loading, debug builds add a console that the backtick key or a five-finger
 * touch toggles. act, draw and resize go straight to the stage and its viewport. After dispose,
 * the stage reference is null.
 */
package com.dralevia.engine.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.audio.AudioController;
import com.dralevia.engine.debug.console.Console;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.resources.ResourcesFinishLoadingEvent;
import com.dralevia.engine.events.payloads.lifecycle.ResizeEvent;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;

public class UI implements EventListener, Disposable {
	/**
	 * Set when the resources-loaded event is handled. In debug mode it stays unchanged if the
	 * console was already built.
	 */
	protected boolean resourcesLoaded;

	protected Stage stage;
	private final Table rootUI;

	public Table getRootUI () {
		return rootUI;
	}

	public Stage getStage () {
		return stage;
	}

	public UI (Viewport viewport, Batch batch) {
		stage = new Stage(viewport, batch);
		rootUI = new Table();
		rootUI.setFillParent(true);
		rootUI.setTouchable(Touchable.enabled);

		stage.addActor(rootUI);

		// Publishes this stage's viewport through a static field, so the last UI constructed wins.
		MiscUtils.uiViewport = stage.getViewport();

		API.get(EventModule.class).registerEventListener(this);
	}

	protected void setShader (ShaderProgram shader) {
		stage.getBatch().setShader(shader);
	}

	@EventHandler
	public void onResourcesLoadedEvent (ResourcesFinishLoadingEvent event) {

		if (EngineGlobal.isDebugMode()) {
			// Console.init is static, so only one console is built, even across several UI
			// instances. The early return also skips setting resourcesLoaded.
			if (Console.init) {
				return;
			}
			Console.init = true;
			Skin skin = API.get(Resources.class).getUiSkin();
			Console console = new Console(skin);
			API.Instance().register(console);

			Table consoleTable = new Table();
			consoleTable.setFillParent(true);

			// Added after the root table, so the console draws above the regular UI.
			stage.addActor(consoleTable);

			stage.addListener(new InputListener() {
				void toggleConsole () {
					API.get(AudioController.class).postGlobalEvent("bovine_moo");

					// A console with a parent is visible. Removing it also drops keyboard focus.
					// Showing it refills the table and focuses its text field.
					if (console.getParent() != null) {
						console.remove();
						stage.setKeyboardFocus(null);
					}
					else {
						consoleTable.clearChildren();
						consoleTable.add(console).grow();
						stage.setKeyboardFocus(console.getTextField());
					}
				}

				@Override
				public boolean keyTyped (InputEvent event, char character) {
					// The backtick is stopped and cancelled so it neither reaches other listeners
					// nor gets typed into the console field.
					if (character == '`') {
						event.stop();
						event.cancel();
						toggleConsole();
						return true;
					}
					else {
						return super.keyTyped(event, character);
					}
				}

				@Override
				public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
					// Counts pointers 0 through 4 that are currently down. Only exactly five
					// toggles the console, and the touch is still passed on.
					int fingerCount = 0;

					for (int i = 0; i < 5; i++) {
						if (Gdx.input.isTouched(i)) {
							fingerCount++;
						}
					}

					// five-finger touch toggles the console
					if (fingerCount == 5) {
						toggleConsole();
					}

					return super.touchDown(event, x, y, pointer, button);
				}
			});
		}

		resourcesLoaded = true;
	}

	public InputProcessor getStageForInputProcessor () {
		return stage;
	}

	@EventHandler
	public void onResize (ResizeEvent event) {
		// Resizes to the backbuffer size and recenters the camera.
		stage.getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
	}

	public void act () {
		stage.act();
	}

	public void draw () {
		// Applies this viewport first so the GL viewport matches the UI when other viewports were
		// used earlier in the frame.
		stage.getViewport().apply();
		stage.draw();
	}

	public OrthographicCamera getUICamera () {
		// The cast assumes the stage was given an orthographic camera.
		return (OrthographicCamera) stage.getCamera();
	}

	public Viewport getViewPort () {
		return stage.getViewport();
	}

	@Override
	public void dispose () {
		stage.dispose();
		// The stage is nulled after disposal, so any later call that uses it throws a
		// NullPointerException.
		stage = null;
	}
}
