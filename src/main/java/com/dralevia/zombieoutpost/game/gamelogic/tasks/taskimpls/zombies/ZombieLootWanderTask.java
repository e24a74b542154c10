/*
 * Walks a loot zombie to the scene's zombie point of interest, converts it there, then keeps it
 * wandering nearby. Within 2 units of the destination it fires a one-time almost-arrived event.
 * After it has stood at the point for timeToTransform seconds, it fires the arrived event and
 * plays a shrink, reskin and grow animation. From then on it picks points up to 1.5 units off the
 * point on each axis, pausing 1 to 3 seconds between them. reset clears every phase flag, so the
 * task starts again with the walk.
 */
package com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.zombies;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.events.LootZombieAlmostArrivedEvent;
import com.dralevia.zombieoutpost.events.LootZombieArrivedEvent;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.pathing.LocationWithFloat;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.people.Zombie;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.MovingTask;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;

public class ZombieLootWanderTask extends MovingTask {

	public static final float MAX_DISTANCE_FROM_POI = 3f;
	private float randomWalkWait = 0.0f;
	private float randomWalkTrack = 0.0f;

	private boolean arrivedAtFirstLocation = false;
	private float timeToTransformTrack = 0;
	private float timeToTransform = 2;

	private boolean sentEvent;

	private LocationWithFloat temp = new LocationWithFloat(0, 0);

	public ZombieLootWanderTask() {
	}

	/**
	 * Tells callers whether conversion has happened, that is, whether the zombie is in the
	 * wandering phase.
	 */
	public boolean isArrivedAtFirstLocation() {
		return arrivedAtFirstLocation;
	}

	@Override
	protected boolean additionalTaskComplete(World world, Person person, float delta) {
		return false;
	}

	@Override
	public void update(World world, Person person, float delta) {
		Zombie zombie = (Zombie) person;

		LocationWithFloat zombiePoi = world.getSceneParser().getZombiePoi();
		float x = zombiePoi.getX() + 0.5f;
		float y = zombiePoi.getY() + 0.5f;

		if (!hasAllocatedPath) {
			atFinalDestination = false;
			float rx;
			float ry;
			// The first path goes straight to the offset point; random offsets start only after
			// conversion.
			if (arrivedAtFirstLocation) {
				rx = MathUtils.random(-1.5f, 1.5f);
				ry = MathUtils.random(-1.5f, 1.5f);

				x += rx;
				y += ry;
			}
			temp.setFromWorld(x, y);
			this.setPathDestination(world, person, temp);
		}

		//when we are almost at POI alert player
		if (!arrivedAtFirstLocation && !sentEvent) {
			if (distanceFromFinalLocation(person) < 2f) {
				EventModule eventModule = API.get(EventModule.class);
				LootZombieAlmostArrivedEvent lootZombieAlmostArrivedEvent = eventModule.obtainFreeEvent(LootZombieAlmostArrivedEvent.class);
				lootZombieAlmostArrivedEvent.setZombie(zombie);
				eventModule.fireEvent(lootZombieAlmostArrivedEvent);
				sentEvent = true;
			}
		}

		if (atFinalDestination) {
			if (arrivedAtFirstLocation == false) {
				timeToTransformTrack += delta;
				// Until the wait ends the method returns early, so super.update is skipped for
				// those 2 seconds.
				if (timeToTransformTrack > timeToTransform) {

					EventModule eventModule = API.get(EventModule.class);
					LootZombieArrivedEvent lootZombieArrivedEvent = eventModule.obtainFreeEvent(LootZombieArrivedEvent.class);
					lootZombieArrivedEvent.setZombie(zombie);
					// onConverted is called before the event fires, so listeners run after it.
					zombie.onConverted();
					eventModule.fireEvent(lootZombieArrivedEvent);

					arrivedAtFirstLocation = true;
					// Attaches the zombie to an entity for the animation. It scales to 0 in 0.07
					// seconds, swaps the Spine skin to "zombie" while shrunk, and scales back to 1
					// in 0.1 seconds. It then calls panicAround at the zombie's position and
					// detaches.
					person.attachToEntity().getActor().addAction(Actions.sequence(Actions.scaleTo(0, 0, 0.07f, Interpolation.swingOut),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									person.getGameObject().getComponent(SpineRendererComponent.class).setAndUpdateSkin("zombie");
								}
							}), Actions.scaleTo(1, 1, 0.1f, Interpolation.swingOut), Actions.run(new Runnable() {
								@Override
								public void run() {
									GameLogic gameLogic = API.get(GameLogic.class);
									gameLogic.panicAround(zombie.getX(), zombie.getY());
									person.detachFromEntity();
								}
							})));
				} else {
					return;
				}
			}
			// On the conversion frame, execution falls through to here, so the first wander wait
			// starts counting at once.
			if (randomWalkWait == 0) {
				randomWalkWait = MathUtils.random(1, 3);
			}
			randomWalkTrack += delta;
			if (randomWalkTrack > randomWalkWait) {
				atFinalDestination = false;

				x = zombiePoi.getX() + 0.5f;
				y = zombiePoi.getY() + 0.5f;
				float rx = MathUtils.random(-1.5f, 1.5f);
				float ry = MathUtils.random(-1.5f, 1.5f);

				x += rx;
				y += ry;

				temp.setFromWorld(x, y);
				this.setPathDestination(world, person, temp);

				randomWalkWait = MathUtils.random(1, 3);
				randomWalkTrack = 0;
			}
		}

		super.update(world, person, delta);
	}

	@Override
	public void reset () {
		super.reset();
		randomWalkTrack = 0.0f;
		randomWalkWait = 0.0f;

		arrivedAtFirstLocation = false;
		timeToTransformTrack = 0;

		sentEvent = false;
	}

}
