/*
 * Static frame-stepping switch for debugging: once enabled, P pauses or resumes, and while paused
 * shouldStep() is true for one frame per Right press, or every frame once Right has been held for
 * KEY_REPEAT_DELAY seconds. Callers run act each frame, check shouldStep(), and call reset() after
 * a step so the next frame waits again.
 */
package com.dralevia.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Stage;

public final class FrameByFrameTool {

    private static final float KEY_REPEAT_DELAY = 0.15f;

    private static boolean enabled;
    private static boolean active;
    private static boolean stepFrame = true;

    private static float holdTimer;

    private FrameByFrameTool() {
        // Utility class.
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isActive() {
        return active;
    }

    public static void act(float deltaSeconds) {
        if (!enabled) {
            stepFrame = true;
            active = false;
            holdTimer = 0f;
            return;
        }

        if (Gdx.input.isKeyJustPressed(Input.Keys.P)) {
            active = !active;
            // Pausing clears any pending step so the game stops at once; resuming sets it again.
            stepFrame = !active;
            holdTimer = 0f;
        }

        if (!active) {
            stepFrame = true;
            holdTimer = 0f;
            return;
        }

        boolean justPressed = Gdx.input.isKeyJustPressed(Input.Keys.RIGHT);
        boolean pressed = Gdx.input.isKeyPressed(Input.Keys.RIGHT);

        if (justPressed) {
            stepFrame = true;
            holdTimer = 0f;
        }

        // At 60 frames a second the timer reaches 0.15 after about nine held frames, and from then
        // on every frame steps while the key stays down.
        if (pressed && holdTimer >= KEY_REPEAT_DELAY) {
            stepFrame = true;
            return;
        }

        if (pressed) {
            holdTimer += deltaSeconds;
        }
    }

    public static void reset() {
        stepFrame = false;
    }

    public static boolean shouldStep() {
        return stepFrame;
    }

    public static void enable() {
        enabled = true;
        active = false;
        stepFrame = true;
        holdTimer = 0f;
    }

    public static void disable() {
        enabled = false;
        active = false;
        stepFrame = true;
        holdTimer = 0f;
    }

    public static void renderOverlay(Stage stage, BitmapFont font) {
        // Nothing is drawn when stepping is off or there is no GL20 context.
        if (!enabled || Gdx.gl20 == null) {
            return;
        }

        Batch batch = stage.getBatch();
        batch.begin();
        font.draw(batch, "frame by frame: " + (active ? "active" : "inactive"), 20f,
                stage.getHeight() - 20f);
        batch.end();
    }
}
