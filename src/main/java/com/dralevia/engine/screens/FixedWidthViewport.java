/*
 * Derives the world size from a fixed target width. Portrait screens keep that width, wider
 * screens get a proportionally larger world, and the viewport always covers the whole screen.
 */
package com.dralevia.engine.screens;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.viewport.Viewport;

public class FixedWidthViewport extends Viewport {

	private final float targetWorldWidth;
	
	public FixedWidthViewport (float worldWidth, OrthographicCamera camera) {
		this.targetWorldWidth = worldWidth;
		setCamera(camera);
	}
	
	@Override
	public void update(int screenWidth, int screenHeight, boolean centerCamera) {
		float aspectRatio;
		aspectRatio = (float) screenWidth / (float) screenHeight;
		if (aspectRatio > 9f / 16f) {
			// Wider than 9:16 grows the world size by up to 2x
			float v = MathUtils.clamp((aspectRatio - 9f / 16f) * (16f / 7f), 0, 1);

			float iv = 1f + v;
			setWorldSize(targetWorldWidth * iv, (targetWorldWidth / aspectRatio) * iv);

			setScreenBounds(0, 0, screenWidth, screenHeight);
		} else {
			setWorldSize(targetWorldWidth, targetWorldWidth / aspectRatio);

			setScreenBounds(0, 0, screenWidth, screenHeight);
		}
		apply(centerCamera);
	}
}
