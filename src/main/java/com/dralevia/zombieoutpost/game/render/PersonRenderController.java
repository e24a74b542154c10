/*
 * Mirrors a Person's state onto its GameObject every frame and turns Spine "fire" events into
 * attack hits. setupForPerson binds the person and registers a listener on its Spine animation
 * state. reset, from Pool.Poolable, clears the attack state and removes that listener so the
 * instance can be reused. update copies position and scale, then either pushes routine-renderer
 * properties or picks a looping Spine animation from idle and facing state.
 */
package com.dralevia.zombieoutpost.game.render;

import com.badlogic.gdx.utils.Pool;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.people.Scavenger;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.components.RoutineRendererComponent;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;
import com.lorbenia.talos.runtime.scene.utils.propertyWrappers.PropertyWrapper;

public class PersonRenderController implements Pool.Poolable {

	private final World world;
	/**
	 * Remaining fire events to turn into hits; at zero, events are ignored.
	 */
	private int attacksQueued = 0;
	private Person attackTarget;
	private Person person;
	private SpineRendererComponent spineRenderComponent;
	/**
	 * Created once per controller, so reset can remove exactly the instance that was added.
	 */
	private AnimationState.AnimationStateListener animationStateListener;

	public PersonRenderController(World world) {
		this.world = world;
		animationStateListener = new AnimationState.AnimationStateAdapter() {
			@Override
			public void event (AnimationState.TrackEntry entry, Event event) {
				super.event(entry, event);
				PersonRenderController.this.onEvent(entry, event);
			}
		};
	}

	public void setAttacksQueued(int attacksQueued) {
		this.attacksQueued = attacksQueued;
	}

	public void setAttackTarget(Person attackTarget) {
		this.attackTarget = attackTarget;
	}

	private void onEvent(AnimationState.TrackEntry entry, Event event) {
		if(attacksQueued > 0) {
			// Case-insensitive match; with two queued attacks, two fire events deliver two hits,
			// and after the second the target is cleared and attacking is turned off.
			if (event.getData().getName().equalsIgnoreCase("fire")) {

				world.getAttackSystem().onAttackHitAnim(person, attackTarget);

				attacksQueued--;

				if (attacksQueued == 0) {
					attackTarget = null;
					person.setAttacking(false);
				}
			}
		}
	}

	/**
	 * Pushes the same four routine properties as update, but leaves the transform and Spine
	 * animation alone; it does nothing without a RoutineRendererComponent.
	 */
	public void forceSetRoutineState() {
		GameObject gameObject = person.getGameObject();

		if(gameObject.hasComponent(RoutineRendererComponent.class)) {
			RoutineRendererComponent rt = gameObject.getComponent(RoutineRendererComponent.class);

			for(PropertyWrapper wrapper: rt.propertyWrappers) {
				if (wrapper.propertyName.equals("facing")) {
					wrapper.setValueUnsafe(person.isFacingFront());
				}

				if (wrapper.propertyName.equals("velocity")) {
					// Velocity is sent as a moving flag, 1 or 0, not as a speed.
					wrapper.setValueUnsafe(!person.isIdle() ? 1 : 0);
				}

				if (wrapper.propertyName.equals("attacking")) {
					wrapper.setValueUnsafe(person.isAttacking());
				}

				if (wrapper.propertyName.equals("onfire")) {
					wrapper.setValueUnsafe(person.isOnFire());
				}
			}
		}
	}

	public void update(float delta) {
		GameObject gameObject = person.getGameObject();

		TransformComponent transformComponent = gameObject.getComponent(TransformComponent.class);
		transformComponent.position.set(person.getX(), person.getY());
		transformComponent.scale.set(person.getScale(), person.getScale());

		// Routine-driven objects return here, so the Spine animation choice below never runs for
		// them.
		if(gameObject.hasComponent(RoutineRendererComponent.class)) {
			RoutineRendererComponent rt = gameObject.getComponent(RoutineRendererComponent.class);

			for(PropertyWrapper wrapper: rt.propertyWrappers) {
				if (wrapper.propertyName.equals("facing")) {
					wrapper.setValueUnsafe(person.isFacingFront());
				}

				if (wrapper.propertyName.equals("velocity")) {
					wrapper.setValueUnsafe(!person.isIdle() ? 1 : 0);
				}

				if (wrapper.propertyName.equals("attacking")) {
					wrapper.setValueUnsafe(person.isAttacking());
				}

				if (wrapper.propertyName.equals("onfire")) {
					wrapper.setValueUnsafe(person.isOnFire());
				}
			}
			return;
		}

		// Working persons and scavengers keep whatever Spine animation is already playing.
		if(person.isWorking()) return;

		if(person instanceof Scavenger) {
            return;
        }

		SpineRendererComponent spineRendererComponent = gameObject.getComponent(SpineRendererComponent.class);

		String facing = "walking";

		if(person.isIdle()) {
			if(person.isFacingFront()) {
				facing = "idle";
			} else {
				facing = "idle-back";
			}
		} else  {
			if(person.isFacingFront()) {
				facing = "walking";
			} else {
				facing = "walking-back";
			}
		}

		// Skipping an unchanged choice avoids calling setAnimation every frame, which would
		// restart the loop from its start.
		if(facing.equals(spineRendererComponent.currAnimation)) return;

		spineRendererComponent.currAnimation = facing;
		try {
			// Missing animation names are skipped silently, and any exception is printed rather
			// than propagated.
			Animation animation = spineRendererComponent.skeleton.getData().findAnimation(spineRendererComponent.currAnimation);
			if (animation != null) {
				spineRendererComponent.animationState.setAnimation(0, animation, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run before update; reset should run before rebinding, since only reset removes the
	 * listener.
	 */
	public void setupForPerson(Person person) {
		this.person = person;
		spineRenderComponent = person.getGameObject().getComponent(SpineRendererComponent.class);
		spineRenderComponent.animationState.addListener(animationStateListener);
	}

	@Override
	public void reset () {
		attackTarget = null;
		attacksQueued = 0;
		// Guards controllers that were reset without ever being set up.
		if(spineRenderComponent != null && spineRenderComponent.animationState != null) {
			spineRenderComponent.animationState.removeListener(animationStateListener);
		}
	}
}
