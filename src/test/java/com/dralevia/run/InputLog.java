/*
 * Logs every key and touch event the game receives, from a processor kept at the front of the
 * game's InputMultiplexer. Each logging method prints one line and returns false, which in libGDX
 * means the event is not handled, so the multiplexer still passes it on to the game's own
 * processors. Drags, mouse moves and scrolls pass on without a line.
 */
package com.dralevia.run;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;

/**
 * Shows in the log each event that reaches the game's InputProcessor: it sits first in the game's
 * InputMultiplexer, prints, and hands every event on.
 */
final class InputLog implements InputProcessor {
	/** On the GL thread, before each frame: first in whatever multiplexer the game has set. */
	void attach() {
		// Nothing is attached while the game's processor is not a multiplexer; StandInGLThread
		// calls this every frame, so it takes hold once the game installs one.
		if (!(Gdx.input.getInputProcessor() instanceof InputMultiplexer)) return;
		InputMultiplexer multiplexer = (InputMultiplexer) Gdx.input.getInputProcessor();
		if (multiplexer.getProcessors().indexOf(this, true) == 0) return;
		// Removing first keeps a single copy when the game has put other processors ahead of it.
		multiplexer.removeProcessor(this);
		multiplexer.addProcessor(0, this);
	}

	private static boolean log(String event) {
		System.out.println("game input: " + event);
		return false;
	}

	@Override
	public boolean keyDown(int keycode) {
		return log("keyDown " + Input.Keys.toString(keycode));
	}

	@Override
	public boolean keyUp(int keycode) {
		return log("keyUp " + Input.Keys.toString(keycode));
	}

	@Override
	public boolean keyTyped(char character) {
		return log(character < ' ' ? String.format("keyTyped \\u%04x", (int) character) : "keyTyped '" + character + "'");
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return log("touchDown " + screenX + " " + screenY);
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return log("touchUp " + screenX + " " + screenY);
	}

	@Override
	public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
		return log("touchCancelled " + screenX + " " + screenY);
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}
}
