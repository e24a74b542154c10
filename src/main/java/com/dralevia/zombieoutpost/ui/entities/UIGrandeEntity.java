/*
 * Moves a particle along a quadratic Bézier curve from a start point, through a control point, to
 * a target over DURATION seconds, turning it to face its direction of travel. When the time is up,
 * an explosion particle is placed at the end point and detached two seconds later. makeAndFire
 * builds the three points as fixed offsets from the start, mirrored by the env flag, and fireOne
 * hands them to a pooled entity.
 */
package com.dralevia.zombieoutpost.ui.entities;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.ParticleActor;
import com.dralevia.engine.logic.entities.SimpleEntity;
import com.dralevia.engine.pooling.Pooling;

public class UIGrandeEntity extends SimpleEntity {

	static {
		Pooling.ENTITY_POOL.addPool(UIGrandeEntity::new, UIGrandeEntity.class);
	}

	private final float DURATION = 0.5f;

	public static UIGrandeEntity fireOne(Group container, Vector2 startPos, Vector2 shootPos, Vector2 end) {
		UIGrandeEntity uiGrandeEntity = API.get(EntitySystem.class).createEntity(UIGrandeEntity.class);
		uiGrandeEntity.fire(container, startPos, shootPos, end);
		return uiGrandeEntity;
	}

	public static void makeAndFire(XmlReader.Element element, Vector2 startPos, Group container, boolean env) {
		// The launch point is 20 units up; with env true the control point is 230 left and 400 up
		// and the target 620 left and 50 up, and otherwise both sit to the right.
		Vector2 s = new Vector2(startPos.x, startPos.y + 20f);
		Vector2 m, e;

		if (env) {
			m = new Vector2(startPos.x - 230, startPos.y + 400f);
			e = new Vector2(startPos.x - 620, startPos.y + 50f);
		} else {
			m = new Vector2(startPos.x + 230, startPos.y + 400f);
			e = new Vector2(startPos.x + 620, startPos.y + 50f);
		}

		fireOne(container, s, m, e);
	}


	private ParticleActor particle;
	private ParticleActor explosion;
	private float time;

	private Group container;
	private Vector2 startPos;
	private Vector2 shootPos;
	private Vector2 targetPos;

	@Override
	public void create () {
		super.create();

		particle = ParticleActor.obtain("ui-orange-bullet");
		explosion = ParticleActor.obtain("grenade-boom");
		// Resetting time here starts every reused instance at t = 0.
		time = 0.0f;
	}

	private void fire(Group container, Vector2 start, Vector2 shoot, Vector2 target) {
		// The vectors are kept as references, so changing them during the flight changes the path.
		this.startPos = start;
		this.shootPos = shoot;
		this.targetPos = target;
		this.container = container;

		container.addActor(particle);
	}

	private void explode(Vector2 pos) {
		explosion.setPosition(pos.x, pos.y);
		container.addActor(explosion);
	}

	@Override
	public void update (float delta) {
		// Time grows in whole frames, so on the last frame t can pass 1 a little, for example 0.51
		// / 0.5 = 1.02.
		float t = this.time / DURATION;

		// prev is read before the move, so the rotation follows the step just taken.
		Vector2 prev = new Vector2(particle.getX(), particle.getY());
		Vector2 next = curve(startPos, shootPos, targetPos, t);

		particle.setPosition(next.x, next.y);

		particle.setRotation(angle(prev, next));

		// The check comes after the move, so the particle is placed at the final curve point and
		// the explosion appears there.
		if (this.time >= DURATION) {
			this.time = 0;
			explode(next);
			remove();
		} else {
			this.time += delta;
		}
	}

	private float angle(Vector2 prev, Vector2 next) {
		return (float) Math.toDegrees(Math.atan2(next.y - prev.y, next.x - prev.x));
	}

	private final Vector2 p1 = new Vector2();
	private final Vector2 p2 = new Vector2();
	private final Vector2 p3 = new Vector2();

	private Vector2 curve (Vector2 startPos, Vector2 shootPos, Vector2 targetPos, float t) {
		// This is (1-t)²·start + 2(1-t)t·control + t²·target; at t = 0.5 it gives 0.25 start + 0.5
		// control + 0.25 target, returned in p1, which the next call overwrites.
		Vector2 term1 = p1.set(startPos).scl((float) Math.pow(1.0f - t, 2.0));
		Vector2 term2 = p2.set(shootPos).scl(2 * (1f - t) * t);
		Vector2 term3 = p3.set(targetPos).scl(t * t);

		return term1.add(term2).add(term3);
	}

	@Override
	public void remove () {
		super.remove();
		this.container = null;
		particle.remove();


		// The explosion is detached two seconds after the entity, so it can keep playing after the
		// particle has gone.
		final ParticleActor boom = explosion;
		Timer.schedule(new Timer.Task() {
			@Override
			public void run () {
				boom.remove();
			}
		}, 2f);

	}
}
