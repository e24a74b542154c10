/*
 * Shakes the world camera by tweening two hidden scene2d actors, one for x and one for y, with
 * ShakeInterpolation, and copying their positions to the camera on each update. start() passes its
 * arguments through static fields because createEntity takes only the class, so those fields must
 * be set right before creation. When the x tween ends, the entity removes itself and puts the
 * camera back where it started.
 */
package com.dralevia.zombieoutpost.ui.entities;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.entities.SimpleEntity;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.utils.ShakeInterpolation;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.render.CameraController;
import com.dralevia.zombieoutpost.ui.GameUI;

public class WorldShakeEntity extends SimpleEntity {

	static {
		Pooling.ENTITY_POOL.addPool(WorldShakeEntity::new, WorldShakeEntity.class);
	}

	private float duration;
	private float frequency;
	private float power;

	/**
	 * These hold start()'s arguments only until create() copies them into the instance.
	 */
	private static float nextDuration;
	private static float nextFrequency;
	private static float nextPower;

	private Actor shakeX = new Actor();
	private Actor shakeY = new Actor();
	private CameraController cameraController;

	public static void start(float duration, float frequency, float power) {
		nextDuration = duration;
		nextFrequency = frequency;
		nextPower = power;
		// create() reads the values above.
		API.get(EntitySystem.class).createEntity(WorldShakeEntity.class);
	}

	@Override
	public void create () {
		super.create();

		this.duration = nextDuration;
		this.frequency = nextFrequency;
		this.power = nextPower;

		cameraController = API.get(World.class).getCameraController();

		GameUI.addActorEntityToUI(shakeX);
		GameUI.addActorEntityToUI(shakeY);

		final float duration = this.duration;
		// Each axis gets its own interpolation with a separate random second argument, so the two
		// axes are built differently.
		final ShakeInterpolation xI = new ShakeInterpolation(this.frequency, MathUtils.random());
		final ShakeInterpolation yI = new ShakeInterpolation(this.frequency, MathUtils.random());

		// A copy of the camera position, taken before shaking starts and restored when it ends.
		final Vector3 originalPosition = new Vector3(cameraController.getPosition());
		shakeX.setX(originalPosition.x);
		shakeY.setY(originalPosition.y);

		// Clearing the actions drops any tween left on these actors from an earlier shake.
		shakeX.clearActions();
		shakeY.clearActions();

		// Only the x sequence ends with the cleanup; both tweens last the same duration, so y
		// finishes together with it.
		shakeX.addAction(Actions.sequence(
				Actions.moveBy(power, 0, duration, xI),
				Actions.run(new Runnable() {
					@Override
					public void run () {
						remove();
						// Resetting after the tween puts the camera back at its exact starting
						// point, wherever the interpolation stopped.
						cameraController.setPosition(originalPosition.x, originalPosition.y);
					}
				})
		));
		shakeY.addAction(Actions.moveBy(0, power, duration, yI));
	}

	@Override
	public void update (float delta) {
		// Each frame the camera takes x from one actor and y from the other.
		cameraController.setPosition(shakeX.getX(), shakeY.getY());
	}

	@Override
	public void remove () {
		super.remove();

		shakeX.remove();
		shakeY.remove();
	}
}
