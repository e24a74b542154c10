/*
 * While active, spawns pooled translucent streak images every 0.1 to 0.2 s at random heights and
 * widths. Each streak slides from the right edge to just past the left edge over 0.7 s, then
 * returns to the pool. Deactivating fades the existing streaks rather than removing them at once.
 */
package com.dralevia.zombieoutpost.logic.livefight.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.scene2d.CustomActions;

public class WaveTransitionWindEffect extends Table {

	private static final float MIN_WIDTH = 234f;
	private static final float MAX_WIDTH = 600f;
	private static final float SPAWN_SECONDS_LOWER = 0.1f;
	private static final float SPAWN_SECONDS_UPPER = 0.2f;
	private static final float VERTICAL_PAD_PERCENT = 0.13f; // How much to pad boys on the top/bottom

	private static final float MOVE_DURATION = 0.7f;

	/**
	 * New images get the translucent white squircle drawable; reused images keep it and are
	 * resized when spawned.
	 */
	private final Pool<Image> windImgPool = new Pool<Image>() {
		@Override
		protected Image newObject () {
			Image image = new Image();
			image.setDrawable(Squircle.SQUIRCLE_4.getDrawable(Color.valueOf("#FFFFFF33")));
			image.setHeight(8f);

			return image;
		}
	};

	private boolean active;

	private float spawnTimer;
	private float nextSpawn;

	public WaveTransitionWindEffect() {
		setFillParent(true);
	}

	/**
	 * Resets spawnTimer on any change but keeps nextSpawn. nextSpawn starts at 0, so the first act
	 * after the first activation spawns at once.
	 */
	public void setActive (boolean active) {
		this.active = active;

		// Fading streaks keep their move action, so they still finish sliding and return to the
		// pool.
		if (!active) {
			for (Actor child : getChildren()) {
				if (child instanceof Image) {
					child.addAction(CustomActions.fadeOut(0.2f));
				}
			}
		}

		spawnTimer = 0f;
	}

	@Override
	public void act (float delta) {
		super.act(delta);

		if (!active) return;

		spawnTimer += delta;
		// The timer is reset to 0 rather than reduced by nextSpawn, so time past the threshold is
		// dropped.
		if (spawnTimer >= nextSpawn) {
			spawnTimer = 0f;
			nextSpawn = MathUtils.random(SPAWN_SECONDS_LOWER, SPAWN_SECONDS_UPPER);
			spawnWindyBoy();
		}
	}

	/**
	 * y falls between 13% and 87% of the height. Starting at x = width places the streak fully off
	 * the right edge, and ending at minus its width places it fully off the left.
	 */
	private void spawnWindyBoy () {
		float w = getWidth();
		float h = getHeight();

		Image img = windImgPool.obtain();
		// A streak freed after a deactivate fade comes back with alpha 0, so alpha is reset and
		// leftover actions are cleared before reuse.
		img.getColor().a = 1f;
		img.clearActions();

		img.setWidth(MathUtils.random(MIN_WIDTH, MAX_WIDTH));
		img.setHeight(12f);
		addActor(img);

		float y = MathUtils.random(h * VERTICAL_PAD_PERCENT, h * 0.87f);
		img.setPosition(w, y);

		img.addAction(Actions.sequence(
				Actions.moveTo(-img.getWidth(), img.getY(), MOVE_DURATION),
				Actions.run(() -> {
					img.remove();
					windImgPool.free(img);
				})
		));
	}
}
