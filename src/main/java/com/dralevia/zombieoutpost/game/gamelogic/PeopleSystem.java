/*
 * Keeps the registry of every character in the level: customers, zombies, workers, fighters,
 * scavengers and trading-pass workers. It spawns them on timers or on request, reacts to player
 * events and recycles the characters when they are removed. Every spawn goes through spawnPerson,
 * which attaches the game object, a pooled render controller and a task from the task system, then
 * adds the person to the master people list and to exactly one typed list. Removal runs the other
 * way: update sweeps people flagged to kill, strips them from the typed lists, and freePerson
 * hands back the controller, prefab, task and pooled instance. Per-area zombie counts live in the
 * scene parser and are kept in step with spawns and removals, and worker crates waiting to be
 * clicked are tracked here too.
 */
package com.dralevia.zombieoutpost.game.gamelogic;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.steer.behaviors.BlendedSteering;
import com.badlogic.gdx.ai.steer.behaviors.FollowPath;
import com.badlogic.gdx.ai.steer.utils.paths.LinePath;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.debug.ArbitraryDelayedRenderer;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.pooling.PoolWithBookkeeping;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.LevelData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.SurvivorData;
import com.dralevia.zombieoutpost.data.SurvivorInstanceData;
import com.dralevia.zombieoutpost.data.WorkerUnlockState;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.PeacefulItemEquipChanged;
import com.dralevia.zombieoutpost.events.ScavengerLeftEvent;
import com.dralevia.zombieoutpost.events.TimedOfferAppearedEvent;
import com.dralevia.zombieoutpost.events.WorkerBoxClickedEvent;
import com.dralevia.zombieoutpost.events.WorkerSpawnEvent;
import com.dralevia.zombieoutpost.events.missions.PlayerCharacterChangedEvent;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.data.ChefSpawnData;
import com.dralevia.zombieoutpost.game.data.CustomerSpawnData;
import com.dralevia.zombieoutpost.game.data.SceneDataParsed;
import com.dralevia.zombieoutpost.game.gamelogic.pathing.GridLocation;
import com.dralevia.zombieoutpost.game.gamelogic.pathing.LocationWithFloat;
import com.dralevia.zombieoutpost.game.gamelogic.people.AutoWorker;
import com.dralevia.zombieoutpost.game.gamelogic.people.Customer;
import com.dralevia.zombieoutpost.game.gamelogic.people.Fighter;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.people.PersonType;
import com.dralevia.zombieoutpost.game.gamelogic.people.Scavenger;
import com.dralevia.zombieoutpost.game.gamelogic.people.TradingPassAsmWorker;
import com.dralevia.zombieoutpost.game.gamelogic.people.TradingPassWorker;
import com.dralevia.zombieoutpost.game.gamelogic.people.Worker;
import com.dralevia.zombieoutpost.game.gamelogic.people.WorkerBox;
import com.dralevia.zombieoutpost.game.gamelogic.people.Zombie;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.Task;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskType;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.scavenger.ScavengerExitingTask;
import com.dralevia.zombieoutpost.game.render.PersonRenderController;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.entities.ZombieTargetEntity;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

import java.util.Iterator;

public class PeopleSystem implements EventListener {

	/**
	 * Master list; each spawnPerson call adds here as well as to a typed list, and update uses it
	 * both to remove killed people and to draw debug output.
	 */
	private Array<Person> people = new Array<>();
	/**
	 * Holds people moved out by detachAll; they are no longer stepped by update or updatePhysics,
	 * and reset only clears this list without freeing them.
	 */
	private Array<Person> detachedPeople = new Array<>();
	private Array<Fighter> fighters = new Array<>();
	private Array<Scavenger> scavengers = new Array<>();
	private Array<TradingPassWorker> tradingPassWorkers = new Array<>();
	private Array<TradingPassAsmWorker> tradingPassAsmWorkers = new Array<>();
	private Array<Zombie> zombies = new Array<>();
	private Array<Zombie> lootZombies = new Array<>();
	/**
	 * Zombies marked hostile through setHostileToZombie; update drops a zombie from here when it
	 * is killed.
	 */
	private ObjectSet<Zombie> hostileToZombies = new ObjectSet<>();

	private Array<Customer> customers = new Array<>();
	/**
	 * Subset of customers; update subtracts its size so departing customers no longer count toward
	 * maxCustomers.
	 */
	private Array<Customer> customersLeaving = new Array<>();
	private Array<Worker> workers = new Array<>();

	/**
	 * Live customer count per spawn point, incremented in spawnCustomer and decremented in
	 * freePerson; spawnCustomer only picks among points with the lowest count so customers spread
	 * evenly.
	 */
	private ObjectIntMap<CustomerSpawnData> customerSpawnCounters = new ObjectIntMap<>();

	/**
	 * Pooled customers are built bound to this system; freePerson returns them here after their
	 * task and prefab are released.
	 */
	private PoolWithBookkeeping<Customer> customerPool = new PoolWithBookkeeping<Customer>("Customer pool") {
		@Override
		protected Customer newObject () {
			return new Customer(PeopleSystem.this);
		}
	};

	private PoolWithBookkeeping<Zombie> zombiePool = new PoolWithBookkeeping<Zombie>("Zombie pool") {
		@Override
		protected Zombie newObject () {
			return new Zombie(PeopleSystem.this);
		}
	};

	/**
	 * Steering entries start with a null behavior and weight 1, and are handed out through
	 * getBehaviorAndWeightPool for people to fill.
	 */
	private PoolWithBookkeeping<BlendedSteering.BehaviorAndWeight> behaviorAndWeightPool = new PoolWithBookkeeping<BlendedSteering.BehaviorAndWeight>("BehaviorAndWeight-pool") {
		@Override
		protected BlendedSteering.BehaviorAndWeight newObject () {
			return new BlendedSteering.BehaviorAndWeight(null, 1);
		}
	};

	private final World world;
	/**
	 * Debug drawing in update happens only when this is set and the person's own isDebug is true.
	 */
	private boolean aiDebug;
	/**
	 * Null until spawnAutoWorker runs.
	 */
	private AutoWorker autoWorker;

	public PeopleSystem (World world) {
		this.world = world;

		API.get(EventModule.class).registerEventListener(this);
	}

	public Array<Person> getPeople () {
		return people;
	}

	public Array<Fighter> getFighters () {
		return fighters;
	}

	public Array<Scavenger> getScavengers () {
		return scavengers;
	}

	public Array<TradingPassWorker> getTradingPassWorkers () {
		return tradingPassWorkers;
	}

	public Array<TradingPassAsmWorker> getTradingPassAsmWorkers () {
		return tradingPassAsmWorkers;
	}

	public Array<Zombie> getZombies () {
		return zombies;
	}

	public Array<Zombie> getLootZombies () {
		return lootZombies;
	}

	public ObjectSet<Zombie> getHostileToZombies () {
		return hostileToZombies;
	}

	public Array<Customer> getCustomers () {
		return customers;
	}

	public Array<Customer> getCustomersLeaving () {
		return customersLeaving;
	}

	public Array<Worker> getWorkers () {
		return workers;
	}

	public AutoWorker getAutoWorker () {
		return autoWorker;
	}

	public PoolWithBookkeeping<BlendedSteering.BehaviorAndWeight> getBehaviorAndWeightPool () {
		return behaviorAndWeightPool;
	}

	/**
	 * Besides capping customers who are not leaving, this also decides which spawn points
	 * spawnCustomer may use (those whose unlock count is at most this value).
	 */
	public void setMaxCustomers (int maxCustomers) {
		this.maxCustomers = maxCustomers;
	}

	public boolean isSpawning () {
		return spawning;
	}

	public void setSpawning (boolean spawning) {
		this.spawning = spawning;
	}

	public boolean isAiDebug () {
		return aiDebug;
	}

	public void setAiDebug (boolean aiDebug) {
		this.aiDebug = aiDebug;
	}

	public Array<WorkerBox> getWorkerBoxes () {
		return workerBoxes;
	}

	/**
	 * Starts at one customer at a time until setMaxCustomers raises it.
	 */
	private int maxCustomers = 1;
	/**
	 * When false, update skips timed customer and idle-zombie spawning; reset turns it back on.
	 */
	private boolean spawning = true;

	/**
	 * Crates for workers that have not been clicked yet; onBoxTouched and onBoxTouchedImmiedate
	 * remove entries, and reset returns the crates to their prefab pools.
	 */
	private Array<WorkerBox> workerBoxes = new Array<>();

	/**
	 * Each spawned person takes one controller from here in spawnPerson; freePerson returns it.
	 */
	private PoolWithBookkeeping<PersonRenderController> rendererControllerPool = new PoolWithBookkeeping<PersonRenderController>("PersonRenderController") {
		@Override
		protected PersonRenderController newObject () {
			return newRendererController();
		}
	};

	private PersonRenderController newRendererController () {
		return new PersonRenderController(world);
	}

	/**
	 * Seconds between customer spawns while under the cap.
	 */
	private float customerSpawnOffset = 0.3f;
	private float customerSpawnTrack = 0;

	/**
	 * 60 * 3 gives a 180-second wait between loot zombie spawns.
	 */
	private float lootZombieDelay = 60 * 3f;
	private float lootZombieTrack = 0;

	/**
	 * Every 10 seconds update tops up each zombie spawn area that is below its maximum.
	 */
	private float idleZombieSpawnTrack = 0;
	private float idleZombieSpawnTarget = 10f;

	/**
	 * Per-frame order: timed customer and zombie spawning first, then the sweep of people flagged
	 * to kill, then debug drawing for those that remain.
	 */
	public void update (float delta) {
		// Leaving customers are excluded from the count: with 3 customers, 1 leaving and a cap of
		// 2, 3 - 1 = 2 is not below 2, so nothing spawns. The timer only resets after a spawn, so
		// time gathered before hitting the cap is kept.
		if (customers.size - customersLeaving.size < maxCustomers && spawning) {
			customerSpawnTrack += delta;
			if (customerSpawnTrack > customerSpawnOffset) {
				spawnCustomer(PersonType.CUSTOMER);
				customerSpawnTrack = 0;
			}
		}

		if (lootZombieSpawningEnabled()) {
			if (spawning && world.getSceneParser().getZombiePoi() != null && lootZombies.size == 0) {
				lootZombieTrack += delta;
				if (lootZombieTrack >= lootZombieDelay) {
					spawnLootZombie();
					lootZombieTrack = 0;
				}
			}
		}

		// The idle timer keeps counting while spawning is off and is reset only when spawning is
		// on, so after a long pause the top-up fires on the first frame spawning resumes.
		idleZombieSpawnTrack += delta;
		if (idleZombieSpawnTrack > idleZombieSpawnTarget) {
			if (spawning) {
				idleZombieSpawnTrack = 0;

				SceneDataParsed sceneParser = world.getSceneParser();
				IntIntMap zombieSpawnAreaMax = sceneParser.getZombieSpawnAreaMax();
				IntIntMap activeZombiesPerSpawnArea = sceneParser.getActiveZombiesPerSpawnArea();

				Array<Rectangle> zombieSpawnArea = sceneParser.getZombieSpawnArea();

				// At most one zombie per area per tick: an area with maximum 3 and 1 active gains
				// one now and another on the next 10-second tick.
				for (IntIntMap.Entry next : zombieSpawnAreaMax) {
					int spawnAreaIndex = next.key;
					int maximum = next.value;

					int activeAtBin = activeZombiesPerSpawnArea.get(spawnAreaIndex, 0);
					if (activeAtBin < maximum) {
						spawnIdleZombieInSpawnArea(zombieSpawnArea, activeZombiesPerSpawnArea, spawnAreaIndex);
					}
				}
			}
		}

		// An explicit iterator is used so iterator.remove can drop entries while traversing.
		Array.ArrayIterator<Person> iterator = people.iterator();
		while (iterator.hasNext()) {
			Person person = iterator.next();

			// Typed lists are searched by identity, so each list drops exactly this instance.
			if (person.isToKill()) {
				if (person instanceof Customer) {
					Customer customer = (Customer) person;
					customers.removeValue(customer, true);
					customersLeaving.removeValue(customer, true);
				}

				if (person instanceof Zombie) {
					Zombie zombie = (Zombie) person;
					zombies.removeValue(zombie, true);
					lootZombies.removeValue(zombie, true);
					hostileToZombies.remove(zombie);

					// An index of -1 marks a zombie with no spawn area; otherwise the area's
					// active count goes down by one so the idle top-up in update can refill it.
					if (zombie.getZombieSpawnIndex() != -1) {
						world.getSceneParser().getActiveZombiesPerSpawnArea().getAndIncrement(zombie.getZombieSpawnIndex(), 1, -1);
					}
				}

				if (person instanceof Fighter) {
					fighters.removeValue((Fighter) person, true);
				}

				// A worker is only removed once its task is WORKER_IDLE; otherwise continue skips
				// freePerson and iterator.remove, so it stays in people with its kill flag set and
				// is checked again next frame.
				if (person instanceof Worker) {
					if (person.getTask().getTaskType() == TaskType.WORKER_IDLE) {
						workers.removeValue((Worker) person, true);
					} else {
						continue;
					}
				}

				if (person instanceof Scavenger) {
					scavengers.removeValue((Scavenger) person, true);
				}

				// A trading-pass worker collecting a tip is likewise kept until that task changes.
				if (person instanceof TradingPassWorker) {
					if (person.getTask().getTaskType() != TaskType.TRADING_PASS_WORKER_COLLECT_TIP) {
						tradingPassWorkers.removeValue((TradingPassWorker) person, true);
					} else {
						continue;
					}
				}

				if (person instanceof TradingPassAsmWorker) {
					tradingPassAsmWorkers.removeValue((TradingPassAsmWorker) person, true);
				}

				// freePerson does not touch people, so the entry is removed here right after.
				freePerson(person);
				iterator.remove();
			}
		}

		// Runs after the sweep, so only people who survived this frame are drawn.
		for (Person person : people) {
			Task task = person.getTask();
			if (task != null) {
				if (person.isDebug() && aiDebug) {
					ArbitraryDelayedRenderer.getInstance().worldText(task.getTaskType() + "", person.getX(), person.getY(), Color.CYAN);

					ArbitraryDelayedRenderer.getInstance().worldText(person.debugString(), person.getX(), person.getY() - 0.5f, Color.CYAN);

					FollowPath pathFollowing = person.getSteeringBehavior().getPathFollowing();

					if (pathFollowing != null) {
						// Assumes the path-following behavior holds a LinePath with Vector2
						// points; each segment is drawn green with a gold marker at its end, and
						// the current target gets a green marker.
						LinePath linePath = (LinePath) pathFollowing.getPath();

						for (Object segment : linePath.getSegments()) {
							LinePath.Segment seg = (LinePath.Segment) segment;
							Vector2 vstart = (Vector2) seg.getBegin();
							Vector2 vend = (Vector2) seg.getEnd();

							ArbitraryDelayedRenderer.getInstance().worldLine(vstart.x, vstart.y, vend.x, vend.y, Color.GREEN);
							ArbitraryDelayedRenderer.getInstance().worldRect(vend.x, vend.y, 0.1f, 0.1f, Color.GOLD);
						}

						Vector2 internalTargetPosition = (Vector2) pathFollowing.getInternalTargetPosition();
						ArbitraryDelayedRenderer.getInstance().worldRect(internalTargetPosition.x, internalTargetPosition.y, 0.1f, 0.1f, Color.GREEN);
					}

					person.debugRender();
				}
			}
		}
	}

	/**
	 * Spawns one zombie in every area listed in the maximum map, without checking the current
	 * count against that maximum.
	 */
	public void spawnIdleZombieManually () {
		SceneDataParsed sceneParser = world.getSceneParser();
		IntIntMap zombieSpawnAreaMax = sceneParser.getZombieSpawnAreaMax();
		IntIntMap activeZombiesPerSpawnArea = sceneParser.getActiveZombiesPerSpawnArea();

		Array<Rectangle> zombieSpawnArea = sceneParser.getZombieSpawnArea();

		for (IntIntMap.Entry next : zombieSpawnAreaMax) {
			int spawnAreaIndex = next.key;
			spawnIdleZombieInSpawnArea(zombieSpawnArea, activeZombiesPerSpawnArea, spawnAreaIndex);
		}
	}

	public void spawnLootZombieIfNotSpawned () {
	}

	/**
	 * Scratch vector reused by spawnLootZombie to avoid allocating each spawn.
	 */
	Vector2 shortZombiePoi = new Vector2();

	/**
	 * Places the zombie 80% of the way from the first customer spawn toward the zombie point of
	 * interest. With the spawn at (0,0) and the POI at (10,0), the length is 10, the unit
	 * direction is (1,0), and scaling by 8 gives (8,0), which is then snapped to the closest
	 * pathing location. Needs at least one customer spawn and a save-data global level of 1 or
	 * more.
	 */
	private void spawnLootZombie () {
		if (world.getSceneParser().getZombiePoi() == null) return;

		SaveData saveData = (API.get(SaveData.class));

		if (saveData.get().globalLevel < 1) {
			return;
		}

		CustomerSpawnData next = world.getSceneParser().getCustomerSpawns().iterator().next().value;
		GridLocation spawnLocation = next.getSpawnLocation();

		LocationWithFloat zombiePoi = world.getSceneParser().getZombiePoi();

		shortZombiePoi.set(zombiePoi.getX(), zombiePoi.getY()).sub(spawnLocation.getX(), spawnLocation.getY());
		float lightSqr = shortZombiePoi.len();
		shortZombiePoi.nor();
		shortZombiePoi.scl(lightSqr * 0.8f);
		shortZombiePoi.add(spawnLocation.getX(), spawnLocation.getY());

		GridLocation location = world.getPathing().findClosetLocation(shortZombiePoi.x, shortZombiePoi.y);

		Zombie zombie = spawnZombie(PersonType.ZOMBIE_LOOT_DROPPER, location.getX(), location.getY());

		zombie.setNextTaskType(TaskType.LOOT_ZOMBIE_WANDER);
		// The next task type is set before the initial ZOMBIE_IDLE task is marked complete, so the
		// completion has the wander task to move on to.
		zombie.getTask().setComplete(world, zombie, true);

		lootZombies.add(zombie);

		SpineRendererComponent renderer = zombie.getGameObject().getComponent(SpineRendererComponent.class);
		// Loot zombies use the "customer" skin on the shared zombie prefab.
		renderer.setAndUpdateSkin("customer");
	}

	/**
	 * Only the people list is stepped, so detached people do not move.
	 */
	public void updatePhysics (float delta) {
		for (Person person : people) {
			person.updatePhysics(world, delta);
		}
	}

	/**
	 * Frees every person first, then clears all lists and counters, and finally detaches each
	 * crate and returns it to the pool that matches its kind.
	 */
	public void reset () {
		spawning = true;

		for (Person person : people) {
			freePerson(person);
		}

		customers.clear();
		customersLeaving.clear();
		zombies.clear();
		lootZombies.clear();
		hostileToZombies.clear();
		fighters.clear();
		workers.clear();
		scavengers.clear();
		tradingPassWorkers.clear();
		tradingPassAsmWorkers.clear();
		people.clear();
		detachedPeople.clear();
		customerSpawnCounters.clear();
		lootZombieTrack = 0f;

		for (WorkerBox workerBox : workerBoxes) {
			GameObject box = workerBox.getCrate();

			box.getParent().removeObject(box);

			if (workerBox.isExtraWorker()) {
				API.get(Prefabs.class).freeExtraWorkerCrate(box);
			} else {
				API.get(Prefabs.class).freeWorkerCrate(box);
			}
		}

		workerBoxes.clear();
	}

	/**
	 * Resolves a character name through the level's spawn-point metadata to a point name, then to
	 * the scene's chef spawn. If the scene has no chef spawn under that name, ObjectMap.get
	 * returns null and the final call throws.
	 */
	public LocationWithFloat getSpawnPositionForWorker (String string) {
		SceneDataParsed sceneParser = world.getSceneParser();
		GameData gameData = API.get(GameData.class);
		LevelData levelData = gameData.getLevelData();
		LevelData.SpawnPointMetaData characterSpawnPoint = levelData.getCharacterSpawnPoint(string);
		String name = characterSpawnPoint.getName();

		ChefSpawnData support = sceneParser.getChefSpawns().get(name);

		return support.getSpawnLocation();
	}

	public Worker spawnWorker (String characterName, boolean extraWorker, float startX, float startY) {
		SceneDataParsed sceneParser = world.getSceneParser();
		GameData gameData = API.get(GameData.class);
		LevelData levelData = gameData.getLevelData();
		LevelData.SpawnPointMetaData characterSpawnPoint = levelData.getCharacterSpawnPoint(characterName);
		String name = characterSpawnPoint.getName();
		ChefSpawnData support = sceneParser.getChefSpawns().get(name);

		PersonType personType = characterSpawnPoint.getType();
		ObjectSet<String> s = characterSpawnPoint.getItems();

		boolean isPlayerSpawn = false;
		// When the name is "player" (any case), the character saved in the missions data replaces
		// it, and the worker is flagged as the user's worker.
		String realCharacterName = MiscUtils.getStringBeforeNumber(characterName);

		if (characterName.equalsIgnoreCase("player")) {
			String character = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().getCharacter();
			realCharacterName = character;
			isPlayerSpawn = true;
		}

		GameObject obtainWorker = API.get(Prefabs.class).obtainWorker(realCharacterName);
		// Workers are created fresh rather than taken from a pool, unlike customers and zombies.
		Worker person = new Worker(this, characterName);

		if (isPlayerSpawn) {
			person.setAsUserWorker();
		}

		person.setExtraWorker(extraWorker);

		ObjectMap<String, String> skinMap = gameData.getLevelData().getSkinMap();


		person.setPersonType(personType);
		person.setItemFilters(s.iterator().toArray());
		person.setWorkerSpawnData(support);
		// Skin calls come after spawnPerson because that is where the game object is attached to
		// the worker.
		spawnPerson(personType, startX, startY, TaskType.WORKER_IDLE, obtainWorker, person, workers);

		// The level skin map is keyed by the full characterName, not by realCharacterName.
		if (skinMap.containsKey(characterName)) {
			person.setSkinIfPossible(skinMap.get(characterName));
		}

		// Equipment skins are skipped on ASM levels.
		if (!gameData.getCurrentLevelData().isAsm()) {
			if (isPlayerSpawn) {
				person.equipSkinsForPlayerWorker(realCharacterName);
			} else {
				person.equipSkinsForOtherWorker(realCharacterName);
			}
		}

		// The event is taken from the module's free-event pool before being filled and fired.
		WorkerSpawnEvent workerSpawnEvent = API.get(EventModule.class).obtainFreeEvent(WorkerSpawnEvent.class);
		workerSpawnEvent.setCharName(characterName);
		API.get(EventModule.class).fireEvent(workerSpawnEvent);

		return person;
	}

	/**
	 * Reapplies equipment skins to the first player worker found, using the currently saved
	 * character.
	 */
	@EventHandler
	public void onItemEquipChanged (PeacefulItemEquipChanged event) {
		for (Worker worker : workers) {
			if (worker.isPlayerWorker()) {
				String character = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().getCharacter();
				worker.equipSkinsForPlayerWorker(character);
				break;
			}
		}
	}

	/**
	 * Swaps the player worker's game object. The old object is removed from the scene and freed
	 * with freePersonPrefab while the worker still holds it; only then is the field nulled, the
	 * new prefab obtained, added to the active scene and given skins.
	 */
	@EventHandler
	public void onCharacterUpdate (PlayerCharacterChangedEvent event) {
		for (Worker worker : workers) {
			if (worker.isPlayerWorker()) {
				GameObject gameObject = worker.getGameObject();
				gameObject.getParent().removeObject(gameObject);

				Prefabs prefabs = API.get(Prefabs.class);
				prefabs.freePersonPrefab(worker);
				worker.setGameObject(null);

				String character = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().getCharacter();
				GameObject newObject = prefabs.obtainWorker(character);
				worker.setGameObject(newObject);

				world.getActiveScene().addGameObject(worker.getGameObject());

				worker.equipSkinsForPlayerWorker(character);
				break;
			}
		}
	}


	/**
	 * Three passes pick the spawn point. First, keep points whose unlock count is at most
	 * maxCustomers. Next, find the lowest live count among them. Last, drop every point above that
	 * count and pick one at random. Example: with max 2, A (unlock 1, count 2), B (unlock 1, count
	 * 1) and C (unlock 3): the shortlist is A and B, the lowest count is 1, and B is chosen. An
	 * empty shortlist makes Array.random return null, and the next line then throws.
	 */
	public void spawnCustomer (PersonType type) {
		spawnDataShortlist.clear();

		Iterator<ObjectMap.Entry<String, CustomerSpawnData>> spawnIterator = world.getSceneParser().getCustomerSpawns().iterator();
		while (spawnIterator.hasNext()) {
			ObjectMap.Entry<String, CustomerSpawnData> next = spawnIterator.next();

			CustomerSpawnData next2 = next.value;
			if (next2.getUnlockCount() <= maxCustomers) {
				spawnDataShortlist.add(next2);
			}
		}

		int lowestSpawnCount = Integer.MAX_VALUE;

		for (CustomerSpawnData next : spawnDataShortlist) {
			int count = customerSpawnCounters.get(next, 0);
			if (count < lowestSpawnCount) {
				lowestSpawnCount = count;
			}
		}

		Array.ArrayIterator<CustomerSpawnData> it = spawnDataShortlist.iterator();

		while (it.hasNext()) {
			CustomerSpawnData next = it.next();
			int count = customerSpawnCounters.get(next, 0);
			if (count != lowestSpawnCount) {
				it.remove();
			}
		}

		CustomerSpawnData chosenSpawn = spawnDataShortlist.random();

		LocationWithFloat gridLocation = chosenSpawn.getSpawnLocation();
		// The survivor is drawn at random from the current level's list and then looked up in the
		// global survivor map for name and skins.
		SurvivorInstanceData pickRandomSurvivor = MiscUtils.pickRandom(GameData.get().getCurrentLevelData().getSurvivors());

		SurvivorData survivorData = API.get(GameData.class).getSurvivorMap().get(pickRandomSurvivor.getName());

		String name = survivorData.getName();
		GameObject obj = API.get(Prefabs.class).obtainRandomCustomer(name, survivorData.getSkins());
		Customer customer = spawnPerson(type, gridLocation.getX(), gridLocation.getY(), TaskType.CUSTOMER_IDLE, obj, customerPool, customers);

		customer.setFrom(survivorData);
		customer.setCustomerSpawnData(chosenSpawn);

		// Matched by the decrement in freePerson when this customer is released.
		customerSpawnCounters.getAndIncrement(chosenSpawn, 0, 1);
	}

	/**
	 * Spawns a named survivor at an explicit position with a fresh CustomerSpawnData that is not
	 * part of the scene's spawn map.
	 */
	public Customer spawnSpecialCustomer (String survivorName, float x, float y) {
		GameObject obj = API.get(Prefabs.class).obtainRandomCustomer(survivorName);
		Customer customer = spawnPerson(PersonType.CUSTOMER, x, y, TaskType.CUSTOMER_IDLE, obj, customerPool, customers);

		customer.setFrom(API.get(GameData.class).getSurvivorMap().get(survivorName));
		customer.setCustomerSpawnData(new CustomerSpawnData());

		return customer;
	}

	private Array<CustomerSpawnData> spawnDataShortlist = new Array<>();

	/**
	 * Existing trading-pass workers are only flagged here; update removes them on a later frame
	 * (not while they collect a tip), so old and new can exist together briefly.
	 */
	public void spawnTradingPassWorker () {
		for (TradingPassWorker worker : tradingPassWorkers) {
			worker.setToKill(true);
		}

		GameObject obj = API.get(Prefabs.class).obtainTradingPassWorker();
		TradingPassWorker tradingPassWorker = new TradingPassWorker(this);

		// Placed at the player's spawn point using world coordinates.
		LocationWithFloat spawnPositionForWorker = getSpawnPositionForWorker("player");
		spawnPerson(PersonType.TRADING_PASS_WORKER, spawnPositionForWorker.getWorldX(), spawnPositionForWorker.getWorldY(), TaskType.TRADING_PASS_WORKER_IDLE, obj, tradingPassWorker,
				tradingPassWorkers, true);
	}

	public void removeTradingPassWorker () {
		for (TradingPassWorker worker : tradingPassWorkers) {
			worker.setToKill(true);
		}
	}

	public void spawnTradingPassAsmWorker () {
		for (TradingPassAsmWorker worker : tradingPassAsmWorkers) {
			worker.setToKill(true);
		}

		GameObject obj = API.get(Prefabs.class).obtainTradingPassWorker();
		TradingPassAsmWorker worker = new TradingPassAsmWorker(this);

		// The ASM variant is placed at the origin.
		spawnPerson(PersonType.TRADING_PASS_ASM_WORKER, 0, 0, TaskType.TRADING_PASS_ASM_WORKER_IDLE, obj, worker, tradingPassAsmWorkers, true);
	}

	public void removeTradingPassAsmWorker () {
		for (TradingPassAsmWorker worker : tradingPassAsmWorkers) {
			worker.setToKill(true);
		}
	}

	public Scavenger spawnScavenger() {
		return spawnScavenger(true);
	}

	/**
	 * With showLabel, the offer event receives the scavenger count before it is incremented: a
	 * count of 0 fires with 0 and then becomes 1.
	 */
	public Scavenger spawnScavenger (boolean showLabel) {
		GameLogic gameLogic = API.get(GameLogic.class);

		GameObject obj = API.get(Prefabs.class).obtainScavenger();
		Scavenger scavenger = new Scavenger(this);

		LocationWithFloat spawnPosition = world.getSceneParser().getScavengerSpawn();


		spawnPerson(PersonType.SCAVENGER, spawnPosition.getX(), spawnPosition.getY(), TaskType.SCAVENGER_GOING_TO_WORK, obj, scavenger, scavengers, true);

		if (showLabel) {
			TimedOfferAppearedEvent.fire(gameLogic.getScavengerCount(), "scavenger");
			gameLogic.setScavengerCount(gameLogic.getScavengerCount() + 1);
		}

		return scavenger;
	}

	/**
	 * Pooled zombie starting on ZOMBIE_IDLE and added to zombies; callers that want wandering set
	 * the next task and complete this one.
	 */
	public Zombie spawnZombie (PersonType personType, float x, float y) {
		GameObject obj = API.get(Prefabs.class).obtainZombie();
		Zombie zombie = spawnPerson(personType, x, y, TaskType.ZOMBIE_IDLE, obj, zombiePool, zombies);

		return zombie;
	}

	/**
	 * Reparents an existing game object to the active scene and projects it into the root's space
	 * so its placement is kept. It then spawns with addToWorld false, because the object was
	 * already added just above.
	 */
	public void attachZombie (GameObject gameObject, PersonType personType) {
		gameObject.getParent().removeObject(gameObject);

		world.getActiveScene().addGameObject(gameObject);
		GameObject.projectInParentSpace(world.getActiveScene().root, gameObject);

		TransformComponent component = gameObject.getComponent(TransformComponent.class);
		Vector2 worldPosition = component.worldPosition;

		Zombie zombie = spawnPerson(personType, worldPosition.x, worldPosition.y, TaskType.ZOMBIE_IDLE, gameObject, zombiePool, zombies, false);
		SpineRendererComponent skeleton = zombie.getGameObject().getComponent(SpineRendererComponent.class);
		skeleton.setAndUpdateSkin("zombie");
	}

	/**
	 * Moves everyone into detachedPeople and clears the main and most typed lists without freeing
	 * anyone. Attack and idle state are reset and the routine render state is forced first.
	 * Scavenger, trading-pass, loot and hostile collections are left as they are.
	 */
	public void detachAll () {
		detachedPeople.addAll(people);

		for (Person person : detachedPeople) {
			person.setAttacking(false);
			person.setIdleState(false);
			person.getPersonRenderController().forceSetRoutineState();
		}

		people.clear();
		zombies.clear();
		fighters.clear();
		workers.clear();
		customers.clear();
		customersLeaving.clear();
	}

	/**
	 * Convenience overload that adds the game object to the active scene.
	 */
	public <T extends Person> T spawnPerson (PersonType personType, float x, float y, TaskType taskType, GameObject gameObject, T person, Array<T> secondArray) {
		return spawnPerson(personType, x, y, taskType, gameObject, person, secondArray, true);
	}

	/**
	 * Order matters: the game object must be set before the render controller is set up for the
	 * person. The task is obtained before the position and type are applied, and init runs last,
	 * once the object, controller, task, position and list membership are all in place.
	 */
	public <T extends Person> T spawnPerson (PersonType personType, float x, float y, TaskType taskType, GameObject gameObject, T person, Array<T> secondArray, boolean addToWorld) {
		person.setGameObject(gameObject);

		PersonRenderController rendererController = rendererControllerPool.obtain();
		rendererController.setupForPerson(person);
		person.setPersonRenderController(rendererController);

		if (addToWorld) {
			world.getActiveScene().addGameObject(person.getGameObject());
		}

		Task t = world.getTaskSystem().obtainTask(taskType);

		world.getPathing().findClosetLocation(x, y);

		person.setPosition(x, y);


		person.setTask(t);
		person.setPersonType(personType);

		// Both local and world positions are written so the object appears at the spawn point
		// before any transform update.
		gameObject.getComponent(TransformComponent.class).position.set(x, y);
		gameObject.getComponent(TransformComponent.class).worldPosition.set(x, y);
		people.add(person);
		secondArray.add(person);
		// The spawn position is recorded separately from the current position, which later
		// movement changes.
		person.setSpawnPosition(x, y);

		person.setAlive(true);

		person.init();

		return person;
	}

	public <T extends Person> T spawnPerson (PersonType personType, float x, float y, TaskType taskType, GameObject gameObject, PoolWithBookkeeping<T> pool, Array<T> array) {
		return spawnPerson(personType, x, y, taskType, gameObject, pool, array, true);
	}

	/**
	 * Pooled overload: obtains an instance from the pool, then follows the same path as the
	 * instance overload.
	 */
	public <T extends Person> T spawnPerson (PersonType personType, float x, float y, TaskType taskType, GameObject gameObject, PoolWithBookkeeping<T> pool, Array<T> array, boolean addToWorld) {
		T value = pool.obtain();
		return spawnPerson(personType, x, y, taskType, gameObject, value, array, addToWorld);
	}

	/**
	 * Releases what a person holds but does not remove it from any list; update, reset and
	 * killEveryone do that themselves. Scale is reset to 1 before the prefab is freed so a reused
	 * prefab does not inherit it. Customers and zombies go back to their pools, while plain
	 * workers (not fighters) destroy any held entity and reset their effects.
	 */
	public void freePerson (Person person) {
		person.detachFromEntity();
		world.getDamageSystem().freePerson(person);

		if (person.getPersonRenderController() != null) {
			rendererControllerPool.free(person.getPersonRenderController());
		}

		GameObject gameObject = person.getGameObject();
		if (gameObject != null) {
			if (gameObject.hasComponent(TransformComponent.class)) {
				gameObject.getComponent(TransformComponent.class).scale.set(1, 1);
			}

			API.get(Prefabs.class).freePersonPrefab(person);

			if (gameObject.getParent() != null) {
				gameObject.getParent().removeObject(gameObject);
			}
		}

		if (person.getTask() != null) {
			world.getTaskSystem().freeTask(person.getTask());
		}
		if (person instanceof Customer) {
			Customer customer = (Customer) person;
			CustomerSpawnData customerSpawnData = customer.getCustomerSpawnData();
			// Keeps customerSpawnCounters in step with the increment made in spawnCustomer.
			customerSpawnCounters.getAndIncrement(customerSpawnData, 0, -1);

			customerPool.free(customer);
		} else if (person instanceof Zombie) {
			Zombie zombie = (Zombie) person;
			zombiePool.free(zombie);

		} else if (!(person instanceof Fighter) && person instanceof Worker) {
			Worker worker = (Worker) person;
			if (worker.getHoldingEntity() != null) {
				worker.getHoldingEntity().destroy();
				worker.setHoldingEntity(null);
			}
			worker.resetEffects();
		}
	}

	/**
	 * Frees everyone, then clears lists in groups. Zombies and scavengers are still listed when
	 * their onRemove runs, because those lists are cleared only after those loops.
	 */
	public void killEveryone () {
		for (Person person : people) {
			freePerson(person);
		}
		people.clear();
		customers.clear();
		customersLeaving.clear();
		workers.clear();


		for (Zombie zombie : zombies) {
			zombie.onRemove();
		}
		zombies.clear();
		fighters.clear();
		for (Scavenger scavenger : scavengers) {
			// Looked up again for each scavenger; a current scheduler that is not a
			// MainScavengerScheduler is kicked once per scavenger.
			AScavengerScheduler currentSchedulerOrNull = API.get(GameLogic.class).getScavengerManager().getCurrentSchedulerOrNull();
			if (currentSchedulerOrNull != null) {
				if (!(currentSchedulerOrNull instanceof MainScavengerScheduler)) {
					currentSchedulerOrNull.kick();
				}
			}
			scavenger.onRemove();
		}
		scavengers.clear();
		tradingPassWorkers.clear();
		tradingPassAsmWorkers.clear();

		lootZombies.clear();
		hostileToZombies.clear();
	}


	/**
	 * Returns the first scavenger or null, read through the world's people system.
	 */
	public Scavenger getScavenger () {
		Array<Scavenger> scavengers = world.getPeopleSystem().getScavengers();
		if (!scavengers.isEmpty()) {
			return scavengers.first();
		}
		return null;
	}

	/**
	 * Removes the speech bubble. Unless the scavenger is already on an exit task, it completes the
	 * current task, queues SCAVENGER_EXITING and fires the left event.
	 */
	public void kickScavenger () {
		Scavenger scavenger = getScavenger();
		if (scavenger != null) {
			Task task = scavenger.getTask();
			scavenger.getBubble().remove();

			if (task == null || !(task instanceof ScavengerExitingTask)) {
				scavenger.getTask().setComplete(world, scavenger, true);
				scavenger.setNextTaskType(TaskType.SCAVENGER_EXITING );
				ScavengerLeftEvent.fire();
			}
		}
	}

	/**
	 * Compares squared distances, which ranks the same as real distances without a square root;
	 * returns null when there are no zombies.
	 */
	public Zombie getClosestZombie (Person person) {
		Array<Zombie> zombies = getZombies();
		float bestDist = Float.MAX_VALUE;
		Zombie bestZom = null;

		for (Zombie zombie : zombies) {
			float dst = Vector2.dst2(person.getX(), person.getY(), zombie.getX(), zombie.getY());
			if (dst < bestDist) {
				bestDist = dst;
				bestZom = zombie;
			}
		}

		return bestZom;
	}

	/**
	 * Also points the zombie target UI entity at this zombie.
	 */
	public void setHostileToZombie (Zombie zomb) {
		hostileToZombies.add(zomb);
		ZombieTargetEntity.setTo(zomb);
	}

	/**
	 * Spreads the level's idle zombies round-robin over the spawn areas and raises each area's
	 * maximum as it goes. With 5 zombies and 2 areas, the indices run 0,1,0,1,0, so area 0 gets a
	 * maximum of 3 and area 1 gets 2. If a special area exists, the same number of zombies is
	 * spawned there as well.
	 */
	public void setupAndSpawnIdleZombies () {
		SceneDataParsed sceneParser = world.getSceneParser();

		int amountOfIdleZombies = GameData.get().getCurrentLevelData().getFightData().getAmountOfIdleZombies();

		Array<Rectangle> zombieSpawnArea = sceneParser.getZombieSpawnArea();
		IntIntMap zombieSpawnAreaMax = sceneParser.getZombieSpawnAreaMax();
		IntIntMap activeZombiesPerSpawnArea = sceneParser.getActiveZombiesPerSpawnArea();

		int areaSize = zombieSpawnArea.size;
		int currentAreaIndex = 0;
		for (int i = 0; i < amountOfIdleZombies; i++) {
			spawnIdleZombieInSpawnArea(zombieSpawnArea, activeZombiesPerSpawnArea, currentAreaIndex);
			zombieSpawnAreaMax.getAndIncrement(currentAreaIndex, 0, 1);
			currentAreaIndex += 1;
			if (currentAreaIndex >= areaSize) {
				currentAreaIndex = 0;
			}
		}

		if (sceneParser.getSpecialZombieSpawnArea() != null) {
			Rectangle specialZombieSpawnArea = sceneParser.getSpecialZombieSpawnArea();

			int localAreaSize = sceneParser.getZombieSpawnArea().size;

			for (int i = 0; i < amountOfIdleZombies; i++) {
				float randomX = MathUtils.random(specialZombieSpawnArea.x, specialZombieSpawnArea.x + specialZombieSpawnArea.width);
				float randomY = MathUtils.random(specialZombieSpawnArea.y, specialZombieSpawnArea.y + specialZombieSpawnArea.height);

				Zombie zombie = spawnZombie(PersonType.ZOMBIE, randomX, randomY);

				zombie.setClickable(false);
				zombie.setGasStationSpecialZombie(true);
				zombie.setRestrictionRect(specialZombieSpawnArea, localAreaSize);

				zombie.setNextTaskType(TaskType.ZOMBIE_IDLE_WANDER);
				zombie.getTask().setComplete(world, zombie, true);

				// Special-area zombies are counted under the index equal to the number of regular
				// areas, one past the last regular index, so they never mix with a regular area's
				// count.
				activeZombiesPerSpawnArea.getAndIncrement(localAreaSize, 0, 1);
			}
		}
	}

	/**
	 * Does nothing when there are no areas; an index at or past the array's size makes Array.get
	 * throw.
	 */
	private void spawnIdleZombieInSpawnArea (Array<Rectangle> zombieSpawnArea, IntIntMap activeZombiesPerSpawnArea, int currentAreaIndex) {
		if (zombieSpawnArea.isEmpty()) return;

		Rectangle rectangle = zombieSpawnArea.get(currentAreaIndex);

		float randomX = MathUtils.random(rectangle.x, rectangle.x + rectangle.width);
		float randomY = MathUtils.random(rectangle.y, rectangle.y + rectangle.height);

		Zombie zombie = spawnZombie(PersonType.ZOMBIE, randomX, randomY);

		zombie.setRestrictionRect(rectangle, currentAreaIndex);
		zombie.setNextTaskType(TaskType.ZOMBIE_IDLE_WANDER);
		zombie.getTask().setComplete(world, zombie, true);

		// Paired with the decrement in update when the zombie is killed.
		activeZombiesPerSpawnArea.getAndIncrement(currentAreaIndex, 0, 1);
	}

	/**
	 * Linear scan returning the first worker whose character name matches exactly, or null.
	 */
	public Worker getWorkerByName (String name) {
		for (Worker worker : workers) {
			if (worker.getCharacterName().equals(name)) {
				return worker;
			}
		}

		return null;
	}

	/**
	 * Creates a crate for a worker and positions it through pathing. When sliding, the crate
	 * starts 50 units above its resting spot and a UI action drops it into place. The camera move
	 * and unlock-state registration happen only when updateCamera is set.
	 */
	public void spawnWorkerBox (final String name, final WorkerUnlockState unlockState, boolean slide, boolean updateCamera) {
		final WorkerBox workerBox = new WorkerBox(name, slide);
		workerBoxes.add(workerBox);

		SceneDataParsed sceneParser = world.getSceneParser();
		GameData gameData = API.get(GameData.class);
		LevelData levelData = gameData.getLevelData();
		LevelData.SpawnPointMetaData characterSpawnPoint = levelData.getCharacterSpawnPoint(name);
		String pointName = characterSpawnPoint.getName();
		ChefSpawnData support = sceneParser.getChefSpawns().get(pointName);

		LocationWithFloat spawnLocation = support.getSpawnLocation();
		world.getPathing().getFreeBoxPosition(workerBox, spawnLocation);

		if (slide) {
			TransformComponent transformComp = workerBox.getCrate().getComponent(TransformComponent.class);

			// Read after getFreeBoxPosition, so this is the resting height pathing chose, captured
			// before the crate is raised.
			final float targetY = transformComp.position.y;

			if (updateCamera) {
				world.getCameraController().moveTo(targetY, 1.5f, Interpolation.pow3);
			}

			float startY = targetY + 50;

			final float finalStartY = startY;
			transformComp.position.y = startY;
			// Building the action is deferred to postRunnable. The sequence on the trade UI layout
			// posts a sound, eases the crate down over one second with a fade curve, then starts
			// the landing animation.
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run () {
					final float start = finalStartY;
					GameUI.get().getTradeUILayout().addAction(new SequenceAction(Actions.run(new Runnable() {
						@Override
						public void run () {
							AudioManager.controller().postGlobalEvent(3530569698L);
						}
					}), new TemporalAction(1, Interpolation.linear) {
						@Override
						protected void update (float percent) {
							transformComp.position.y = Interpolation.fade.apply(start, targetY, percent);
						}
					}, Actions.run(new Runnable() {
						@Override
						public void run () {
							workerBox.startLandingAnimation();
						}
					})));
				}
			});
		}

		// Added to the scene right away, so a sliding crate first shows at its raised start
		// height.
		world.getActiveScene().addGameObject(workerBox.getCrate());

		if (updateCamera) {
			unlockState.registerWorker(name, slide);
		}
	}

	/**
	 * Persists the worker as working, drops the crate from tracking, plays the hide, saves, then
	 * fires the click event; the save follows the state swap so the change is stored.
	 */
	public void onBoxTouched (WorkerBox workerBox) {
		API.get(SaveData.class).getContext().getWorkerStateMap().swapToWorking(workerBox);
		workerBoxes.removeValue(workerBox, true);

		workerBox.startHide();

		API.get(SaveData.class).save();

		WorkerBoxClickedEvent workerBoxClickedEvent = API.get(EventModule.class).obtainFreeEvent(WorkerBoxClickedEvent.class);
		API.get(EventModule.class).fireEvent(workerBoxClickedEvent);
	}

	/**
	 * Same bookkeeping as onBoxTouched but spawns at once and fires no click event.
	 */
	public void onBoxTouchedImmiedate (WorkerBox workerBox) {
		API.get(SaveData.class).getContext().getWorkerStateMap().swapToWorking(workerBox);
		workerBoxes.removeValue(workerBox, true);

		workerBox.immediateSpawn();

		API.get(SaveData.class).save();
	}

	/**
	 * True if any gas-station special zombie is not already marked to die.
	 */
	public boolean hasSpecialZombiesToKill () {
		for (Zombie zombie : zombies) {
			if (!zombie.isGasStationGonnaDie() && zombie.isGasStationSpecialZombie()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * The target count falls linearly with progress. With 10 idle zombies at 35% progress, 10 + (0
	 * - 10) * 0.35 = 6.5, which floors to 6; if only 4 are still standing, one zombie spawns per
	 * call.
	 */
	public void spawnGasStationZombieIfRequired () {
		int counter = 0;

		for (Zombie zombie : zombies) {
			if (!zombie.isGasStationGonnaDie() && zombie.isGasStationSpecialZombie()) {
				counter++;
			}
		}

		int amountOfIdleZombies = GameData.get().getCurrentLevelData().getFightData().getAmountOfIdleZombies();
		float amountNotSlain = Interpolation.linear.apply(amountOfIdleZombies, 0, API.get(SaveData.class).getProgressPercent() / 100f);
		int floor = MathUtils.floor(amountNotSlain);

		if (counter < floor) {
			SceneDataParsed sceneParser = world.getSceneParser();
			if (sceneParser.getSpecialZombieSpawnArea() != null) {
				Rectangle specialZombieSpawnArea = sceneParser.getSpecialZombieSpawnArea();

				float randomX = MathUtils.random(specialZombieSpawnArea.x, specialZombieSpawnArea.x + specialZombieSpawnArea.width);
				float randomY = MathUtils.random(specialZombieSpawnArea.y, specialZombieSpawnArea.y + specialZombieSpawnArea.height);

				// Uses the regular area count as the index, the same index
				// setupAndSpawnIdleZombies uses for the special area.
				spawnGasStationZombieAtXYRect(randomX, randomY, specialZombieSpawnArea, sceneParser.getZombieSpawnArea().size);
			}
		}
	}

	/**
	 * Unlike setupAndSpawnIdleZombies, this does not raise the per-area active count.
	 */
	public void spawnGasStationZombieAtXYRect (float x, float y, Rectangle restrictionRect, int spawnIndex) {
		Zombie zombie = spawnZombie(PersonType.ZOMBIE, x, y);

		zombie.setClickable(false);
		zombie.setGasStationSpecialZombie(true);
		zombie.setRestrictionRect(restrictionRect, spawnIndex);

		zombie.setNextTaskType(TaskType.ZOMBIE_IDLE_WANDER);
		zombie.getTask().setComplete(world, zombie, true);
	}

	/**
	 * Unlike spawnPerson, no game object, render controller or task is attached here; the auto
	 * worker is only added to people and workers.
	 */
	public void spawnAutoWorker () {
		autoWorker = new AutoWorker(this, "auto");

		people.add(autoWorker);
		workers.add(autoWorker);
	}

	private boolean lootZombieSpawningEnabled() {
		return false;
	}
}
