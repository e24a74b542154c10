/*
 * Steers one person by rebuilding, on every steering calculation, a weighted blend of steering
 * behaviors chosen from the person's type, fighter style and current task. The constructor builds
 * the evade, pursue, ranged-pursue and avoidance behaviors once, and they are reused on every
 * call. setupPathing turns a moving task's locations into a line path for a shared path-following
 * behavior and sets the sprite's facing. calculateRealSteering first returns the previous call's
 * pooled weight entries, then obtains new ones for each behavior it picks, and the base class
 * combines them. Path following can only join the blend after setupPathing has run, because the
 * follower stays null until then.
 */
package com.dralevia.zombieoutpost.game.gamelogic.pathing;

import com.badlogic.gdx.ai.steer.SteeringAcceleration;
import com.badlogic.gdx.ai.steer.SteeringBehavior;
import com.badlogic.gdx.ai.steer.behaviors.BlendedSteering;
import com.badlogic.gdx.ai.steer.behaviors.CollisionAvoidance;
import com.badlogic.gdx.ai.steer.behaviors.Evade;
import com.badlogic.gdx.ai.steer.behaviors.FollowPath;
import com.badlogic.gdx.ai.steer.behaviors.Pursue;
import com.badlogic.gdx.ai.steer.behaviors.RaycastObstacleAvoidance;
import com.badlogic.gdx.ai.steer.proximities.RadiusProximity;
import com.badlogic.gdx.ai.steer.utils.paths.LinePath;
import com.badlogic.gdx.ai.steer.utils.rays.SingleRayConfiguration;
import com.badlogic.gdx.ai.utils.Collision;
import com.badlogic.gdx.ai.utils.Ray;
import com.badlogic.gdx.ai.utils.RaycastCollisionDetector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Queue;
import com.dralevia.engine.api.API;
import com.dralevia.engine.pooling.PoolWithBookkeeping;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.pathing.sterring.RangedPursue;
import com.dralevia.zombieoutpost.game.gamelogic.people.Customer;
import com.dralevia.zombieoutpost.game.gamelogic.people.Fighter;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.people.Worker;
import com.dralevia.zombieoutpost.game.gamelogic.people.Zombie;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.Task;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.MovingTask;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.fighters.FighterAttackTask;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.fighters.FighterStyle;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.workers.WorkerAttackLootZombieTask;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.zombies.ZombieAttackTask;

public class PersonSteeringBehavior extends BlendedSteering<Vector2> {

	private Person person;

	Evade<Vector2> evade;
	Pursue<Vector2> pursue;
	RangedPursue rangedPursue;

	RaycastObstacleAvoidance<Vector2> raycastObstacleAvoidance;
	CollisionAvoidance<Vector2> collisionAvoidance;
	CollisionAvoidance<Vector2> zombieAvoidance;
	CollisionAvoidance<Vector2> hostileZombieAvoidance;

	private FollowPath<Vector2, LinePath.LinePathParam> pathFollowing;

	/**
	 * Entries added to the blend during the current calculation, kept so the next calculation can
	 * remove them from the blend and return them to the pool.
	 */
	private Array<BehaviorAndWeight> addedPooledBlendedSteering = new Array<>();

	/**
	 * Shared pool that supplies the behavior-and-weight entries; every entry obtained here is
	 * freed again in removeAndFreeAllBlendedBehaviors.
	 */
	private PoolWithBookkeeping<BehaviorAndWeight> behaviorAndWeightPoolWithBookkeeping;

	@SuppressWarnings("unchecked")
	public PersonSteeringBehavior (Person owner, PoolWithBookkeeping<BehaviorAndWeight> behaviorAndWeightPoolWithBookkeeping) {
		super(owner);
		this.person = owner;
		this.behaviorAndWeightPoolWithBookkeeping = behaviorAndWeightPoolWithBookkeeping;
		this.evade = new Evade<>(owner, owner);
		this.pursue = new Pursue<>(owner, owner);
		this.pursue.setMaxPredictionTime(1);
		this.rangedPursue = new RangedPursue(owner, owner);
		this.rangedPursue.setRadius(5);
		this.rangedPursue.setRadialSpeed(2);

		// Casts a single ray of length 5 from the owner and hands hit detection to the world's
		// pathing through findCollision; the final 2 is the distance to keep from a hit boundary.
		this.raycastObstacleAvoidance = new RaycastObstacleAvoidance<>(owner, new SingleRayConfiguration<Vector2>(owner, 5), new RaycastCollisionDetector<Vector2>() {
			@Override
			public boolean collides (Ray<Vector2> ray) {
				throw new GdxRuntimeException("Not implemented");
			}

			@Override
			public boolean findCollision (Collision<Vector2> outputCollision, Ray<Vector2> inputRay) {
				return API.get(World.class).getPathing().hitCollision(outputCollision, inputRay);
			}
		}, 2);
		// The proximity radii are 0.5 for fighters, 2 for zombies and 4 for people hostile to
		// zombies, and each avoidance reacts only to agents inside its radius.
		this.collisionAvoidance = new CollisionAvoidance<>(owner, new RadiusProximity<>(owner, API.get(World.class).getPeopleSystem().getFighters(), .5f));
		this.zombieAvoidance = new CollisionAvoidance<>(owner, new RadiusProximity<>(owner, API.get(World.class).getPeopleSystem().getZombies(), 2f));
		this.hostileZombieAvoidance = new CollisionAvoidance<>(owner, new RadiusProximity<>(owner, API.get(World.class).getPeopleSystem().getHostileToZombies(), 4f));
	}

	public FollowPath<Vector2, LinePath.LinePathParam> getPathFollowing () {
		return pathFollowing;
	}

	/**
	 * Does nothing unless the current task is a MovingTask.
	 */
	public void setupPathing () {
		Task currentTask = person.getTask();
		if (currentTask instanceof MovingTask) {
			Array<Vector2> transformedLocations = new Array<>();
			Queue<GridLocation> tasklocations = ((MovingTask)currentTask).getTaskLocations();
			for (GridLocation location : tasklocations) {
				if (location instanceof LocationWithFloat) {
					transformedLocations.add(new Vector2(((LocationWithFloat) location).getWorldX(), ((LocationWithFloat) location).getWorldY()));
				} else {
					// A plain grid cell maps to its centre, so cell (3,7) becomes (3.5,7.5);
					// LocationWithFloat entries supply exact world coordinates instead.
					transformedLocations.add(new Vector2(location.getX() + .5f, location.getY() + .5f));
				}
			}
			// A line path needs at least two points, so zero or one location marks the task as
			// already arrived and skips the rest of the setup.
			if (transformedLocations.size < 2) {
				((MovingTask)currentTask).setAtFinalDestination(true);
				return;
			}
			// The path is open, so the follower ends at the last point rather than looping back to
			// the first.
			LinePath<Vector2> lineTest = new LinePath<Vector2>(transformedLocations, true);
			// The follower is created once and then only has its path swapped, so the same
			// behavior object is reused across tasks.
			if (this.pathFollowing == null) {
				this.pathFollowing = new FollowPath<Vector2, LinePath.LinePathParam>(owner, lineTest);
			} else {
				this.pathFollowing.setPath(lineTest);
			}


			this.pathFollowing.setPathOffset(.3f);

			float maxLinearSpeed = person.getSpeed();

			// Maps speed 3..6 onto prediction 0.4..0.1 and clamps the result to 0.1..0.5; speed
			// 4.5 gives 0.25, speed 2 gives 0.5 after clamping, and speed 8 gives 0.1.
			float predictionTime = MathUtils.clamp(MathUtils.map(3, 6, .4f, .1f, maxLinearSpeed), .1f, 0.5f);
			float arrivalTolerance = .1f;
			float decelerationRadius = .115f;

			// Faster movers get looser arrival: speed 10 uses tolerance 0.3, and speed 13 uses
			// tolerance 0.5, deceleration radius 0.5 and prediction 0.001.
			if (maxLinearSpeed > 9) {
				arrivalTolerance = .3f;
			}

			if (maxLinearSpeed > 12) {
				arrivalTolerance = .5f;
				decelerationRadius = .5f;
				predictionTime = .001f;
			}

			this.pathFollowing.setTimeToTarget(.01f).setPredictionTime(predictionTime).setArrivalTolerance(arrivalTolerance).setDecelerationRadius(decelerationRadius);

			//Draw sprites facing
			GridLocation finalDest = tasklocations.last();
			// Facing compares the raw grid coordinates of the last location, not the centred or
			// float world point, with the person's position.
			float finalX = finalDest.getX();
			float finalY = finalDest.getY();

			// When the x values are equal, the horizontal facing is left as it was.
			if (!MathUtils.isEqual(finalX, person.getX())) {
				if (finalX > person.getX()) {
					person.setFacingRight(true);
				} else {
					person.setFacingRight(false);
				}
			}

			// A larger target y turns the person away (front false), a smaller one turns them to
			// face front, and an equal y leaves facing unchanged.
			if (!MathUtils.isEqual(finalY, person.getY())) {
				if (finalY > person.getY()) {
					person.setFacingFront(false);
				} else {
					person.setFacingFront(true);
				}
			}


		}
	}

	/**
	 * Must run before any new entries are added, or the previous call's behaviors would stay in
	 * the blend and build up over frames.
	 */
	private void removeAndFreeAllBlendedBehaviors () {
		for (BehaviorAndWeight behaviorAndWeight : addedPooledBlendedSteering) {
			this.remove(behaviorAndWeight.getBehavior());
			behaviorAndWeightPoolWithBookkeeping.free(behaviorAndWeight);
		}
		addedPooledBlendedSteering.clear();
	}

	/**
	 * Wraps the behavior and its weight in a pooled entry, records the entry for later freeing,
	 * and adds it to the blend.
	 */
	private void addPooledBlendedSteering (SteeringBehavior<?> behavior, float weight) {
		BehaviorAndWeight behaviorAndWeight = behaviorAndWeightPoolWithBookkeeping.obtain();
		behaviorAndWeight.setBehavior(behavior);
		behaviorAndWeight.setWeight(weight);
		addedPooledBlendedSteering.add(behaviorAndWeight);
		this.add(behaviorAndWeight);
	}

	@Override
	protected com.badlogic.gdx.ai.steer.SteeringAcceleration<Vector2> calculateRealSteering (com.badlogic.gdx.ai.steer.SteeringAcceleration<Vector2> steering) {

		// Clearing first means the blend holds only what this call chooses.
		removeAndFreeAllBlendedBehaviors();


		//Add others if necessary
		if (this.person.getCharacterName() != null) {
			this.person.getCharacterName().equals("mason");
		}
		// Path following is blended in only when setupPathing has built the follower and the
		// moving task is unfinished with locations left.
		if (this.person.getTask() instanceof MovingTask && this.pathFollowing != null && !((MovingTask)this.person.getTask()).isAtFinalDestination() && !((MovingTask)this.person.getTask()).getTaskLocations().isEmpty()) {
			addPooledBlendedSteering(this.pathFollowing, 1);
		}

		// Customers on foot avoid zombies within 2 while travelling; cars skip this.
		if (this.person instanceof Customer && this.person.getTask() instanceof MovingTask && !((MovingTask) this.person.getTask()).isAtFinalDestination() && !((Customer) this.person).isCar()) {
			addPooledBlendedSteering(this.zombieAvoidance, 1);
		}

		if (this.person instanceof Worker) {
			if (this.person.getFighterStyle() == FighterStyle.MELEE) {
				// While the attack track is below the agility value, the worker keeps away from
				// those hostile to zombies within 4; otherwise it pursues the first member of that
				// set.
				if (this.person.getTask() instanceof WorkerAttackLootZombieTask) {
					ObjectSet<?> allZombies = API.get(World.class).getPeopleSystem().getHostileToZombies();
					if (allZombies.size > 0) {
						Zombie closestZombie = (Zombie) allZombies.first();
						float delay = this.person.getAgility();
						if (this.person.getAttackTrack() < delay) {
							addPooledBlendedSteering(this.hostileZombieAvoidance, 1);
						} else {
							this.pursue.setTarget(closestZombie);
							addPooledBlendedSteering(this.pursue, 1);
						}
					}
				}
			}
		}

		// An attacking zombie pursues its target with weight 10 and keeps apart from other zombies
		// with weight 3.
		if (this.person instanceof Zombie) {
			if (this.person.getTask() instanceof ZombieAttackTask) {
				this.pursue.setTarget(this.person.getAttackTarget());
				addPooledBlendedSteering(this.pursue, 10);
				addPooledBlendedSteering(this.zombieAvoidance, 3);
			}
		}

		// Every fighter avoids other fighters (weight 5) and obstacles (weight 200), and ranged
		// fighters also avoid zombies at 200, so these weights outweigh pursuit.
		if (this.person instanceof Fighter) {
			addPooledBlendedSteering(this.collisionAvoidance, 5);
			addPooledBlendedSteering(this.raycastObstacleAvoidance, 200);
			if (this.person.getFighterStyle() == FighterStyle.RANGED) {
				addPooledBlendedSteering(this.zombieAvoidance, 200);
			}
			if (this.person.getTask() instanceof FighterAttackTask) {
				if (this.person.getFighterStyle() == FighterStyle.RANGED) {
					rangedPursue.setTarget(this.person.getAttackTarget());
					// Radius 2 and radial speed 60 replace the constructor's 5 and 2 on each call.
					rangedPursue.setRadius(2);
					rangedPursue.setRadialSpeed(60);
					addPooledBlendedSteering(rangedPursue, 20);
				} else {
					this.pursue.setTarget(this.person.getAttackTarget());
					addPooledBlendedSteering(this.pursue, getPursueImportance((Fighter) this.person));
				}
				Zombie closestZombie = API.get(World.class).getPeopleSystem().getClosestZombie(this.person);
				if (closestZombie != null && closestZombie.isAlive()) {
					this.evade.setTarget(closestZombie);
					// Evade weight is 4 only for a ranged fighter within 2 of a living closest
					// zombie; otherwise it is 0.
					float evadeImportance = getEvadeImportance((Fighter) this.person, closestZombie) * 4;
					addPooledBlendedSteering(this.evade, evadeImportance);
				}
			}
		}

		Array<BehaviorAndWeight<Vector2>> blended = this.list;
		int size = blended.size;

		return super.calculateRealSteering(steering);
	}

	/**
	 * Melee fighters always get 1; ranged fighters get 1 only when the target is farther than 4,
	 * so a distance of 5 gives 1 and a distance of 3 gives 0.
	 */
	private float getPursueImportance (Fighter fighter) {
		if (fighter.getFighterStyle() == FighterStyle.MELEE) {
			return 1;
		}
		Person target = fighter.getAttackTarget();
		float dist = Vector2.dst(owner.getPosition().x, owner.getPosition().y, target.getPosition().x, target.getPosition().y);
		if (dist > 4) {
			return 1;
		}
		return 0;
	}

	/**
	 * Melee fighters always get 0; ranged fighters get 1 only when the other person is closer than
	 * 2.
	 */
	private float getEvadeImportance (Fighter fighter, Person person) {
		if (fighter.getFighterStyle() == FighterStyle.MELEE) {
			return 0;
		}
		float dist = Vector2.dst(owner.getPosition().x, owner.getPosition().y, person.getPosition().x, person.getPosition().y);
		if (dist < 2) {
			return 1;
		}

		return 0;
	}


	public void reset () {

	}
}
