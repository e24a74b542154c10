/*
 * Base for the pooled characters of the outpost. It implements gdx-ai Steerable so a
 * PersonSteeringBehavior can drive it, and updatePhysics turns that steering output plus queued
 * impulses into velocity, position, rotation and an idle flag on each call. init reads the
 * character name from the game object's DataComponent to pick a fighter style, and routes Spine
 * animation events to audio. startWork and stopWork swap in a looping work animation and park the
 * routine renderer component in the meantime. attachToEntity hands movement to an
 * ActorPersonBinder by switching physics off, and reset restores defaults so the pool can reuse
 * the instance.
 */
package com.dralevia.zombieoutpost.game.gamelogic.people;

import com.badlogic.gdx.ai.steer.Steerable;
import com.badlogic.gdx.ai.steer.SteeringAcceleration;
import com.badlogic.gdx.ai.utils.Location;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Queue;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;
import com.dralevia.engine.api.API;
import com.dralevia.engine.audio.AKGameObject;
import com.dralevia.engine.debug.ArbitraryDelayedRenderer;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.entities.ActorPersonBinder;
import com.dralevia.zombieoutpost.game.gamelogic.PeopleSystem;
import com.dralevia.zombieoutpost.game.gamelogic.damage.Dot;
import com.dralevia.zombieoutpost.game.gamelogic.damage.DotType;
import com.dralevia.zombieoutpost.game.gamelogic.pathing.GridLocation;
import com.dralevia.zombieoutpost.game.gamelogic.pathing.LocationWithFloat;
import com.dralevia.zombieoutpost.game.gamelogic.pathing.PersonSteeringBehavior;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.Task;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskType;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.MovingTask;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.fighters.FighterStyle;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.workers.WorkerMakeOrderTask;
import com.dralevia.zombieoutpost.game.render.PersonRenderController;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.components.DataComponent;
import com.lorbenia.talos.runtime.scene.components.RoutineRendererComponent;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;
import lombok.Getter;
import lombok.Setter;

public abstract class Person implements Steerable<Vector2>, Pool.Poolable {

	@Getter
	@Setter
	private String characterName;
	private boolean alive = false;
	@Getter
	@Setter
	private PersonType personType;
	@Getter
	@Setter
	private Task task;
	@Getter
	@Setter
	private TaskType nextTaskType;

	@Getter
	@Setter
	private boolean debug;

	@Getter
	@Setter
	private Person attackTarget;

	/**
	 * Base speed. getSpeed returns it here, and subclasses override getSpeed rather than change
	 * this field.
	 */
	private float speed = 3f;
	@Getter
	@Setter
	private float scale = 1f;
	@Getter
	@Setter
	private boolean toKill = false;

	@Getter
	@Setter
	private boolean disablePhysics = false;

	@Getter
	@Setter
	private GameObject gameObject;

	/**
	 * Set to true by updatePhysics only after the position has stayed still for more than 0.1
	 * seconds, and cleared on any movement.
	 */
	@Setter
	private boolean idleState = true;
	/**
	 * Seconds accumulated while the position stays within 0.001 of the previous call's position.
	 */
	private float idleTrack;

	/**
	 * Fallback for isFacingFront, used when there is no attack target or the target shares this
	 * person's y.
	 */
	@Setter
	private boolean facingFront = true;

	@Setter
	private boolean facingRight = true;

	@Getter
	@Setter
	private PersonRenderController personRenderController;

	/**
	 * At most one Dot per DotType, since the map is keyed by type. isOnFire only checks for the
	 * FIRE key.
	 */
	@Getter
	private ObjectMap<DotType, Dot> dots = new ObjectMap<>();

	@Getter
	@Setter
	private FighterStyle fighterStyle = FighterStyle.MELEE;

	@Getter
	@Setter
	protected float agility = 1f;

	@Getter
	@Setter
	protected float damage = 1f;

	@Getter
	@Setter
	protected float totalHp = 20f;

	@Getter
	@Setter
	protected float currentHp = 20f;

	@Getter
	@Setter
	private float attackTrack = 0f;

	@Getter
	@Setter
	private boolean firstAttack = true;

	@Getter
	@Setter
	private int attacksPerTrack = 3;

	@Setter
	private boolean attacking;

	@Getter
	private ActorPersonBinder attachedEntity;

	@Getter
	private ObjectSet<String> compatibleSlots = new ObjectSet<>();
	@Getter
	protected AKGameObject akGameObject;

	@Getter
    private boolean working;

	/**
	 * Holds the RoutineRendererComponent that startWork removed from the game object, until
	 * stopWork adds it back.
	 */
	private transient RoutineRendererComponent cachedRoutineComponent;

	/**
	 * Not cleared by reset, so calling init again on a pooled instance does not stack a second
	 * Spine listener on the same animation state.
	 */
	private boolean spineListenerAdded;

	@Getter
	private PersonSteeringBehavior steeringBehavior;

	/**
	 * Reused on every updatePhysics call as the output buffer for the steering calculation, so no
	 * vector is allocated per frame.
	 */
	SteeringAcceleration<Vector2> steeringOutput = new SteeringAcceleration<>(new Vector2());

	@Getter
	@Setter
	private boolean tagged;

	private Vector2 acceleration = new Vector2();
	private Vector2 linearVelocity = new Vector2();
	private float angularVelocity = 0;

	private Vector2 position = new Vector2();
	private Vector2 spawnPosition = new Vector2();

	private float rotation = 0;

	private float angularAcceleration;

	/**
	 * Impulses from addImpulse collect here and are consumed once by the next updatePhysics that
	 * runs with physics enabled.
	 */
	private Vector2 forces = new Vector2();

	public Person(PeopleSystem peopleSystem) {
		// The steering behavior is built once per instance and kept across pool reuse; reset only
		// calls its reset.
		steeringBehavior = new PersonSteeringBehavior(this, peopleSystem.getBehaviorAndWeightPool());
	}

	public boolean isAlive() {
		return alive;
	}

	public void setAlive(boolean alive) {
		this.alive = alive;
	}

	public void updatePhysics(World world, float delta) {
		// The audio object follows the position even while physics is disabled, because this runs
		// before the early return.
		if(this.akGameObject != null) {
			this.akGameObject.updatePosition(getX(), getY(), 0);
		}

		if(disablePhysics) return;

		boolean hasSteering = false;
		steeringBehavior.calculateSteering(steeringOutput);

		if(!steeringOutput.linear.isZero()) {
			// Acceleration is added to rather than replaced, so it carries over between calls and
			// is only cleared when a call produces no steering at all.
			acceleration.add(steeringOutput.linear.x, steeringOutput.linear.y);
			hasSteering = true;
		}
		if(steeringOutput.angular != 0) {
			angularAcceleration += steeringOutput.angular;
			hasSteering = true;
		}

		if(!hasSteering) {
			// With no steering, velocity decays by 10% per call, so a speed of 2 becomes 1.8 and
			// then 1.62.
			acceleration.setZero();
			linearVelocity.scl(0.9f);
		}

		float lastX = position.x;
		float lastY = position.y;

		// update
		if(acceleration.len() > getMaxCappedAcceleration()){
			acceleration.nor().scl(getMaxCappedAcceleration());
		}

		// Forces are added after the cap, so an impulse is not clipped by the acceleration limit.
		acceleration.add(forces);

		linearVelocity.add(acceleration.x * delta, acceleration.y * delta);

		float maxSpeed = getSpeed();
		// The speed clamp uses getSpeed, which subclasses may override. With a speed of 3, a
		// velocity of (3, 4) becomes (1.8, 2.4).
		if(linearVelocity.len() > maxSpeed){
			linearVelocity.nor().scl(maxSpeed);
		}

		// Forces are also added straight to velocity after the speed clamp, so an impulse can push
		// the person past its max speed for that step.
		linearVelocity.add(forces.x * delta, forces.y * delta);

		// Zeroed here so that each impulse is applied in one step only.
		forces.setZero();

		position.add(linearVelocity.x * delta, linearVelocity.y * delta);

		angularVelocity += angularAcceleration * delta;
		angularVelocity = MathUtils.clamp(angularVelocity, -getMaxCappedVelocity(), getMaxCappedVelocity());
		rotation += angularVelocity * delta;

		// Idle needs idleTrack to pass 0.1 seconds, which at a 1/60 second delta takes about six
		// or seven consecutive still calls. Any movement resets the count.
		if(MathUtils.isEqual(lastX, position.x, 0.001f) && MathUtils.isEqual(lastY, position.y, 0.001f))  {
			idleTrack += delta;
			if(idleTrack > 0.1f) {
				idleState = true;
			}
		} else {
			idleState = false;
			idleTrack = 0;
		}
	}

	/**
	 * Draws a cyan marker at the position. A worker on a make-order task also gets a green line to
	 * its station's interaction point. A zombie on a moving task gets orange marks on its queued
	 * tiles, offset by 0.5 to the tile centre, and a white line to the first tile.
	 */
	public void debugRender() {
		ArbitraryDelayedRenderer.getInstance().worldRect(getX(), getY(), .5f, .5f, Color.CYAN);
		if(task instanceof WorkerMakeOrderTask){
			LocationWithFloat interactionLocation = ((Worker) this).getWorkingOrder().getStationData().getInteractionLocation();
			ArbitraryDelayedRenderer.getInstance().worldLine(getX(), getY(), interactionLocation.getWorldX(), interactionLocation.getWorldY(), Color.GREEN);
		}
		if(this.task instanceof MovingTask && this instanceof Zombie) {
			Queue<GridLocation> taskLocations = ((MovingTask) this.task).getTaskLocations();
			if(taskLocations.size > 0){
				for (int i = 0; i < taskLocations.size; i++) {
					GridLocation gridLocation = taskLocations.get(i);

					ArbitraryDelayedRenderer.getInstance().worldRect(gridLocation.getX() + 0.5f, gridLocation.getY() + 0.5f, .2f, .2f, Color.ORANGE);
				}

				GridLocation firstLocation = taskLocations.first();
				ArbitraryDelayedRenderer.getInstance().worldLine(getX(), getY(), firstLocation.getX() + .5f, firstLocation.getY() + .5f, Color.WHITE);
			}

		}
	}

	public float getX() {
		return position.x;
	}

	public float getY() {
		return position.y;
	}

	public void setPosition(float x, float y) {
		this.position.set(x, y);
	}

	public float getSpeed() {
		return speed;
	}

	/**
	 * Pool hook. currentHp is refilled from totalHp, but totalHp, characterName, fighterStyle, the
	 * stats, attachedEntity and akGameObject are not touched here, so a reused instance keeps them
	 * until they are set again.
	 */
	@Override
	public void reset() {
		toKill = false;
		task = null;
		nextTaskType = null;
		personType = null;

		idleTrack = 0;
		idleState = true;
		facingFront = true;
		facingRight = true;
		gameObject = null;
		personRenderController = null;

		alive = false;
		attacking = false;
		attackTarget = null;
		currentHp = totalHp;
		attackTrack = 0f;
		firstAttack = true;

		position.setZero();
		spawnPosition.setZero();
		scale = 1f;

		acceleration.setZero();
		linearVelocity.setZero();
		forces.setZero();
		angularVelocity = 0;
		angularAcceleration = 0;
		rotation = 0;

		compatibleSlots.clear();
		dots.clear();
		steeringBehavior.reset();

		working = false;
		if (cachedRoutineComponent != null) {
			if (gameObject != null) {
				gameObject.addComponent(cachedRoutineComponent);
			}
			cachedRoutineComponent = null;
		}
	}

	public boolean isIdle() {
		return idleState;
	}

	/**
	 * With a target, the person faces the target's side: a target at x = 5 seen from x = 3 gives
	 * true. When the x values are equal, the stored flag is used.
	 */
	public boolean isFacingRight() {
		if(attackTarget == null || MathUtils.isEqual(attackTarget.getX(), getX())) return facingRight;

		return attackTarget.getX() > getX();
	}

	/**
	 * Front means the target is not above: a target at y = 2 seen from y = 4 gives true. When the
	 * y values are equal, the stored flag is used.
	 */
	public boolean isFacingFront() {
		if(attackTarget == null || MathUtils.isEqual(attackTarget.getY(), getY())) return facingFront;

		return !(attackTarget.getY() > getY());
	}

	public boolean isOnFire() {
		return dots.containsKey(DotType.FIRE);
	}

	public boolean isAttacking() {
		return attacking;
	}

	public CharSequence debugString () {
		String debugText = linearVelocity.toString() + " " + acceleration.toString() + "\n";

		if(this instanceof Zombie) {
			return debugText + "INDEX " + ((Zombie) this).getZombieSpawnIndex() + "\n";
		}

		return debugText;
	}

	/**
	 * Physics stays off while the person is bound, so updatePhysics does not move the position
	 * that the binder controls.
	 */
	public ActorPersonBinder attachToEntity () {
		this.attachedEntity = ActorPersonBinder.bind(this);
		disablePhysics = true;
		return this.attachedEntity;
	}

	/**
	 * Safe to call when nothing is attached, and it always turns physics back on.
	 */
	public void detachFromEntity() {
		if(this.attachedEntity != null) this.attachedEntity.detach();
		this.attachedEntity = null;
		disablePhysics = false;
	}

	/**
	 * Needs gameObject to be set first. A name of "player" is replaced by the character saved in
	 * the missions data, and any other name is passed through MiscUtils.getStringBeforeNumber. The
	 * result is looked up in GameData's character map to set the fighter style from the weapon
	 * type, so the name must be present in that map.
	 */
	public void init () {
		DataComponent dataComponent = getGameObject().getComponent(DataComponent.class);

		if(dataComponent != null) {
			characterName = MiscUtils.getStringFromDataComponent(dataComponent, "name");
		}

		if(characterName != null && !characterName.isEmpty()) {
			String characterName = this.characterName;

			if (characterName.equalsIgnoreCase("player")) {
				characterName = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().getCharacter();
			} else {
				characterName = MiscUtils.getStringBeforeNumber(characterName);
			}

			setFighterStyle(GameData.get().getCharacterMap().get(characterName).getWeaponInstance().getType());
		}

		SpineRendererComponent spineComponent = getGameObject().getComponent(SpineRendererComponent.class);
		if(spineComponent != null && !spineListenerAdded) {
			spineComponent.animationState.addListener(new AnimationState.AnimationStateAdapter() {
				@Override
				public void start(AnimationState.TrackEntry entry) {
					super.start(entry);
				}

				@Override
				public void event(AnimationState.TrackEntry entry, Event event) {
					super.event(entry, event);

					handeSpineEvent(event.getData().getName());
				}
			});
			spineListenerAdded = true;
		}
	}

	/**
	 * Only these two event names post an audio event, on this person's akGameObject. All other
	 * names are ignored, and subclasses may override this method.
	 */
	protected void handeSpineEvent(String eventName) {
		if(eventName.equals("axe-hit")) {
			AudioManager.controller().postEvent(akGameObject, 615813035L);
		} else if(eventName.equals("dart-drop-start")) {
			AudioManager.controller().postEvent(akGameObject, 1989346484L);
		}
	}

	public void setSkinIfPossible(String skinName) {
		// A null or empty skin name, or a game object without a Spine renderer, leaves the current
		// skin unchanged.
		if(skinName == null || skinName.isEmpty()) return;

		SpineRendererComponent skeletonComponent = getGameObject().getComponent(SpineRendererComponent.class);
		if(skeletonComponent != null) {
			skeletonComponent.setAndUpdateSkin(skinName);
		}
	}

	@Override
	public Vector2 getLinearVelocity() {
		return linearVelocity;
	}

	@Override
	public float getAngularVelocity() {
		return angularVelocity;
	}

	@Override
	public float getBoundingRadius() {
		// Scales with the person: a scale of 1 gives a radius of 0.5, and a scale of 2 gives 1.
		return scale * 0.5f;
	}

	@Override
	public boolean isTagged() {
		return tagged;
	}

	@Override
	public void setTagged(boolean tagged) {
		this.tagged = tagged;
	}

	@Override
	public void setOrientation(float orientation) {
		rotation = orientation;
	}

	@Override
	public Vector2 angleToVector(Vector2 outVector, float angle) {
		return null;
	}

	@Override
	public Location<Vector2> newLocation() {
		return null;
	}

	public void setVelocity(float x, float y) {
	}

	public void setSpawnPosition(float x, float y) {
		this.spawnPosition.set(x, y);
	}

	@Override
	public float getMaxLinearSpeed() {
		// The lower of the hard cap of 10 and getSpeed, which is 3 for the base speed.
		return Math.min(getMaxCappedVelocity(), getSpeed());
	}

	/**
	 * The Steerable limit setters here ignore their argument; the limits come from getSpeed and
	 * the capped getters.
	 */
	@Override
	public void setMaxLinearSpeed(float maxLinearSpeed) {

	}

	@Override
	public float getMaxLinearAcceleration() {
		// Scales the 400 cap by speed over the velocity cap of 10: a speed of 3 gives 400 × 0.3 =
		// 120.
		float percentage = (getSpeed() / getMaxCappedVelocity());

		return getMaxCappedAcceleration() * percentage;
	}

	@Override
	public void setMaxLinearAcceleration(float maxLinearAcceleration) {

	}

	protected float getMaxCappedAcceleration() {
		return 400;
	}

	protected float getMaxCappedVelocity() {
		return 10f;
	}

	@Override
	public float getMaxAngularSpeed() {
		return getMaxCappedAngularVelocity();
	}

	protected float getMaxCappedAngularVelocity() {
		return 10f;
	}

	@Override
	public void setMaxAngularSpeed(float maxAngularSpeed) {

	}

	@Override
	public float getMaxAngularAcceleration() {
		return getMaxCappedAngularVelocity();
	}

	@Override
	public void setMaxAngularAcceleration(float maxAngularAcceleration) {

	}

	@Override
	public Vector2 getPosition() {
		return position;
	}

	@Override
	public float getOrientation() {
		return rotation;
	}

	@Override
	public float vectorToAngle(Vector2 vector) {
		return 0;
	}

	@Override
	public float getZeroLinearSpeedThreshold() {
		return 0.001f;
	}

	@Override
	public void setZeroLinearSpeedThreshold(float value) {

	}

	public float getSpawnX() {
		return spawnPosition.x;
	}

	public float getSpawnY() {
		return spawnPosition.y;
	}

	/**
	 * Queued rather than applied at once. While physics is disabled the impulses keep accumulating
	 * until the next enabled update.
	 */
	public void addImpulse(float x, float y) {
		forces.add(x, y);
	}

	/**
	 * Clears linear motion only; queued forces and angular motion are left as they are.
	 */
	public void setStationary()  {
		acceleration.setZero();
		linearVelocity.setZero();
	}

	public void onDeath() {

	}

	/**
	 * A null name does nothing, and an animation name the skeleton lacks returns with no state
	 * changed. Otherwise the game object must have a Spine renderer. All tracks are cleared, the
	 * named animation loops on track 0, and the routine renderer is removed and cached until
	 * stopWork.
	 */
	public void startWork(String animationName) {
		if(animationName != null) {
			SpineRendererComponent spineRendererComponent = gameObject.getComponent( SpineRendererComponent.class);

			if(spineRendererComponent.skeleton.getData().findAnimation(animationName) == null) {
				return;
			}

            working = true;
			spineRendererComponent.animationState.clearTracks();
			spineRendererComponent.applyAnimation = false;
			spineRendererComponent.animationState.setAnimation(0, animationName, true);

			if(gameObject.hasComponent(RoutineRendererComponent.class)) {

				RoutineRendererComponent routineRendererComponent = gameObject.getComponent(RoutineRendererComponent.class);
				cachedRoutineComponent = routineRendererComponent;
				gameObject.removeComponent(routineRendererComponent);
			}
		}
	}

	public void stopWork() {
        working = false;
        // The cache is cleared after re-adding, so a second call to stopWork does not add the
        // component twice.
        if(cachedRoutineComponent != null) {
            gameObject.addComponent(cachedRoutineComponent);
            cachedRoutineComponent = null;
        }
    }
}
