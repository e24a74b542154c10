/*
 * Runs the game side of one loaded scene: it owns the camera and viewport, the gameplay systems
 * (pathing, orders, tasks, attack, damage, people and physics entities), and it drives their
 * per-frame update and render. loadScene resets those systems and loads the scene asset. It then
 * builds a blocked-cell grid from the painted "collision" object, feeds that grid and the edge
 * colliders into pathing, parses the scene data, and finally places stations, crates and workers
 * from the save data. update runs a fixed-step physics loop through an accumulator and then the
 * per-frame systems, while render draws the scene, progress rings and debug overlays. Event
 * handlers react to slot, station, order-point and level-routine events, and pooled tip, gift and
 * crate objects are tracked in maps keyed by order slot or station.
 */
package com.dralevia.zombieoutpost.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.ai.GdxAI;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.profiling.GLProfiler;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;
import com.dralevia.engine.EngineFeatures;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.RoutineRunner;
import com.dralevia.engine.api.API;
import com.dralevia.engine.audio.AudioController;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.debug.ArbitraryDelayedRenderer;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.GameStartEvent;
import com.dralevia.engine.events.payloads.lifecycle.ResizeEvent;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.render.PolygonSpriteBatchMultiTextureMULTIBIND;
import com.dralevia.engine.render.utils.TorusProgressRenderer;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.engine.screens.FixedWidthViewport;
import com.dralevia.engine.talos.GameObjectRendererPMA;
import com.dralevia.engine.utils.Accumulator;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.RoutineTriggerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.SlotDataXML;
import com.dralevia.zombieoutpost.data.SlotState;
import com.dralevia.zombieoutpost.data.StoryData;
import com.dralevia.zombieoutpost.data.WorkerUnlockState;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.OrderPointTotalCustomerUsingEvent;
import com.dralevia.zombieoutpost.events.SceneLoadedEvent;
import com.dralevia.zombieoutpost.events.SlotMachineEnabled;
import com.dralevia.zombieoutpost.events.SlotUnlocked;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.events.TipCollectedEvent;
import com.dralevia.zombieoutpost.events.nav.FirstTimeInTradeEvent;
import com.dralevia.zombieoutpost.game.data.CustomerSpawnData;
import com.dralevia.zombieoutpost.game.data.OrderDropoffData;
import com.dralevia.zombieoutpost.game.data.OrderLocationData;
import com.dralevia.zombieoutpost.game.data.SceneDataParsed;
import com.dralevia.zombieoutpost.game.data.SlotData;
import com.dralevia.zombieoutpost.game.data.StationData;
import com.dralevia.zombieoutpost.game.entities.IWorldDrawable;
import com.dralevia.zombieoutpost.game.entities.MortarShootEffect;
import com.dralevia.zombieoutpost.game.gamelogic.AttackSystem;
import com.dralevia.zombieoutpost.game.gamelogic.DamageSystem;
import com.dralevia.zombieoutpost.game.gamelogic.PeopleSystem;
import com.dralevia.zombieoutpost.game.gamelogic.PhysicsEntities;
import com.dralevia.zombieoutpost.game.gamelogic.Prefabs;
import com.dralevia.zombieoutpost.game.gamelogic.RealTimeAccumulationSystem;
import com.dralevia.zombieoutpost.game.gamelogic.WorldInteraction;
import com.dralevia.zombieoutpost.game.gamelogic.damage.DotType;
import com.dralevia.zombieoutpost.game.gamelogic.orders.OrderSlot;
import com.dralevia.zombieoutpost.game.gamelogic.orders.OrderSystem;
import com.dralevia.zombieoutpost.game.gamelogic.orders.SurvivorGiftData;
import com.dralevia.zombieoutpost.game.gamelogic.orders.TipData;
import com.dralevia.zombieoutpost.game.gamelogic.pathing.LocationWithFloat;
import com.dralevia.zombieoutpost.game.gamelogic.pathing.Pathing;
import com.dralevia.zombieoutpost.game.gamelogic.people.AutoWorker;
import com.dralevia.zombieoutpost.game.gamelogic.people.Customer;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.people.Worker;
import com.dralevia.zombieoutpost.game.gamelogic.people.WorkerBox;
import com.dralevia.zombieoutpost.game.gamelogic.people.Zombie;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.Task;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskSystem;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskType;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskVisualProgressIndicator;
import com.dralevia.zombieoutpost.game.render.CameraController;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.TradePopupManager;
import com.dralevia.zombieoutpost.ui.entities.BounceEntity;
import com.dralevia.zombieoutpost.ui.entities.FlyOutCurrency;
import com.dralevia.zombieoutpost.ui.entities.TextEntity;
import com.dralevia.zombieoutpost.ui.entities.TextGoBinderEntity;
import com.dralevia.zombieoutpost.ui.widgets.InGameNotificationWidget;
import com.lorbenia.talos.runtime.RuntimeContext;
import com.lorbenia.talos.runtime.assets.GameAsset;
import com.lorbenia.talos.runtime.assets.GameAssetType;
import com.lorbenia.talos.runtime.routine.RoutineDefaultEventInterface;
import com.lorbenia.talos.runtime.routine.RoutineInstance;
import com.lorbenia.talos.runtime.routine.nodes.RoutineExecutorNode;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.GameObjectRenderer;
import com.lorbenia.talos.runtime.scene.Scene;
import com.lorbenia.talos.runtime.scene.components.DataComponent;
import com.lorbenia.talos.runtime.scene.components.EdgeCollider2DComponent;
import com.lorbenia.talos.runtime.scene.components.PaintSurfaceComponent;
import com.lorbenia.talos.runtime.scene.components.RendererComponent;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;
import com.lorbenia.talos.runtime.scene.components.SpriteRendererComponent;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;
import com.lorbenia.talos.runtime.scene.render.RenderState;
import com.lorbenia.talos.runtime.scene.utils.propertyWrappers.PropertyFloatWrapper;
import com.lorbenia.talos.runtime.scene.utils.propertyWrappers.PropertyGameObjectWrapper;
import com.lorbenia.talos.runtime.scene.utils.propertyWrappers.PropertyWrapper;
import com.lorbenia.talos.runtime.vfx.render.SpriteBatchParticleRenderer;
import lombok.Data;
import lombok.Getter;
import lombok.Setter;

import java.util.Iterator;

public class World implements EventListener, Disposable {
	/**
	 * The single game camera: the viewport, the VFX renderer, the batch projection and the
	 * screen-border helpers all work through it.
	 */
	private final OrthographicCamera camera;
	private Viewport viewport;
	@Getter
	private RoutineRunner routineRunner;
	@Getter
	private final CameraController cameraController;

	private final ShapeRenderer shapeRenderer;

	/**
	 * Scene renderer whose traversal is overridden in the constructor so one scene can be drawn as
	 * a normal pass or a light-map pass.
	 */
	private GameObjectRenderer gameObjectRenderer;
	/**
	 * Renderer whose renderable list is built from highlightObjects rather than from the children
	 * it is handed.
	 */
	private GameObjectRenderer highlightRenderer;

	/**
	 * Global batch shared with the rest of the engine; World begins and ends it but does not
	 * dispose it.
	 */
	private PolygonSpriteBatchMultiTextureMULTIBIND batch;
	@Getter
	private final SpriteBatchParticleRenderer vfxRenderer;

	@Getter
	private Pathing pathing;

	@Getter
	private OrderSystem orderSystem;
	@Getter
	private TaskSystem taskSystem;
	@Getter
	private AttackSystem attackSystem;
	@Getter
	private DamageSystem damageSystem;
	@Getter
	private RealTimeAccumulationSystem realTimeAccumulation;
	@Getter
	private PeopleSystem peopleSystem;
	@Getter
	private PhysicsEntities physicsEntities;

	@Getter
	private WorldInteraction worldInteraction;
	@Getter
	private Scene activeScene;
	@Getter
	private SceneDataParsed sceneParser;

	/**
	 * Crates currently shown for stations that are unlocked but not yet working. Each crate comes
	 * from the Prefabs pool and must be returned through freeCrate when it is removed.
	 */
	@Getter
	private ObjectMap<StationData, GameObject> stationDataCrateUnlockPrefabs = new ObjectMap<>();

	/**
	 * Root objects walked by highlightRenderer.
	 */
	private Array<GameObject> highlightObjects = new Array<>();

	/**
	 * Both arguments are nanoseconds (16 * 1_000_000 is 16 ms), matching update, which divides
	 * getStepTime by 1e9 to pass seconds to the systems.
	 */
	private Accumulator physicsAccumulator = new Accumulator(16 * 1_000_000L, true, 32 * 1_000_000L);
	@Getter
	private Array<IWorldDrawable> worldDrawables = new Array<>();

	private final TorusProgressRenderer torusRenderer;
	private final Color progressForegroundColour;

	/**
	 * When true, update skips the physics steps and the people, order and accumulation updates,
	 * but still moves the camera, ticks routines and animates people.
	 */
	@Setter
	@Getter
	private boolean paused = false;

	/**
	 * Recreated on every scene load and passed to the scene renderer in renderTalos.
	 */
	private RenderState renderState;

	/**
	 * At most one tip icon per order slot; further tips for the same slot are added onto the
	 * existing entry in putOutTip.
	 */
	@Getter
	private ObjectMap<OrderSlot, TipData> tipMap = new ObjectMap<>();
	/**
	 * At most one gift icon per order slot; putOutRealTimeGift ignores a slot that already has
	 * one.
	 */
	@Getter
	private ObjectMap<OrderSlot, SurvivorGiftData> survivorGiftMap = new ObjectMap<>();

	/**
	 * Scratch vector written by the tip and gift touch handlers, so its value must be used before
	 * another handler runs.
	 */
	private Vector2 tmpVec = new Vector2();

	/**
	 * Sparse blocked-cell grid: the outer key is the cell x, the inner key is the cell y, and the
	 * value is true for blocked cells. It is rebuilt by processCollision on each load, handed to
	 * pathing.load and drawn by the path debug overlay.
	 */
	private IntMap<IntMap<Boolean>> collisionMap;
	/**
	 * Segment endpoints reused for every edge collider segment in loadScene.
	 */
	private Vector2 tmp1 = new Vector2(), tmp2 = new Vector2();
	@Setter
	@Getter
	private boolean poiDebug = false;
	/**
	 * Set by startMiniGame; while true, update ends the minigame as soon as no zombies remain.
	 */
	private boolean minigamePlaying = false;
	private RoutineInstance minigameCutscene;
	/**
	 * Scene id the camera was last configured for, so reloading the same scene keeps the current
	 * camera instead of resetting it.
	 */
	private String sceneLoadedForCameraCache = null;
	/**
	 * Guards checkLevelVisualQuestRoutine so its routine starts once per scene load; loadScene
	 * clears it.
	 */
	private boolean startedVisualQuest = false;
	/**
	 * Kept so worldEvent can reach the scene's Talos context through its identifier.
	 */
	private GameAsset<Scene> sceneGameAsset;
	private String sceneGameAssetTalosIdentifier;
	@Getter
	@Setter
	private GLProfiler glProfiler;
	@Getter
	@Setter
	private boolean perf;

	/**
	 * Indices into the scene's zombie spawn areas whose zombies receive fire damage on every
	 * physics step; removeValue drops one entry, so an index added twice needs two removals.
	 */
	private IntArray fireDamageZombieSpawnAreas = new IntArray();
	/**
	 * Written by renderTalos just before rendering, and read by the overridden traversal to choose
	 * which pass to collect.
	 */
	private boolean lightMapRender;

	/**
	 * Builds the camera, viewport, systems and renderers, wires input, and computes
	 * topBoundOffset. The systems given `this` can reach the world, but the scene is only present
	 * after loadScene.
	 */
	public World () {
		API.get(EventModule.class).registerEventListener(this);
		camera = new OrthographicCamera();
		// Viewport is created with a width argument of 10 around the shared camera, then sized to
		// the current window.
		viewport = new FixedWidthViewport(10, camera);
		viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

		routineRunner = new RoutineRunner();

		// Publishes this viewport through MiscUtils' static field for code that converts between
		// UI and game space.
		MiscUtils.gameViewport = viewport;

		camera.position.set(0, 0, 0);
		camera.update();

		shapeRenderer = new ShapeRenderer();

		batch = API.get(Resources.class).getGlobalBatch();
		vfxRenderer = new SpriteBatchParticleRenderer(viewport.getCamera(), batch);
		// Premultiplied alpha is on, matching the PMA variant of the scene renderer created below.
		vfxRenderer.setPMA(true);

		pathing = new Pathing();
		orderSystem = new OrderSystem(this);
		taskSystem = new TaskSystem();
		attackSystem = new AttackSystem(this);
		damageSystem = new DamageSystem(this);
		realTimeAccumulation = new RealTimeAccumulationSystem();
		peopleSystem = new PeopleSystem(this);
		physicsEntities = new PhysicsEntities(this);

		// With lighting off, the default traversal is used. With lighting on, the tree is split
		// into two passes by whether an object's DataComponent has a "light" string. An object
		// that is inactive or hidden in the editor is skipped together with its subtree. A
		// renderer with childrenVisible false stops the descent, and objects without a
		// RendererComponent are never added themselves but their children are still visited. For
		// example, a visible sprite whose data holds "light" appears only when lightMapRender is
		// true.
		gameObjectRenderer = new GameObjectRendererPMA() {
			@Override
			protected void fillRenderableEntities (Array<GameObject> children, Array<GameObject> entityList) {
				if(!EngineFeatures.Lighting.isEnabled()) {
					super.fillRenderableEntities(children, entityList);
					return;
				}

				// Normal pass: any visible renderer without a "light" entry is added, including
				// objects that have no DataComponent at all.
				if(!lightMapRender) {
					for (GameObject child : children) {
						boolean dive = true;
						if (child.active && child.isEditorVisible()) {
							if(child.hasComponentType(RendererComponent.class)) {
								RendererComponent renderer = child.getComponentAssignableFrom(RendererComponent.class);
								dive = renderer.childrenVisible;
								if (renderer.visible) {
									if(child.hasComponent(DataComponent.class)) {
										DataComponent dataComp = child.getComponent(DataComponent.class);
										String lightPassStr = dataComp.getStringOrNull("light");
										if(lightPassStr == null) {
											entityList.add(child);
										}
									} else {
										entityList.add(child);
									}
								}
							}

							if (dive && child.getGameObjects() != null) {
								fillRenderableEntities(child.getGameObjects(), entityList);
							}
						}
					}
				} else {
					// Light-map pass: only visible renderers whose DataComponent holds a "light"
					// string are added, so objects without a DataComponent never appear here.
					for (GameObject child : children) {
						boolean dive = true;
						if (child.active && child.isEditorVisible()) {
							if(child.hasComponentType(RendererComponent.class)) {
								RendererComponent renderer = child.getComponentAssignableFrom(RendererComponent.class);
								dive = renderer.childrenVisible;
								if (renderer.visible) {
									if(child.hasComponent(DataComponent.class)) {
										DataComponent dataComp = child.getComponent(DataComponent.class);
										String lightPassStr = dataComp.getStringOrNull("light");
										if(lightPassStr != null) {
											entityList.add(child);
										}
									}
								}
							}

							if (dive && child.getGameObjects() != null) {
								fillRenderableEntities(child.getGameObjects(), entityList);
							}
						}
					}
				}
			}
		};

		// The same visibility and descent rules as the scene renderer, but the list is taken from
		// highlightObjects and the children argument is not used as the source.
		highlightRenderer = new GameObjectRendererPMA() {
			@Override
			protected void fillRenderableEntities(Array<GameObject> children, Array<GameObject> entityList) {
				for (GameObject gameObject : highlightObjects) {
					boolean dive = true;
					if (gameObject.active && gameObject.isEditorVisible()) {
						if(gameObject.hasComponentType(RendererComponent.class)) {
							RendererComponent renderer = gameObject.getComponentAssignableFrom(RendererComponent.class);
							dive = renderer.childrenVisible;
							if (renderer.visible) {
								entityList.add(gameObject);
							}
						}

						if (dive && gameObject.getGameObjects() != null) {
							fillRenderableEntities(gameObject.getGameObjects(), entityList);
						}
					}
				}
			}
		};


		// The one-pixel white region is the texture the progress rings are drawn with.
		TextureAtlas.AtlasRegion whitePixel = API.get(Resources.class).getRegion("ui-white-pixel");

		// Ring renderer used in render for the progress of worker and customer tasks, with its
		// background shown and a fixed foreground colour.
		torusRenderer = new TorusProgressRenderer(0.1f, 0.2f, whitePixel);
		torusRenderer.setShowBg(true);
		progressForegroundColour = Color.valueOf("73c2fb");

		cameraController = new CameraController(viewport);
		worldInteraction = new WorldInteraction(this);

		// Trade-screen input is routed to the camera controller and to world interaction.
		API.get(GameInput.class).registerTradeInput(cameraController, worldInteraction);

		//create topOffset
		if (API.get(PlatformUtils.class).Misc().hasTopSafeInset()) {
			float rawTopInset = MiscUtils.getTopSafeInset();

			Vector2 vectorBase = MiscUtils.uiToGame(Pools.obtain(Vector2.class).set(0, 0));
			Vector2 vectorTop = MiscUtils.uiToGame(Pools.obtain(Vector2.class).set(0, rawTopInset));

			float delta = vectorTop.y - vectorBase.y;

			topBoundOffset = Math.abs(delta) + 3.3f;
			// Both temporary vectors came from the pool and go back to it once the delta is known.
			Pools.free(vectorBase);
			Pools.free(vectorTop);
		} else {
			topBoundOffset = 3.0f;
		}
	}

	/**
	 * The order matters. Crates from the previous scene are freed first, then the systems are
	 * reset and the camera is configured. After that the asset is loaded synchronously, the
	 * collision grid and colliders are given to pathing, and the scene is parsed. The stations,
	 * connections, orders and people come next, then the routine container and the loaded event,
	 * and finally the stations and workers from the save.
	 */
	public void loadScene (String sceneId, String talosIdentifier) {

		// Crates still belong to the previous scene, so each one is detached from its parent and
		// returned to the Prefabs pool before the map is cleared.
		for(ObjectMap.Entry<StationData, GameObject> kv : stationDataCrateUnlockPrefabs) {
			GameObject go = kv.value;
			go.getParent().removeObject(go);
			API.get(Prefabs.class).freeCrate(kv.value);
		}

		stationDataCrateUnlockPrefabs.clear();

		pathing.reset();
		peopleSystem.reset();
		orderSystem.reset();
		realTimeAccumulation.reset();
		fireDamageZombieSpawnAreas.clear();

		// The camera is set from the level's camera data only when the scene id changes, so
		// reloading the same scene keeps the player's view.
		if(sceneLoadedForCameraCache == null || !sceneLoadedForCameraCache.equals(sceneId)) {
			cameraController.setFrom(API.get(GameData.class).getCurrentLevelData().getCameraData());
			sceneLoadedForCameraCache = sceneId;
		}

		// Loads the scene synchronously on this thread. The identifier is kept for later Talos
		// context lookups in worldEvent.
		sceneGameAsset = (GameAsset<Scene>) API.get(Resources.class).getAssetOrLoadSync(sceneId, GameAssetType.SCENE, talosIdentifier);
		this.sceneGameAssetTalosIdentifier = talosIdentifier;
		activeScene = sceneGameAsset.getResource();
		// Runs one renderer update with zero elapsed time on the new scene before its objects are
		// searched and read below.
		gameObjectRenderer.update(activeScene.getSelfObject(), 0);
		renderState = new RenderState();

		// A scene without an object named "collision" is rejected with GdxRuntimeException. The
		// systems above have already been reset when this happens.
		Array<GameObject> collision = activeScene.findGameObjects("collision");
		if(collision.size == 0) {
			throw new GdxRuntimeException("Scene invalid, must have collision object with paintaable surface");
		}
		processCollision(collision.first());

		// Every data.colliders.* object with an EdgeCollider2DComponent contributes its segments
		// to pathing in world space. An open edge of n points gives n - 1 segments, and a closed
		// one gives n. For example, 4 points give 3 segments open and 4 closed.
		Array<GameObject> colliders = activeScene.findGameObjects("data.colliders.*");
		pathing.clearColliders();
		if(colliders != null && colliders.size > 0) {
			for(GameObject collider : colliders) {
				if(collider.hasComponent(EdgeCollider2DComponent.class)) {
					EdgeCollider2DComponent edge = collider.getComponent(EdgeCollider2DComponent.class);
					Array<Vector2> points = edge.points;
					for(int i = 0; i < points.size; i++) {
						if(edge.isClosed || (i < points.size - 1)) {
							edge.getSegmentPoints(i, tmp1, tmp2);
							TransformComponent.localToWorld(collider, tmp1);
							TransformComponent.localToWorld(collider, tmp2);
							pathing.addCollider(tmp1, tmp2);
						}
					}
				}
			}
		}

		// Pathing receives the grid only after processCollision has rebuilt collisionMap and the
		// edge colliders have been added.
		pathing.load(collisionMap);

		// The parsed scene data is built here and read by the pathing steps that follow, by
		// setupStations and by the event handlers.
		sceneParser = new SceneDataParsed(activeScene, this);
		pathing.processStations(sceneParser);
		pathing.makeConnections();
		orderSystem.loadFromScene();

		// The customer cap comes from the saved survivor count.
		peopleSystem.setMaxCustomers(API.get(SaveData.class).getSurvivorCount());
		peopleSystem.setupAndSpawnIdleZombies();

		// Routines started from here on, including the station unlock routines in setupStations,
		// resolve against this scene.
		routineRunner.setContainer(activeScene);
		// Listeners are notified before stations and workers are set up, so at that moment no
		// workers have been spawned and no crates placed by this load.
		SceneLoadedEvent.fire(activeScene);

		setupStations();
		setupWorkers();

		startedVisualQuest = false;
	}

	/**
	 * For an unlocked slot, each station index i is matched to the scene object
	 * "pre-slot-<slot>-<i+1>" (1-based, so index 0 of slot "a" looks up "pre-slot-a-1"). A working
	 * station hides its pre object. A station that is unlocked but not working hides its pre
	 * object and its station object and shows a crate. A locked station hides only the station
	 * object. A locked slot hides its main object and all of its stations.
	 */
	private void setupStations() {
		SaveData saveData = API.get(SaveData.class);

		Array<SlotData> slotData = sceneParser.getSlotData();

		for(SlotData slot : slotData) {
			String slotName = slot.getName();
			Array<StationData> stations = slot.getStations();
			if(saveData.slotUnlocked(slotName)) {
				for(int i = 0; i < stations.size; i++) {
					StationData stationData = stations.get(i);
					Array<GameObject> preObjects = activeScene.findGameObjects("pre-slot-" + slotName + "-" + (i + 1));
					GameObject pre = preObjects.size > 0 ? preObjects.first() : null;

					if(saveData.isStationWorking(slotName, i)) {
						if(pre != null) {
							pre.active = false;
						}
					} else if(saveData.isStationUnlocked(slotName, i)) {
						if(pre != null) {
							pre.active = false;
						}
						showStationCrateUnlock(stationData);
						stationData.getGameObjectReference().active = false;
					} else {
						stationData.getGameObjectReference().active = false;
					}
				}
			} else {
				slot.getMainLocationGameObject().active = false;
				for(StationData stationData : stations) {
					stationData.getGameObjectReference().active = false;
				}
			}
		}
	}

	/**
	 * Spawns the saved working characters at their worker spawn positions, then the extra working
	 * characters with the extra flag set. It then spawns boxes for the unlocked and the extra
	 * unlocked characters. The save's working list is changed in place when the trade screen is
	 * the navigation target.
	 */
	private void setupWorkers() {
		WorkerUnlockState workerStateMap = API.get(SaveData.class).getContext().getWorkerStateMap();
		// While navigation to the trade screen is in progress, names beginning with "asm" are
		// removed from the saved working list before any worker is spawned, so none of them are
		// spawned here.
		if(API.get(Navigation.class).getInProgressNavigatingTo() == Navigation.NavigationState.TRADE) {
			// Purge ASMs from the working list
			Iterator<String> iterator = workerStateMap.getWorkingCharacters().iterator();
			while (iterator.hasNext()) {
				String next = iterator.next();
				if(next.startsWith("asm")) {
					iterator.remove();
					continue;
				}
			}
		}

		Iterator<String> assignedWorkersIterator = workerStateMap.getWorkingCharacters().iterator();
		while (assignedWorkersIterator.hasNext()) {
			String next = assignedWorkersIterator.next();

			LocationWithFloat spawnPositionForWorker = peopleSystem.getSpawnPositionForWorker(next);
			peopleSystem.spawnWorker(next, false, spawnPositionForWorker.getWorldX(), spawnPositionForWorker.getWorldY());
		}

		assignedWorkersIterator = workerStateMap.getExtraWorkingCharacters().iterator();
		while (assignedWorkersIterator.hasNext()) {
			String next = assignedWorkersIterator.next();

			LocationWithFloat spawnPositionForWorker = peopleSystem.getSpawnPositionForWorker(next);
			peopleSystem.spawnWorker(next, true, spawnPositionForWorker.getWorldX(), spawnPositionForWorker.getWorldY());
		}

		Iterator<String> boxWorkerIterator = workerStateMap.getUnlockedCharacters().iterator();
		while (boxWorkerIterator.hasNext()) {
			String next = boxWorkerIterator.next();
			peopleSystem.spawnWorkerBox(next, workerStateMap, false, false);
		}

		boxWorkerIterator = workerStateMap.getExtraUnlockedCharacters().iterator();
		while (boxWorkerIterator.hasNext()) {
			String next = boxWorkerIterator.next();
			peopleSystem.spawnWorkerBox(next, workerStateMap, true, false);
		}
	}

	/**
	 * Reads the save state, not the spawned people: true when at least one extra character is
	 * either unlocked or working.
	 */
	public boolean isExtraCharacterExistsOnStage() {
		WorkerUnlockState workerStateMap = API.get(SaveData.class).getContext().getWorkerStateMap();
		return (workerStateMap.getExtraUnlockedCharacters().size + workerStateMap.getExtraWorkingCharacters().size) > 0;
	}


	/**
	 * Activates the slot object and puts a crate on its first station. When a "pre-slot" routine
	 * exists for that station, world touches are turned off and the crate appears 1 second later,
	 * after the routine has started. Without a routine, the crate appears at once.
	 */
	@EventHandler
	public void onSlotUnlocked(SlotUnlocked event) {
		SlotData slotData = sceneParser.getSlotNameMap().get(event.getSlotId());
		StationData stationData = slotData.getStations().get(0);
		GameObject slotGameObject = slotData.getMainLocationGameObject();
		slotGameObject.active = true;
		if (checkStationUnlockRoutine(slotData.getName(), 0)) {
			// there is routine, so wait a bit before animating crate
			worldInteraction.setEnabled(false);
			Timer.schedule(new Timer.Task() {
				@Override
				public void run() {
					showStationCrateUnlock(stationData);
					worldInteraction.setEnabled(true);
				}
			}, 1f);
		} else {
			showStationCrateUnlock(stationData);
		}
	}

	/**
	 * Takes a crate from the Prefabs pool and adds it to the scene 0.7 units below the station's
	 * world position. It is recorded in the map so that hiding it, consumeInteractables and the
	 * next loadScene can find it. A listener on the crate's Spine animation posts an audio event
	 * whenever a "bounce" animation event fires.
	 */
	public void showStationCrateUnlock(StationData stationData) {
		Prefabs prefabs = API.get(Prefabs.class);
		GameObject crateGO = prefabs.obtainFreeCrate();
		activeScene.addGameObject(crateGO);

		TransformComponent transformComponent = crateGO.getComponent(TransformComponent.class);
		TransformComponent stationTc = stationData.getGameObjectReference().getComponent(TransformComponent.class);

		transformComponent.position.set(stationTc.worldPosition.x, stationTc.worldPosition.y - 0.7f);

		stationDataCrateUnlockPrefabs.put(stationData, crateGO);

		API.get(World.class).getRoutineRunner();
		crateGO.getComponent(SpineRendererComponent.class).animationState.addListener(new AnimationState.AnimationStateAdapter() {
			@Override
			public void event(AnimationState.TrackEntry entry, Event event) {
				super.event(entry, event);

				if(event.getData().getName().equals("bounce")) {
					AudioManager.controller().postGlobalEvent(1500758189L);
				}
			}
		});
	}

	/**
	 * The station must have a shown crate, because the crate taken from the map is dereferenced at
	 * once. The crate is detached, returned to the pool, and any routines running on it are
	 * cleared.
	 */
	public void hideStationCrateUnlock(StationData stationData) {
		GameObject crateGO = stationDataCrateUnlockPrefabs.remove(stationData);

		crateGO.getParent().removeObject(crateGO);

		Prefabs prefabs = API.get(Prefabs.class);
		prefabs.freeCrate(crateGO);

		RoutineRunner runner = API.get(World.class).getRoutineRunner();
		runner.clearRoutines(crateGO);
	}

	/**
	 * For each station index that is unlocked but not working, inside the parsed station count,
	 * and without a crate yet, this shows a crate and runs that station's unlock routine if one
	 * exists. For example, unlocked [0, 1, 2] with working [0] gives crates for 1 and 2. A slot
	 * with no saved state is ignored.
	 */
	@EventHandler
	public void slotUpgraded(SlotUpgraded event) {
		SlotState slotState = API.get(SaveData.class).getSlotStateMap().get(event.getSlotId());

		if(slotState == null) return;
		IntArray unlockedStations = slotState.getUnlockedStations();
		IntArray workingStations = slotState.getWorkingStations();

		for(int i = 0; i < unlockedStations.size; i++) {
			int station = unlockedStations.get(i);
			if(!workingStations.contains(station)) {
				SlotData slotData = sceneParser.getSlotNameMap().get(event.getSlotId());
				if(station < slotData.getStations().size) {
					StationData stationData = slotData.getStations().get(station);
					if(!stationDataCrateUnlockPrefabs.containsKey(stationData)) {
						showStationCrateUnlock(stationData);
						checkStationUnlockRoutine(slotData.getName(), station);
					}
				}
			}
		}
	}

	/**
	 * The routine name mirrors the pre-slot object naming with a 1-based index. When the level
	 * defines it, every sprite renderer under the matching scene object gets fakeOffsetY = -100
	 * before the routine starts on the scene root without looping. The result is true whenever the
	 * routine is defined, even when no matching object is found.
	 */
	private boolean checkStationUnlockRoutine(String slotName, int station) {
		String routineToRun = "pre-slot-" + slotName + "-" + (station + 1);

		boolean hasTrigger = GameData.get().getCurrentLevelData().getRoutinesMap().containsKey(routineToRun);
		if(hasTrigger) {
			Array<GameObject> gameObjects = activeScene.findGameObjects(routineToRun);
			if (gameObjects.size > 0) {
				GameObject start = gameObjects.first();

				Class<SpriteRendererComponent> componentClassType = SpriteRendererComponent.class;

				Array<GameObject> temp = new Array<>();
				start.getChildrenByComponent(componentClassType, temp);

				for(GameObject child : temp) {
					SpriteRendererComponent spriteRendererComponent = child.getComponent(SpriteRendererComponent.class);
					spriteRendererComponent.fakeOffsetY = -100f;
				}
			}
			routineRunner.run(routineToRun, activeScene.root, false, new Runnable() {
				@Override
				public void run () {

				}
			}, new RoutineDefaultEventInterface() {
				@Override
				public void onEventFromRoutines (String eventName, Array<PropertyWrapper<?>> payload) {
					super.onEventFromRoutines(eventName, payload);
				}
			});
		} else {
			return false;
		}
		return true;
	}

	/**
	 * World touches are enabled only once the game start event arrives.
	 */
	@EventHandler
	public void onGameStartEvent (GameStartEvent gameStartEvent) {
		worldInteraction.setEnabled(true);
	}

	/**
	 * Activates the station object and moves its index from the unlocked to the working list in
	 * the saved slot state, then saves. After that it removes the crate and enables the station in
	 * the order system. The saved state must exist for the slot id.
	 */
	@EventHandler
	public void slotMachineEnabled(SlotMachineEnabled event) {
		String slotId = event.getSlotId();
		int stationIndex = event.getStationIndex();
		SlotData slotData = sceneParser.getSlotNameMap().get(slotId);
		StationData stationData = slotData.getStations().get(stationIndex);
		stationData.getGameObjectReference().active = true;

		SlotState slotState = API.get(SaveData.class).getSlotStateMap().get(slotId);

		slotState.getUnlockedStations().removeValue(stationIndex);
		slotState.getWorkingStations().add(stationIndex);
		API.get(SaveData.class).save();

		hideStationCrateUnlock(stationData);
		orderSystem.enableStation(slotData, stationData, stationIndex);
	}

	/**
	 * Does no work directly: it fires SlotMachineEnabled with the station's slot and index, which
	 * slotMachineEnabled above handles.
	 */
	public void onCrateTouched(StationData stationData, GameObject gameObject) {
		SlotMachineEnabled.fire(stationData.getSlotName(), stationData.getStationIndex());
	}

	/**
	 * Reads the painted surface's pixmap and marks each pixel that is opaque pure red (every
	 * channel compared with MathUtils.isEqual) as a blocked cell. comp.size is used as the pixel
	 * count. The outer loop variable walks the pixel column and the inner one walks the row
	 * counted from the bottom, because image rows run top-down.
	 */
	private void processCollision(GameObject collision) {
		TransformComponent transformComponent = collision.getComponent(TransformComponent.class);
		PaintSurfaceComponent comp = collision.getComponent(PaintSurfaceComponent.class);
		TextureAtlas.AtlasSprite atlasSprite = comp.getGameResource().getResource();
		TextureData textureData = atlasSprite.getTexture().getTextureData();
		textureData.prepare();
		Pixmap pixmap = textureData.consumePixmap();
		Vector2 position = transformComponent.position;
		Vector2 size = comp.size;
		collisionMap = new IntMap<>();
		Color tmpColor = new Color();

		// Cell coordinates are centred on the rounded transform position. With size (20, 10) and
		// position (3, 4), the bottom-left pixel (y = 0, x = 0, image row 9) maps to boundX = 0 -
		// 10 + 3 = -7 and boundY = 0 - 5 + 4 = -1.
		for (int y = 0; y < size.x; y++) {
			for (int x = 0; x < size.y; x++) {
			    tmpColor.set(pixmap.getPixel(y, (int)(size.y - x - 1)));
			    if(MathUtils.isEqual(tmpColor.r, 1f) && MathUtils.isEqual(tmpColor.g, 0f) && MathUtils.isEqual(tmpColor.b, 0f) && MathUtils.isEqual(tmpColor.a, 1f)) {
			    	int sizeYPixels = MathUtils.round(size.y / 2f);
			    	int sizeXPixels = MathUtils.round(size.x / 2f);
			    	int positionYRound = MathUtils.round(position.x);
					int positionXRound = MathUtils.round(position.y);

					int boundX = y - sizeXPixels + positionYRound;
					int boundY = x - sizeYPixels + positionXRound;
					if(!collisionMap.containsKey(boundX)) {
						collisionMap.put(boundX, new IntMap<>());
					}
					collisionMap.get(boundX).put(boundY, true);
				}
			}
		}

		// Following the TextureData contract, the pixmap is disposed only when the texture data
		// says the consumer owns it.
		if (textureData.disposePixmap()) {
			pixmap.dispose();
		}

	}


	/**
	 * centerCamera is false, so a resize keeps the current camera position.
	 */
	@EventHandler
	public void onResizeEvent (ResizeEvent resizeEvent) {
		viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), false);
	}

	/**
	 * Does nothing until a scene is loaded. Routine exceptions are printed and swallowed so one
	 * failing routine does not stop the frame. Each physics step applies fire damage first and
	 * then advances people, physics entities, tasks and damage by the step time in seconds (16 ms
	 * gives 0.016). After the steps, the frame-rate systems run with dt.
	 */
	public void update (float dt) {

		if(activeScene == null) {
			return;
		}

		cameraController.update(dt);

		try {
			routineRunner.tick(dt);
		} catch (Exception e) {
			e.printStackTrace();
		}

		GdxAI.getTimepiece().update(dt);

		if(!paused) {
			physicsAccumulator.update();

			while (physicsAccumulator.hasSteps()) {

				Array<Zombie> zombies = peopleSystem.getZombies();
				// Spawn-area indices beyond the parsed area count are skipped. Zombies already on
				// fire are left alone, so the fire damage is added once rather than on every step.
				for (int i = 0; i < fireDamageZombieSpawnAreas.size; i++) {
					int zombieSpawnIndex = fireDamageZombieSpawnAreas.get(i);

					if(sceneParser.getZombieSpawnArea().size > zombieSpawnIndex) {
						for (Zombie zombie : zombies) {
							if (zombie.getZombieSpawnIndex() == zombieSpawnIndex) {
								if (!zombie.isOnFire()) {
									damageSystem.addDot(zombie, DotType.FIRE, 3.0f, 1f);
								}
							}
						}
					}
				}


				peopleSystem.updatePhysics(physicsAccumulator.getStepTime() / 1e9f);
				physicsEntities.updatePhysics(physicsAccumulator.getStepTime() / 1e9f);
				taskSystem.update(this, peopleSystem.getPeople(), physicsAccumulator.getStepTime() / 1e9f);
				damageSystem.update(physicsAccumulator.getStepTime() / 1e9f);

				physicsAccumulator.step();
			}

			// After the steps, physics entities receive the accumulator's alpha, the share of a
			// step that is left over.
			physicsEntities.setAlpha(physicsAccumulator.getAlpha());
			peopleSystem.update(dt);
			orderSystem.update(dt);
			realTimeAccumulation.update(dt);
		}

		// Render controllers keep animating even while paused; AutoWorker instances are skipped.
		for(Person person : peopleSystem.getPeople()) {
			if(person instanceof AutoWorker) continue;
			person.getPersonRenderController().update(dt);
		}

		if(activeScene != null) {
			gameObjectRenderer.update(activeScene.getSelfObject(), dt);
		}

		// Polled every frame: the minigame ends on the first update in which the zombie list is
		// empty.
		if(minigamePlaying) {
			Array<Zombie> zombies = peopleSystem.getZombies();
			if(zombies.size == 0) {
				triggerMiniGameEnd();
			}
		}

	}

	/**
	 * Uses the batch's current projection, so the caller must already have set it.
	 */
	public void renderWorldEntities() {
		batch.begin();

		for(IWorldDrawable drawable : worldDrawables) {
			drawable.draw(batch);
		}

		batch.end();
	}

	/**
	 * The flag is stored before rendering because the overridden traversal reads it. For the
	 * light-map pass, this method sets the projection and begins and ends the batch itself. For
	 * the normal pass, the caller must have begun the batch, as render does.
	 */
	public void renderTalos(boolean lightMapRender){
		this.lightMapRender = lightMapRender;
		if(lightMapRender) {
			camera.update();
			batch.setProjectionMatrix(camera.combined);
			batch.begin();
		}
		gameObjectRenderer.buildRenderStateAndRender(batch, camera, renderState, activeScene.getSelfObject());
		if(lightMapRender) {
			batch.end();
		}
	}


	public void render () {
		// In debug mode, SPACE toggles pause unless a UI widget has keyboard focus.
		if (Gdx.input.isKeyJustPressed(Input.Keys.SPACE)) {
			if(!GameUI.get().isKeyboardFocused() && EngineGlobal.isDebugMode()) {
				paused = !paused;
			}
		}

		viewport.apply();
		batch.setProjectionMatrix(camera.combined);

		batch.begin();
		if (activeScene != null) {
			camera.update();
			renderTalos(false);
		}

		//Now draw world widgets
		Array<Worker> workers = peopleSystem.getWorkers();

		// Workers whose task reports visual progress get a ring 0.5 right of and 1.5 above their
		// position.
		for(Worker worker : workers) {
			Task task = worker.getTask();
			if(task != null) {
				if(task instanceof TaskVisualProgressIndicator) {
					TaskVisualProgressIndicator indicator = (TaskVisualProgressIndicator)task;
					float progress = indicator.getProgress();
					torusRenderer.draw(batch, progressForegroundColour, Color.WHITE, worker.getX() + 0.5f, worker.getY() + 1.5f, progress, 1f);
				}
			}
		}

		for(Person person : peopleSystem.getPeople()) {
			if(person.getCurrentHp() != 0 && person.getCurrentHp() != person.getTotalHp()) {
				person.getCurrentHp();
				person.getTotalHp();
			}
		}

		// Customers get a ring only while their progress task is active and is one of the two
		// order-making task types.
		for(Customer customer : peopleSystem.getCustomers()) {
			Task task = customer.getTask();
			if(task != null) {
				if(task instanceof TaskVisualProgressIndicator) {
					TaskVisualProgressIndicator indicator = (TaskVisualProgressIndicator) task;
					if(indicator.isActive()) {
						float progress = indicator.getProgress();
						TaskType taskType = task.getTaskType();

						// The ring x is the order location plus 0.5. The y is the order location
						// y, or the customer y plus 0.8 for asm locations and for slots flagged
						// customerHide, and non-asm slots then add their progressOffset. For
						// example, order y 2.0 with offset 0.3 gives 2.3, and a hidden slot with
						// customer y 1.5 gives 1.5 + 0.8 + 0.3 = 2.6.
						if(taskType == TaskType.CUSTOMER_MAKING_SELF_ORDER || taskType == TaskType.CUSTOMER_MAKING_ORDER) {
							OrderLocationData locationData = customer.getOrderSlot().getLocationData();
							LocationWithFloat orderLocation = locationData.getOrderLocation();
							OrderSlot orderSlot = customer.getOrderSlot();
							float offsetY = orderLocation.getY();
							if(locationData.isAsm()) {
								offsetY = customer.getY() + 0.8f;
							} else {
								SlotDataXML slotByName = GameData.get().getLevelData().getSlotByName(orderSlot.getSlotData().getName());
								if(slotByName.isCustomerHide()) {
									offsetY = customer.getY() + 0.8f;
								}
								offsetY += slotByName.getProgressOffset();
							}

							torusRenderer.draw(batch, progressForegroundColour, Color.WHITE, orderLocation.getX() + 0.5f, offsetY, progress, 1f);
						}
					}
				}
			}
		}
		batch.end();

		// The path debug overlay draws the path debug lines, 0.2-unit red squares at blocked
		// cells, and a grey grid of 1-unit cells from -10 to 29 on both axes, with alpha blending
		// on.
		if(pathing.isPathDebug()) {
			shapeRenderer.setProjectionMatrix(camera.combined);
			Gdx.gl.glEnable(GL20.GL_BLEND);
			Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
			pathing.debugRender(shapeRenderer);

			for(IntMap.Entry<IntMap<Boolean>> x : collisionMap) {
				int xRef = x.key;
				IntMap<Boolean> ys = x.value;
				for(IntMap.Entry<Boolean> y : ys) {
					int yRef = y.key;
					if (y.value == Boolean.TRUE) {
						shapeRenderer.setColor(Color.RED);
						shapeRenderer.rect(xRef, yRef, 0.2f, 0.2f);
					}
				}
			}

			for(int i = -10; i < 30; i++) {
				for(int j = -10; j < 30; j++) {
					shapeRenderer.setColor(Color.GRAY);
					shapeRenderer.rect(i, j, 1f, 1f);
				}
			}


			shapeRenderer.end();
			Gdx.gl.glDisable(GL20.GL_BLEND);
		}

		// The point-of-interest overlay labels the order pickup and dropoff points, marks the
		// zombie point, and outlines each zombie spawn area through the delayed debug renderer.
		if(poiDebug) {
			sceneParser.getChefSpawns();
			sceneParser.getSlotData();
			for(OrderDropoffData dropoff : sceneParser.getOrderDropoffData()) {
				LocationWithFloat pickupItemLocation = dropoff.getPickupItemLocation();
				LocationWithFloat dropOffItemLocation = dropoff.getDropOffItemLocation();
				ArbitraryDelayedRenderer.getInstance().worldText("Pickup", pickupItemLocation.getX(), pickupItemLocation.getY(), Color.WHITE);
				ArbitraryDelayedRenderer.getInstance().worldText("Dropoff", dropOffItemLocation.getX(), dropOffItemLocation.getY(), Color.WHITE);
			}

			LocationWithFloat zombiePoi = sceneParser.getZombiePoi();
			if(zombiePoi != null) {
				ArbitraryDelayedRenderer.getInstance().worldRect( zombiePoi.getX(), zombiePoi.getY(), .3f ,.3f, Color.BLACK);
			}

			for(Rectangle spawnRect : sceneParser.getZombieSpawnArea()) {
				ArbitraryDelayedRenderer.getInstance().worldRect(spawnRect.getX(), spawnRect.getY(), spawnRect.width, spawnRect.height, Color.PINK);

			}
		}
	}

	public Viewport getGameViewport () {
		return viewport;
	}

	public OrthographicCamera getGameCamera () {
		return camera;
	}

	/**
	 * Each system is null-checked, so this also runs after dispose has cleared them. Spawning is
	 * switched off before everyone is killed, then orders are reset and running routines are
	 * cleared.
	 */
	public void killEveryone() {
		if (peopleSystem != null) {
			peopleSystem.setSpawning(false);
			peopleSystem.killEveryone();
		}

		if(orderSystem != null) {
			orderSystem.reset();
		}

		if (routineRunner != null) {
			routineRunner.clearRunning();
		}
	}

	/**
	 * The scene must contain an object named "camera"; Array.first throws on an empty result.
	 */
	public void bindCameraToSceneCamera () {
		GameObject gameObject = activeScene.findGameObjects("camera").first();
		cameraController.bindTo(gameObject);
	}

	public void unBindCamera() {
		cameraController.unBind();
	}


	public void removeCollisionForSlotsStations() {
		pathing.removeCollisionsFromNonCollisionMap();
	}

	/**
	 * Slots without a notification widget ignore the touch.
	 */
	public void onSlotTouchDown(String slotId) {
		GameLogic gameLogic = API.get(GameLogic.class);
		ObjectMap<String, InGameNotificationWidget> notificationWidgets = gameLogic.getNotificationWidgets();

		InGameNotificationWidget inGameNotificationWidget = notificationWidgets.get(slotId);

		if(inGameNotificationWidget == null) return;

		inGameNotificationWidget.externalTouchDown();
	}

	/**
	 * After releasing the widget, this opens the unlock or upgrade popup at the widget's
	 * horizontal centre, 20 units above its top edge. For example, a widget at x 100, width 40, y
	 * 200 and height 30 gives a popup at (120, 250).
	 */
	public void onSlotTouchUp(String slotId) {
		GameLogic gameLogic = API.get(GameLogic.class);
		ObjectMap<String, InGameNotificationWidget> notificationWidgets = gameLogic.getNotificationWidgets();

		InGameNotificationWidget inGameNotificationWidget = notificationWidgets.get(slotId);

		if(inGameNotificationWidget == null) return;

		inGameNotificationWidget.externalTouchUp();

		TradePopupManager.showUnlockOrUpgradePopup(slotId, inGameNotificationWidget.getX() + inGameNotificationWidget.getWidth() / 2.0f, inGameNotificationWidget.getY() + inGameNotificationWidget.getHeight() + 20.0f);
	}

	public void setSlotAutoManagerEnabled(String slotId) {
		orderSystem.setSlotAutoManagerEnabled(slotId);
	}

	/**
	 * Draws only the given objects, in the given order, with the game camera. The batch is begun
	 * and ended even when no scene is loaded.
	 */
	public void renderTargets(Array<GameObject> targets) {
		viewport.apply();
		batch.setProjectionMatrix(camera.combined);

		batch.begin();
		if (activeScene != null) {
			camera.update();

			for(GameObject go : targets) {
				gameObjectRenderer.renderObject(batch, go);
			}
		}

		batch.end();
	}

	/**
	 * Disposes the scene renderer and the shape renderer and clears the system references. The
	 * shared global batch is left to its owner.
	 */
	@Override
	public void dispose() {
		attackSystem = null;
		damageSystem = null;
		gameObjectRenderer.dispose();
		gameObjectRenderer = null;
		highlightRenderer = null;
		physicsEntities = null;
		worldInteraction = null;
		orderSystem = null;
		peopleSystem = null;
		shapeRenderer.dispose();
	}

	/**
	 * Places a pooled gift icon for the payload's custom currency 0.5 units left of and 0.3 units
	 * below the slot's tip location (tips sit 0.3 below without the shift). It starts the "boink"
	 * routine on the icon and records the pooled gift data. A slot that already has a gift, or a
	 * currency for which Prefabs returns no icon, leaves nothing new.
	 */
	public void putOutRealTimeGift(OrderSlot orderSlot, CurrencyPayload payload, float delay) {
		if(!survivorGiftMap.containsKey(orderSlot)) {
			CustomCurrency type = (CustomCurrency) payload.getType();
			GameObject iconGO = API.get(Prefabs.class).obtainGiftIcon(type);
			if(iconGO != null) {
				activeScene.addGameObject(iconGO);

				OrderLocationData locationData = orderSlot.getLocationData();

				Vector2 tipLocationWorld = locationData.getTipLocationWorld();

				iconGO.getComponent(TransformComponent.class).position.set(tipLocationWorld.x - 0.5f, tipLocationWorld.y - 0.3f);


				SurvivorGiftData giftData = Pools.obtain(SurvivorGiftData.class);
				giftData.setGo(iconGO);
				giftData.setValue(payload, delay);

				API.get(World.class).getRoutineRunner().run("boink", iconGO, true);

				survivorGiftMap.put(orderSlot, giftData);
			}
		}
	}

	/**
	 * Collects every tip, gift and crate first and then touches each one. The touch handlers
	 * remove entries from these same maps, and crates are removed through the SlotMachineEnabled
	 * handler.
	 */
	public void consumeInteractables () {
		Array<TipData> tipDatas = new Array<>();
		for(ObjectMap.Entry<OrderSlot, TipData> kv : tipMap) {
			tipDatas.add(kv.value);
		}

		for(TipData tipData : tipDatas) {
			onTipTouched(tipData);
		}

		Array<SurvivorGiftData> giftDatas = new Array<>();
		for(ObjectMap.Entry<OrderSlot, SurvivorGiftData> kv : survivorGiftMap) {
			giftDatas.add(kv.value);
		}
		for (SurvivorGiftData survivorGiftData : giftDatas) {
			onGiftTouched(survivorGiftData);
		}

		Array<TempPair> go = new Array<>();
		for(ObjectMap.Entry<StationData, GameObject> kv : stationDataCrateUnlockPrefabs) {
			TempPair tempPair = new TempPair();
			tempPair.setU(kv.key);
			tempPair.setT(kv.value);
			go.add(tempPair);
		}

		for(TempPair pair : go) {
			onCrateTouched((StationData)pair.u, (GameObject)pair.t);
		}

		if(peopleSystem != null) {
			// Iterates a copy, so touching a box can change peopleSystem's own box list.
			Array<WorkerBox> boxesCopy = new Array<>();
			boxesCopy.addAll(peopleSystem.getWorkerBoxes());

			for(WorkerBox box : boxesCopy) {
				peopleSystem.onBoxTouchedImmiedate(box);
			}
		}
	}

	/**
	 * Untyped key and value holder for the crate snapshot; Lombok generates its accessors.
	 */
	@Data
	static class TempPair <U, T> {
		private U u;
		private T t;
	}

	/**
	 * The first tip for a slot takes a pooled icon 0.3 units below the tip location, stores the
	 * amount in the TipData's own BigNumber through set, binds a text label, and starts "boink". A
	 * later tip for the same slot adds to the stored amount and replaces the bound label instead
	 * of adding a second icon.
	 */
	public void putOutTip(OrderSlot orderSlot, BigNumber value) {
		if(!tipMap.containsKey(orderSlot)) {
			GameObject iconGO = API.get(Prefabs.class).obtainTipIcon();

			if(iconGO != null) {
				activeScene.addGameObject(iconGO);

				OrderLocationData locationData = orderSlot.getLocationData();

				Vector2 tipLocationWorld = locationData.getTipLocationWorld();

				iconGO.getComponent(TransformComponent.class).position.set(tipLocationWorld.x, tipLocationWorld.y - 0.3f);


				TipData tipData = Pools.obtain(TipData.class);
				tipData.setGo(iconGO);
				tipData.getValue().set(value);
				tipData.setTipText(TextGoBinderEntity.bind(iconGO, value.getFriendlyString(), Color.WHITE, 0f, 0.5f));

				API.get(World.class).getRoutineRunner().run("boink", iconGO, true);

				tipMap.put(orderSlot, tipData);
			}
		} else {
			TipData tipData = tipMap.get(orderSlot);

			BigNumber tipAmount = tipData.getValue();

			tipData.setValue(tipAmount.add(value));
			tipData.getTipText().remove();

			tipData.setTipText(TextGoBinderEntity.bind(tipData.getGo(), tipAmount.getFriendlyString().toString(), Color.WHITE, 0f, 0.5f));
		}
	}

	/**
	 * Finds the gift's slot with an equals lookup and removes it, so the slot can take a new gift.
	 * The world position is read before the icon is detached, because localToWorld walks the
	 * parent chain. It then frees the icon and the data, grants the payload without its own
	 * feedback, and plays a flyout to that currency's actor, the collected event and an amount
	 * label.
	 */
	public void onGiftTouched(SurvivorGiftData survivorGiftData) {
		GameObject tipGO = survivorGiftData.getGo();

		// Remove from map
		OrderSlot key = survivorGiftMap.findKey(survivorGiftData, false);
		survivorGiftMap.remove(key);

		// Get position in world
		tmpVec.setZero();

		TransformComponent.localToWorld(tipGO, tmpVec);

		// Remove the icon from the scene
		tipGO.getParent().removeObject(tipGO);

		// Free gift icon
		API.get(Prefabs.class).freeGiftIcon(survivorGiftData.getCurrency(), tipGO);

		API.get(World.class).getRoutineRunner().clearRoutines(tipGO);

		Pools.free(survivorGiftData);

		CurrencyPayload payloadCopy = survivorGiftData.getPayloadCopy();
		payloadCopy.silentGrant();


		Actor flyoutActor = CustomCurrency.getFlyoutActor(payloadCopy.getType().getIdentifier());
		FlyOutCurrency.execute(payloadCopy.getIcon(), tmpVec.x, tmpVec.y, flyoutActor, 5);

		TipCollectedEvent.fire();

		TextEntity.make(tmpVec.x - 0.4f, tmpVec.y + 1f, MiscUtils.numberToAbbreviation(payloadCopy.getCount()), 220, 2f);
	}

	/**
	 * Removes the tip from the map and unbinds its label. The icon's world position is read before
	 * it leaves the scene, because localToWorld walks the parent chain. The icon and data are then
	 * returned to their pools, the amount is added as SC, and a flyout, coin bounce, sound,
	 * collected event and amount label play at that position.
	 */
	public void onTipTouched(TipData tipData) {
		GameObject tipGO = tipData.getGo();

		BigNumber value = tipData.getValue();

		// Remove from map
		OrderSlot key = tipMap.findKey(tipData, false);
		tipMap.remove(key);

		tipData.getTipText().remove();

		// Get position in world
		tmpVec.setZero();

		TransformComponent.localToWorld(tipGO, tmpVec);

		// Remove the tipGO from the scene
		tipGO.getParent().removeObject(tipGO);

		// Free Tip icon
		API.get(Prefabs.class).freeTipIcon(tipGO);

		API.get(World.class).getRoutineRunner().clearRoutines(tipGO);

		Pools.free(tipData);

		// Grants SC reward to playerdata
		API.get(SaveData.class).addSC(value); // TIP reward

		// Does flyout animation
		FlyOutCurrency.execute(Currency.SC, tmpVec.x, tmpVec.y, GameUI.getCurrencyFlyoutDestination(Currency.SC), 5);

		// Does bounce animation
		BounceEntity.throwMany(Resources.getDrawable("ui-mini-coin"), tmpVec.x, tmpVec.y);

		// Plays sound
		API.get(AudioController.class).postGlobalEvent(999260558L);

		TipCollectedEvent.fire();

		TextEntity.make(tmpVec.x, tmpVec.y + 1f, value.getFriendlyString().toString(), 250, 2f);
	}


	/**
	 * The routine instance is kept so triggerMiniGameEnd can signal it; update polls for the end
	 * condition.
	 */
	public void startMiniGame(RoutineInstance minigame) {
		this.minigameCutscene = minigame;
		minigamePlaying = true;
	}

	/**
	 * Requires an earlier startMiniGame whose routine has a "minigamefinished" lookup entry. It
	 * detaches all people, sends "startSignal" to that node, and clears the minigame state.
	 */
	public void triggerMiniGameEnd() {
		peopleSystem.detachAll();
		RoutineExecutorNode routineExecutorNode = (RoutineExecutorNode) minigameCutscene.getCustomLookup().get("minigamefinished");
		routineExecutorNode.receiveSignal("startSignal");
		minigamePlaying = false;
		minigameCutscene = null;
	}

	/**
	 * The first visit to the trade screen runs the level's "onStart" routine triggers.
	 */
	@EventHandler
	public void onLevelStartedEvent(FirstTimeInTradeEvent event) {
		worldEvent("onStart");
	}

	private void setupStationUnlocks() {
	}


	/**
	 * Runs at most once per scene load, and only when the level has story data and the saved level
	 * of its unlock slot has reached the unlock level; a missing slot counts as 0. Unless skipped,
	 * the camera moves to the story camera y, the trade UI fades out and its popups close, and the
	 * UI fades back in after 2.5 seconds.
	 */
	private void checkLevelVisualQuestRoutine(boolean shouldSkip) {
		if(startedVisualQuest) return;

		StoryData storyData = GameData.get().getCurrentLevelData().getStoryData();

		if(storyData == null) {
			return;
		}

		String unlockSlot = storyData.getUnlockSlot();
		int unlockLevel = storyData.getUnlockLevel();

		if(API.get(SaveData.class).getSlotLevels().get(unlockSlot, 0) < unlockLevel) return;

		RoutineTriggerData data = storyData.getData();
		routineRunner.run(data.getName(), activeScene.root, data.isLoopable(), new Runnable() {
			@Override
			public void run () {

			}
		}, new RoutineDefaultEventInterface() {
			@Override
			public void onEventFromRoutines (String eventName, Array<PropertyWrapper<?>> payload) {
				super.onEventFromRoutines(eventName, payload);

			}
		});

		if(!shouldSkip) {
			API.get(World.class).getCameraController().moveTo(storyData.getCameraY(), 0.3f);
			GameUI.get().getTradeUILayout().addAction(CustomActions.fadeOut(0.2f));
			TradePopupManager.hideAll();
			Timer.schedule(new Timer.Task() {
				@Override
				public void run () {
					GameUI.get().getTradeUILayout().addAction(CustomActions.fadeIn(0.5f));
				}
			}, 2.5f);
		}
		startedVisualQuest = true;
	}

	/**
	 * Reads the "spawnPosition" property from the routine payload. If it is absent, the customers
	 * spawn at the origin.
	 */
	private void onStoryCustomerSpawnEvent(Array<PropertyWrapper<?>> payload) {
		Vector2 spawnPosition = new Vector2();
		for(PropertyWrapper<?> wrapper : payload) {
			if(wrapper.propertyName.equals("spawnPosition")) {
				spawnPosition = (Vector2) wrapper.getValue();
			}
		}

		spawnCustomersForStory(spawnPosition.x, spawnPosition.y);
	}

	/**
	 * Spawns the story customers 0.2 seconds apart (index 2 at 0.4 s). Each one is limited to the
	 * order named by the order config at the same index, so orderConfigs must be at least as long
	 * as customers.
	 */
	private void spawnCustomersForStory(float x, float y) {
		StoryData storyData = GameData.get().getLevelData().getStoryData();

		if(storyData == null) return;

		Array<String> customers = storyData.getCustomers();

		for(int i = 0; i < customers.size; i++) {
			final int index = i;
			Timer.schedule(new Timer.Task() {
				@Override
				public void run () {
					String customerName = customers.get(index);
					StoryData.OrderConfig orderConfig = storyData.getOrderConfigs().get(index);

					Customer customer = peopleSystem.spawnSpecialCustomer(customerName, x, y);
					CustomerSpawnData customerSpawnData = customer.getCustomerSpawnData();

					customerSpawnData.setOrderSlotFilters(new String[] {orderConfig.getOrder()});

					customer.setOverrideOrderConfig(orderConfig);
				}
			}, i * 0.2f);
		}
	}

	private void worldEvent(String eventName) {
		worldEvent(eventName, null);
	}

	/**
	 * Installs a default event interface on this scene's Talos context that passes every routine
	 * event to the audio manager and to onEventFromLevelRoutine. It then starts every routine the
	 * level registers for the event name on the scene root. An event with no registered routines
	 * only installs the interface.
	 */
	private void worldEvent(String eventName, ObjectMap<String, String> payload) {
		String talosIdentifier = sceneGameAsset.getResource().getTalosIdentifier();

		RuntimeContext.getInstance().getTalosContext(talosIdentifier).setRoutineDefaultEventInterface(new RoutineDefaultEventInterface() {
			@Override
			public void onEventFromRoutines (String eventName, Array<PropertyWrapper<?>> payload) {
				super.onEventFromRoutines(eventName, payload);
				API.get(AudioManager.class).reportRoutineEvent(eventName, payload);
				onEventFromLevelRoutine(eventName, payload);
			}
		});

		Array<RoutineTriggerData> data = GameData.get().getCurrentLevelData().getRoutineTriggerMap().get(eventName);
		if(data != null) {
			for(RoutineTriggerData triggerData : data) {
				routineRunner.run(triggerData.getName(), activeScene.root, triggerData.isLoopable(), new Runnable() {
					@Override
					public void run () {

					}
				}, new RoutineDefaultEventInterface() {
					@Override
					public void onEventFromRoutines (String eventName, Array<PropertyWrapper<?>> payload) {
						super.onEventFromRoutines(eventName, payload);
					}
				});
			}
		}
	}

	/**
	 * storyCustomerSpawnEvent is matched exactly, and the other names ignore case. "mortar-fire"
	 * kills a random zombie from spawn area 0, and "mortar-fire-last-stand-down" does the same for
	 * area 1. "aoe-fire-damage-end" with id "top" stops fire damage for area 0.
	 */
	private void onEventFromLevelRoutine(String eventName, Array<PropertyWrapper<?>> payload) {
		if (eventName.equals("storyCustomerSpawnEvent")) {
			onStoryCustomerSpawnEvent(payload);
		}

		if(eventName.equalsIgnoreCase("mortar-fire")) {
			PeopleSystem peopleSystem1 = getPeopleSystem();
			Array<Zombie> zombies = peopleSystem1.getZombies();
			Array<Zombie> candidates = new Array<>();

			for(Zombie zombie : zombies) {
				if(zombie.getZombieSpawnIndex() == 0) {
					candidates.add(zombie);
				}
			}

			killRandomZombie(candidates);
		} else if(eventName.equalsIgnoreCase("mortar-fire-last-stand-down")) {
			PeopleSystem peopleSystem1 = getPeopleSystem();
			Array<Zombie> zombies = peopleSystem1.getZombies();
			Array<Zombie> candidates = new Array<>();

			for(Zombie zombie : zombies) {
				if(zombie.getZombieSpawnIndex() == 1) {
					candidates.add(zombie);
				}
			}

			killRandomZombie(candidates);
		}

		if(eventName.equalsIgnoreCase("aoe-fire-damage-end")) {
			String id = null;
			for(PropertyWrapper<?> wrapper : payload) {
				if(wrapper.propertyName.equals("position")) {
					Vector2 pos = (Vector2) wrapper.getValue();
				}

				if(wrapper.propertyName.equals("size")) {
					Vector2 size = (Vector2) wrapper.getValue();
				}

				if(wrapper.propertyName.equals("id")) {
					id = (String) wrapper.getValue();
				}
			}

			if(id != null && id.equals("top")) {
				stopFireDamageInZombieSpawnArea(0);
			}
		}
	}

	/**
	 * An empty candidate list does nothing. Otherwise the chosen zombie's next task is set to DIE
	 * before its current task is completed, so the task that follows is death. The zombie must
	 * have a current task, and the mortar effect plays at its position.
	 */
	private void killRandomZombie(Array<Zombie> candidates) {
		if(candidates.size > 0) {
			Zombie zombie = candidates.random();
			Task zombieCurrentTask = zombie.getTask();
			zombie.setNextTaskType(TaskType.DIE);
			zombieCurrentTask.setComplete(this, zombie, true);
			MortarShootEffect.play(zombie.getX(), zombie.getY());
		}
	}

	/**
	 * removeValue drops only the first matching entry.
	 */
	private void stopFireDamageInZombieSpawnArea(int i) {
		fireDamageZombieSpawnAreas.removeValue(i);
	}

	/**
	 * No duplicate check, so the same area can be listed more than once.
	 */
	private void startFireDamageInZombieSpawnArea(int i) {
		fireDamageZombieSpawnAreas.add(i);
	}


	/**
	 * Order slots without an order group are ignored, and so is a group with no matching scene
	 * object. Otherwise the running routines receive "orderSlotCustomerChange" with the first
	 * match as "tentGO" and the current customer count as a float "customers" (3 customers become
	 * 3.0f).
	 */
	@EventHandler
	public void onOrderPointCustomerChanged(OrderPointTotalCustomerUsingEvent customerUsingEvent) {
		String orderGroup = customerUsingEvent.getOrderSlot().getLocationData().getOrderGroup();
		if (orderGroup != null) {
			// Grab the tent
			Array<GameObject> tentArray = activeScene.findGameObjects("**.**." + orderGroup);
			if (tentArray.isEmpty()) return;

			//send over the data payload
			Array<PropertyWrapper<?>> payload = new Array<>();

			PropertyGameObjectWrapper gameObjectWrapper = new PropertyGameObjectWrapper();
			PropertyFloatWrapper floatWrapper = new PropertyFloatWrapper();

			gameObjectWrapper.propertyName = "tentGO";
			floatWrapper.propertyName = "customers";

			gameObjectWrapper.setValueUnsafe(tentArray.first());
			floatWrapper.setValueUnsafe((float) customerUsingEvent.getCurrentValue());

			payload.add(gameObjectWrapper);
			payload.add(floatWrapper);

			routineRunner.sendEvent("orderSlotCustomerChange", payload);
		}
	}

	/**
	 * Returns the transform's own worldPosition instance, so a caller that changes it changes the
	 * transform. An unknown slot gives null.
	 */
	public Vector2 getSlotPosition(String slotId) {
		TransformComponent transformComponent = getSlotTransform(slotId);
		if(transformComponent == null) return null;

		return transformComponent.worldPosition;
	}

	public TransformComponent getSlotTransform(String slotId) {
		SlotData slotData = sceneParser.getSlotNameMap().get(slotId);

		if(slotData == null) return null;

		return slotData.getMainLocationGameObject().getComponent(TransformComponent.class);
	}

	/**
	 * All four bounds are inclusive, and the top bound is lowered by topBoundOffset, so points
	 * under the top inset count as off screen.
	 */
	public static boolean isCoordinatesVisibleInScreen(Vector2 pos) {
		return pos.x >= getScreenLeftBorder() && pos.x <= getScreenRightBorder()
				&& pos.y >= getScreenBottomBorder() && pos.y <= getScreenTopBorder();
	}

	/**
	 * Camera y plus half the zoomed world height, minus topBoundOffset. With camera y 10, world
	 * height 20, zoom 1 and offset 3, this gives 10 + 10 - 3 = 17. Like the other border helpers,
	 * it reads the World registered with API.
	 */
	public static float getScreenTopBorder() {
		World world = API.get(World.class);
		CameraController cameraController = world.getCameraController();
		Vector3 position = cameraController.getPosition();
		float worldHeight = world.getGameViewport().getWorldHeight() * cameraController.getActualZoom();

		return position.y + worldHeight / 2f - world.topBoundOffset;
	}

	/**
	 * Camera y minus half the zoomed world height; no inset applies at the bottom.
	 */
	public static float getScreenBottomBorder() {
		World world = API.get(World.class);
		CameraController cameraController = world.getCameraController();
		Vector3 position = cameraController.getPosition();
		float worldHeight = world.getGameViewport().getWorldHeight() * cameraController.getActualZoom();

		return position.y - worldHeight / 2f;
	}

	/**
	 * Camera x minus half the zoomed world width; a width of 10 at zoom 2 gives a half-width of
	 * 10.
	 */
	public static float getScreenLeftBorder() {
		World world = API.get(World.class);
		CameraController cameraController = world.getCameraController();
		Vector3 position = cameraController.getPosition();
		float worldWidth = world.getGameViewport().getWorldWidth() * cameraController.getActualZoom();

		return position.x - worldWidth / 2;
	}

	/**
	 * Camera x plus half the zoomed world width.
	 */
	public static float getScreenRightBorder() {
		World world = API.get(World.class);
		CameraController cameraController = world.getCameraController();
		Vector3 position = cameraController.getPosition();
		float worldWidth = world.getGameViewport().getWorldWidth() * cameraController.getActualZoom();

		return position.x + worldWidth / 2;
	}

	/**
	 * Assigned once in the constructor: 3.0 without a top safe inset, or the inset in game units
	 * plus 3.3 with one.
	 */
	public final float topBoundOffset;
}
