/*
 * Spawns short-lived "ui-bullet" particles that fly in a straight line across a scene2d Group.
 * Static factories read optional XML attributes and fire a single shot, a burst staggered in time
 * and height, or a fan spread over a cone. Each shot takes a pooled entity whose create() picks
 * the particle and a randomised speed, and fire() places it and sets a start delay. update() waits
 * out the delay, then moves the particle along its angle until DURATION runs out and the entity
 * removes itself.
 */
package com.dralevia.zombieoutpost.ui.entities;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.ParticleActor;
import com.dralevia.engine.logic.entities.SimpleEntity;
import com.dralevia.engine.pooling.Pooling;

public class UIBulletEntity extends SimpleEntity {

	static {
		// Registers the factory that createEntity(UIBulletEntity.class) relies on; it runs only
		// once this class has been loaded.
		Pooling.ENTITY_POOL.addPool(UIBulletEntity::new, UIBulletEntity.class);
	}

	private final float DURATION = 0.6f;
	private final float SPEED = 10000f;

	private float delay;

	public static void singleShot (Group container, Vector2 startPos, float angle) {
		// The default window gives each unconfigured shot a start delay between 0 and 0.1 seconds.
		singleShot(container, startPos, angle, 0.0f, 0.1f);
	}

	public static void singleShot (Group container, Vector2 startPos, float angle, float minD, float maxD) {
		UIBulletEntity uiBulletEntity = API.get(EntitySystem.class).createEntity(UIBulletEntity.class);
		uiBulletEntity.fire(container, startPos, angle, minD, maxD);
	}

	public static void makeAndFireBurst (XmlReader.Element element, Group container, Vector2 startPos, float angle) {
		float a = element.getFloatAttribute("angle", angle);
		int bursts = element.getIntAttribute("burstCount", 3);
		float minD = element.getFloatAttribute("minDelay", 0.04f);
		float maxD = element.getFloatAttribute("maxDelay", 0.07f);

		float d = 0.0f;
		// d accumulates, so each shot starts after the one before; with the defaults, three shots
		// start at about 0.04–0.07, 0.08–0.14 and 0.12–0.21 seconds, and passing d as both bounds
		// makes each delay exact.
		for (int i = 0; i < bursts; i++) {
			// A fresh copy per shot keeps the ±15 vertical jitter from changing the caller's
			// vector.
			Vector2 tmp = new Vector2(startPos);
			tmp.y += MathUtils.random(-15, 15);
			float delay = MathUtils.random(minD, maxD);
			d += delay;
			singleShot(container, tmp, a, d, d);
		}
	}

	public static void makeAndFireSingle (XmlReader.Element element, Group container, Vector2 startPos, float angle) {
		float a = element.getFloatAttribute("angle", angle);
		singleShot(container, startPos, a);
	}

	/**
	 * One scratch vector shared by every conical volley.
	 */
	private static Vector2 temp = new Vector2();
	public static void makeAndFireConical (XmlReader.Element element, Group container, Vector2 startPos, float angle) {
		float a = element.getFloatAttribute("angle", angle);
		float cA = element.getFloatAttribute("coneAngle", 6);
		int bC = element.getIntAttribute("bulletCount", 6);

		// The step between shots; the defaults give 6 / 6 = 1 degree, and with a bulletCount of 0
		// the loop below never runs.
		float a_c = cA / bC;

		temp.set(1, 0).setAngleDeg(a);
		// Starts at the upper edge, a + cA/2, and steps down, so the defaults fire at a+3, a+2,
		// a+1, a, a-1 and a-2 degrees.
		temp.rotateAroundDeg(Vector2.Zero, cA / 2f);

		for (int i = 0; i < bC; i++) {

			UIBulletEntity.singleShot(container, startPos, temp.angleDeg());

			temp.rotateAroundDeg(Vector2.Zero, -a_c);
		}
	}

	private ParticleActor particleActor;
	private float angle;
	private float time;
	private float speed;

	@Override
	public void create () {
		super.create();

		particleActor = ParticleActor.obtain("ui-bullet");
		time = DURATION;
		// The speed falls between 9000 and 11000 units per second.
		speed = SPEED * MathUtils.random(0.9f, 1.1f);
	}

	private void fire (Group container, Vector2 startPos, float angle, float minD, float maxD) {
		this.particleActor.setPosition(startPos.x, startPos.y);
		this.angle = angle;
		this.delay = MathUtils.random(minD, maxD);

		container.addActor(this.particleActor);
	}

	@Override
	public void update (float delta) {
		// A frame with a delta of zero or less skips the countdown and falls through, so any
		// remaining delay is cleared.
		if (delta > 0) {
			this.delay -= delta;
			if (this.delay > 0) return;
		}
		this.delay = 0f;

		this.time -= delta;

		float x = this.particleActor.getX();
		float y = this.particleActor.getY();

		// The bullet moves speed × delta along its angle; over the 0.6 second flight at 10000
		// units per second it covers about 6000 units.
		x += MathUtils.cosDeg(this.angle) * this.speed * delta;
		y += MathUtils.sinDeg(this.angle) * this.speed * delta;

		this.particleActor.setPosition(x, y);

		// Only flight time counts toward DURATION, because the delay frames return before time is
		// reduced.
		if (this.time < 0) {
			this.time = 0;
			remove();
		}
	}

	@Override
	public void remove () {
		super.remove();

		this.particleActor.remove();
	}
}
