package com.lorbenia.talos.runtime.routine.draw;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pool;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): a textured quad that a routine
 * draws, pooled by the game.
 */
public class DrawableQuad implements Pool.Poolable {
	public TextureRegion region;
	public final Vector2 position = new Vector2();
	public final Vector2 size = new Vector2();
	public float rotation;
	public final Color color = new Color(Color.WHITE);

	@Override
	public void reset () {
		region = null;
		position.setZero();
		size.setZero();
		rotation = 0;
		color.set(Color.WHITE);
	}
}
