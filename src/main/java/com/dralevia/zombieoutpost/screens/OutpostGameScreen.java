/*
 * Runs the game's main screen: each frame it updates and draws whichever world matches the current
 * navigation state, then runs a full-screen colour-grading pass and draws the UI on top. act fires
 * a capped tick event, updates the home, farm or trade world and the UI, and moves nightBlend
 * toward the current scene's night flag. renderWithPostProcess draws the active world into an
 * offscreen frame buffer, optionally renders a light map, then draws the buffer through a shader
 * that mixes lookup-table textures by nightBlend. CoreDataReadyEvent handlers build the worlds and
 * UI once and register them with API. pause clears pauseCheckFlowComplete, and resume leaves
 * GameResumedEvent pending until that flag is set true again.
 */
package com.dralevia.zombieoutpost.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.profiling.GLProfiler;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.dralevia.engine.BUILD_CONFIG_DATA;
import com.dralevia.engine.EngineFeatures;
import com.dralevia.engine.EngineGameAdapter;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.FrameByFrameTool;
import com.dralevia.engine.api.API;
import com.dralevia.engine.audio.AudioController;
import com.dralevia.engine.debug.ArbitraryDelayedRenderer;
import com.dralevia.engine.debug.Profiler;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.PreloadingEvent;
import com.dralevia.engine.events.aq.RAMEvent;
import com.dralevia.engine.events.list.AdStartWatchEvent;
import com.dralevia.engine.events.list.AdStopWatchEvent;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.engine.events.list.GamePauseEvent;
import com.dralevia.engine.events.list.GameResumedEvent;
import com.dralevia.engine.events.list.GameStartEvent;
import com.dralevia.engine.events.list.GameTickEvent;
import com.dralevia.engine.events.list.billing.PurchaseOwnerByOtherUserEvent;
import com.dralevia.engine.events.net.ServerMaintenanceEvent;
import com.dralevia.engine.events.net.UserCheatedEvent;
import com.dralevia.engine.events.payloads.lifecycle.ResizeEvent;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.haptics.HapticsManager;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.render.PolygonSpriteBatchMultiTextureMULTIBIND;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.NetworkConnectivity;
import com.dralevia.engine.utils.TessellationGenerator;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.LevelAchievedEvent;
import com.dralevia.zombieoutpost.events.devlist.SessionStartEvent;
import com.dralevia.zombieoutpost.farm.logic.FarmManager;
import com.dralevia.zombieoutpost.farm.world.Farm;
import com.dralevia.zombieoutpost.game.GameInput;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.HomeWorld;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.shop.and.offers.placements.shop.base.BaseShopPage;
import com.dralevia.zombieoutpost.ui.CheaterScreen;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.dialogs.InfoDialog;
import com.dralevia.zombieoutpost.ui.entities.FlyOutSystem;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;
import com.lorbenia.talos.runtime.scene.GameObject;

import java.util.Locale;

public class OutpostGameScreen extends ScreenAdapter implements EventListener {

	/**
	 * Drives the TRADE and ASM navigation states; built on the first CoreDataReadyEvent and left
	 * null before that, which makes renderWithPostProcess draw nothing.
	 */
	private World world;

	/**
	 * Updated and drawn only while the navigation state is HOME.
	 */
	private HomeWorld homeWorld;
	/**
	 * Updated and drawn only while the navigation state is FARM.
	 */
	private Farm farm;

	private GameUI ui;
	private AudioManager audioManager;
	private HapticsManager hapticsManager;
	/**
	 * Screen-sized target that receives the raw world render each frame; recreated on resize
	 * because its size is fixed at construction.
	 */
	private FrameBuffer frameBuffer;
	/**
	 * Exists only when the Lighting feature is enabled; its size is the screen size times
	 * lightMapScale, so a scale of 1 on a 1080x1920 screen gives 1080x1920.
	 */
	private FrameBuffer lightMap;
	private TessellationGenerator tileGrid; // generated once, sized to the screen

	/**
	 * Maps one unit to one pixel so the full-screen quad can be drawn from 0,0 to the screen width
	 * and height.
	 */
	private final ScreenViewport postProcessViewport;
	/**
	 * When false, the frame buffer is still cleared to clearColor but no world is drawn into it.
	 */
	private boolean renderWorld = true;

	// Global default clear colour - use setClearColor() to override.
	private final Color defaultClearColor = new Color(0.2f, 0.2f, 0.2f, 1f);
	// Active clear colour for the current screen state.
	private final Color clearColor = new Color(defaultClearColor);
	/**
	 * Set to false by the ad start event and back to true by the ad stop event; it pauses only the
	 * trade world update and the entity ticks, while home, farm and UI updates keep running.
	 */
	private boolean updateWorld = true;
	/**
	 * Read only when the light map is created in the constructor and in onResize, so changing it
	 * takes effect on the next resize.
	 */
	float lightMapScale = 1;
	/**
	 * Kept apart from the shared batch so the post pass can set its own shader and blending
	 * without affecting UI drawing.
	 */
	private PolygonSpriteBatch postBatch = new PolygonSpriteBatch();
	private ShaderProgram postProcessShader;

	/**
	 * Fixed shader inputs; the vignette opacity and building interpolation are multiplied by the
	 * clamped blend, so at full day both reach the shader as 0.
	 */
	private static final float LUT_BRIGHTNESS = 1.0f;
	private static final float LUT_BUILDING_INTERP = 1.0f;
	private static final float LUT_VIGNETTE_RADIUS = 0.72f;
	private static final float LUT_VIGNETTE_SOFTNESS = 0.45f;
	private static final float LUT_VIGNETTE_OPACITY = 0.45f;
	/**
	 * At 2 units per second, a full day-to-night change takes 0.5 seconds.
	 */
	private static final float NIGHT_TRANSITION_SPEED = 2f; // blend units per second for natural transitions

	private Texture lutBaselineTexture;
	private Texture lutSunriseTexture;
	private Texture lutMidnightTexture;
	private Texture dummyLightTexture;
	private LutPack globalLutPack;

	/**
	 * Fed to the shader through configurePostProcessShader, where 0 means full day and 1 full
	 * night.
	 */
	private float nightBlend = 0f;              // current blend value [0, 1]
	/**
	 * Written by queueNightTransition and used up by the next updateNightBlend call.
	 */
	private float pendingBlendDuration = -1f;   // >= 0f -> queued set-time; -1 -> natural mode
	private float blendSpeed = NIGHT_TRANSITION_SPEED; // rate of change toward target
	/**
	 * Compared with the newly resolved flag to spot a day/night flip within the same scene.
	 */
	private boolean lastTargetNight = false;
	/**
	 * Set by resume and cleared in act once GameResumedEvent has been fired.
	 */
	private boolean gameResumedEventPending;

	// Per-state day/night toggle (one per scene)
	private static boolean homeNightMode = false;
	/**
	 * Static, so these flags are shared by every instance and survive screen recreation;
	 * updateNightBlend reads them each frame.
	 */
	private static boolean tradeNightMode = false;

	/**
	 * Starts null so the first updateNightBlend call counts as a state change and snaps the blend.
	 */
	private Navigation.NavigationState lastNavigationState = null;
	/**
	 * Every texture created by the colour-grading helpers is added here so dispose can free them
	 * together.
	 */
	private final Array<Texture> ownedLutTextures = new Array<>();
	/**
	 * Stops the first-launch level and RAM events from being posted again after the runnable has
	 * run.
	 */
	private boolean ramEventFired = false;
	/**
	 * Starts true, so a resume before any pause is not held back; pause sets it to false.
	 */
	private boolean pauseCheckFlowComplete = true;
	/**
	 * Installed as the global batch in Resources and handed to GameUI, so UI drawing and the
	 * render loop use the same batch instance.
	 */
	private final PolygonSpriteBatchMultiTextureMULTIBIND shouldBeGlobalBatch = new PolygonSpriteBatchMultiTextureMULTIBIND(10000);

	public void setRenderWorld(boolean renderWorld) {
		this.renderWorld = renderWorld;
	}

	public Color getDefaultClearColor() {
		return defaultClearColor;
	}

	public Color getClearColor() {
		return clearColor;
	}

	public static boolean isHomeNightMode() {
		return homeNightMode;
	}

	public static void setHomeNightMode(boolean homeNightMode) {
		OutpostGameScreen.homeNightMode = homeNightMode;
	}

	public static boolean isTradeNightMode() {
		return tradeNightMode;
	}

	public static void setTradeNightMode(boolean tradeNightMode) {
		OutpostGameScreen.tradeNightMode = tradeNightMode;
	}

	/**
	 * The ad handlers only toggle updateWorld; nothing else is paused while an ad plays.
	 */
	@EventHandler
	public void onAdStopWatchEvent(AdStopWatchEvent event) {
		updateWorld = true;
	}

	@EventHandler
	public void onAdStartWatchEvent(AdStartWatchEvent event) {
		updateWorld = false;
	}

	public OutpostGameScreen () {
		shouldBeGlobalBatch.setBlendFunction(1, 771);
		shouldBeGlobalBatch.setIgnoreBlendModeChanges(true);
		API.get(Resources.class).setGlobalBatch(shouldBeGlobalBatch);

		// Width over height of the backbuffer; for example, 1080x1920 gives 0.5625.
		float logicRatio = Gdx.graphics.getWidth() / (float) Gdx.graphics.getHeight();

		float virtualWidth;
		float virtualHeight;

		// Screens narrower than 0.5625 use a fixed virtual width of 1440 and a height of 1440
		// times the ratio; otherwise the height is fixed at 2560 and the width follows, so
		// 1080x1920 gives 1440x2560.
		if (logicRatio < 0.5625f) {
			virtualWidth = 1440;
			virtualHeight = 1440 * logicRatio;
		} else {
			virtualWidth = 2560 * logicRatio;
			virtualHeight = 2560 ;
		}

		OrthographicCamera camera = new OrthographicCamera();
		ExtendViewport extendViewport = new ExtendViewport(virtualWidth, virtualHeight, camera);

		ui = new GameUI(extendViewport, shouldBeGlobalBatch);
		API.Instance().register(GameUI.class, ui);
		((InputMultiplexer)Gdx.input.getInputProcessor()).addProcessor(ui.getStageForInputProcessor());

		// GameInput is registered by class, so it has to be fetched back from API before init can
		// run.
		API.Instance().register(GameInput.class);
		API.get(GameInput.class).init();

		API.get(EventModule.class).registerEventListener(this);

		audioManager = new AudioManager();
		API.Instance().register(audioManager);

		hapticsManager = new HapticsManager();
		API.Instance().register(hapticsManager);

		// Sized to the backbuffer, so the post pass draws it back at a one-to-one pixel scale.
		frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), false);
		if (EngineFeatures.Lighting.isEnabled()) {
			lightMap = new FrameBuffer(Pixmap.Format.RGBA8888, (int)(Gdx.graphics.getWidth() * lightMapScale), (int)(Gdx.graphics.getHeight() * lightMapScale), false);
		}

		tileGrid = new TessellationGenerator();
		tileGrid.generate(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), 20, 10);

		postProcessViewport = new ScreenViewport();
		postProcessViewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		// Passing true centres the camera, which puts the screen's bottom-left corner at 0,0 for
		// the full-screen draw.
		postProcessViewport.apply(true);

		// If the shader fails to compile, renderWithPostProcess detects that through isCompiled
		// and draws with the batch's default shader.
		postProcessShader = new ShaderProgram(
			Gdx.files.internal("shaders/gl2/core/postprocess.vert.glsl"),
			Gdx.files.internal("shaders/gl2/core/postprocesslighting.frag.glsl")
		);

		initColorGrading();
	}

	/**
	 * Creates each world only while its field is null, so a repeated CoreDataReadyEvent does not
	 * rebuild them; it is declared HIGHEST, while the UI setup handler for the same event is
	 * declared HIGH.
	 */
	@EventHandler (priority = EventPriority.HIGHEST)
	public void onCoreDataReady(CoreDataReadyEvent event) {
		if(world == null) {
			PreloadingEvent.fire("world_pre_init");
			// A World constructor failure is logged and reported twice as non-fatal, once raw and
			// once wrapped with its message, and execution then continues.
			try {
				world = new World();
			} catch (Exception e) {
				e.printStackTrace();
				API.get(PlatformUtils.class).Firebase().recordNonFatal(e, true);
				API.get(PlatformUtils.class).Firebase().recordNonFatal(new Exception("World failed to init " + e.getMessage(), e), true);
			}
			PreloadingEvent.fire("world_post_init");
			API.Instance().register(world);

			// The debug overlay renderer needs both the world camera and the UI camera, so it can
			// only be initialised after the world exists.
			ArbitraryDelayedRenderer.init(world.getGameCamera(), ui.getUICamera(), API.get(Resources.class).getLabelStyle(FontSize.SIZE_22.getSize()).font);
			PreloadingEvent.fire("game_screen_setup_finished");
		}

		if(homeWorld == null) {
			homeWorld = new HomeWorld();
			API.Instance().register(homeWorld);
		}

		if(farm == null) {
			farm = new Farm();
			API.Instance().register(farm);
		}
	}

	@EventHandler (priority = EventPriority.HIGH)
	public void onCoreDataReadyEvent(CoreDataReadyEvent event) {
		PreloadingEvent.fire("core_data_game_screen_start");
		API.get(BalanceFormulas.class).setDefaultBalance();

		GameLogic.loadCurrentTradeData();

		PreloadingEvent.fire("core_data_game_screen_world_start");
		ui.init();

		PageManager.get(BaseShopPage.class);
		PageManager.get(LootingPage.class);
	}
	@EventHandler
	public void onSessionStartEvent(SessionStartEvent event) {
		Resources.isLoaded();
	}

	@EventHandler
	public void onUserCheatedEvent(UserCheatedEvent event) {
		if (event.getCheatType() == NetworkConnectivity.CheatType.TIME) {
			CheaterScreen.SHOW();
		}
		if (event.getCheatType() == NetworkConnectivity.CheatType.APP_CHECK) {
			API.get(PlatformUtils.class).Misc().showInfoDialog("You device is not compatible with the game", "Ok", () -> {
				Gdx.app.exit();
			}, true);
		}
	}
	@EventHandler
	public void onPurchaseDuplicate(PurchaseOwnerByOtherUserEvent event) {
		DialogManager.show(InfoDialog.class).setInfo("Purchase failed", "This purchase was already bought by another game account. Switch account to claim this purchase.");
	}
	@EventHandler
	public void onServerMaintananceEvent(ServerMaintenanceEvent event) {
		API.get(PlatformUtils.class).Misc().showInfoDialog("Our game servers are under maintenance, please try again in a few minutes", "Ok", () -> {
			Gdx.app.exit();
		}, true);
	}

	@Override
	public void show () {
		super.show();
		API.get(PlatformUtils.class).Misc().startRecording();
	}

	@Override
	public void render (float delta) {
		act(delta);

		// The GL profiler is reset before any drawing so its counts cover only this frame's calls.
		if(BUILD_CONFIG_DATA.isDebugMode()) {
			if(API.get(World.class).isPerf()) {
				API.get(World.class).getGlProfiler().reset();
			}
		}

		shouldBeGlobalBatch.clearOutTextureCache();
		shouldBeGlobalBatch.setShader(null);
		renderWithPostProcess();

		shouldBeGlobalBatch.clearOutTextureCache();
		shouldBeGlobalBatch.setShader(GameUI.get().getUiShader());

		if(ui != null) {
			ui.draw();
		}

		if(BUILD_CONFIG_DATA.isDebugMode()) {
			if(API.get(World.class).isPerf()) {

				GLProfiler profiler = API.get(World.class).getGlProfiler();

				int drawCalls = profiler.getDrawCalls();
				int shaderSwitches = profiler.getShaderSwitches();
				int textureSwitches = profiler.getTextureBindings();
				int calls = profiler.getCalls();
				float verts = profiler.getVertexCount().total;

				// The black rectangle spans y 1750 to 2000, behind the five text lines placed 50
				// units apart from 1800 to 2000.
				ArbitraryDelayedRenderer.getInstance().uiRect(0, 1750, 500, 250, Color.BLACK);
				ArbitraryDelayedRenderer.getInstance().uiText("Draw -> " + drawCalls, 0, 2000, Color.WHITE);
				ArbitraryDelayedRenderer.getInstance().uiText("ShaderSwitch -> " + shaderSwitches, 0, 1950, Color.WHITE);
				ArbitraryDelayedRenderer.getInstance().uiText("TexBinds -> " + textureSwitches, 0, 1900, Color.WHITE);
				ArbitraryDelayedRenderer.getInstance().uiText("Calls -> " + calls, 0, 1850, Color.WHITE);
				ArbitraryDelayedRenderer.getInstance().uiText("VertexTotal -> " + verts, 0, 1800, Color.WHITE);

				// Graphical Profiler overlays (CPU / Heap / FPS)
				Profiler profiler2 = ((EngineGameAdapter)Gdx.app.getApplicationListener()).getProfiler();

				float cpuMs = profiler2.getLastCpuMs();
				ArbitraryDelayedRenderer.getInstance().uiGraph(
					String.format(Locale.US, "CPU Frame Time: %.2f ms", cpuMs),
					0, 1200, 500, 260,
					profiler2.getCpuGraphData(),
					Color.RED
				);

				String heapLabel = String.format(Locale.US, "Heap: %.1f MB / %.1f MB",
					profiler2.getUsedHeapMb(), profiler2.getMaxHeapMb());
				ArbitraryDelayedRenderer.getInstance().uiGraph(
					heapLabel,
					0, 880, 500, 260,
					profiler2.getHeapGraphData(),
					Color.YELLOW
				);

				float fps = profiler2.getLastFps();
				ArbitraryDelayedRenderer.getInstance().uiGraph(
					String.format(Locale.US, "FPS: %.0f", fps),
					0, 560, 500, 260,
					profiler2.getFpsGraphData(),
					Color.GREEN
				);
			}

			// Queued overlay items are flushed on every debug frame, whether or not the perf
			// overlay is on.
			ArbitraryDelayedRenderer.getInstance().render();
		}
	}


	private void act (float delta) {
		// World, home and farm updates use the engine's real delta; the delta parameter is used
		// only for entity ticks.
		float realDelta = Gdx.graphics.getDeltaTime();
		// In debug mode the frame-by-frame tool can skip the whole update, which freezes ticks,
		// world updates, UI actions and the night blend, while render still draws the last state.
		if (EngineGlobal.isDebugMode()) {
			if (!FrameByFrameTool.shouldStep()) {
				return;
			}
		}

		GameTickEvent gameTickEvent = API.get(EventModule.class).obtainFreeEvent(GameTickEvent.class);
		// cap the tick delta
		gameTickEvent.delta = Math.min(0.1f, realDelta);

		API.get(EventModule.class).fireEvent(gameTickEvent);

		// A resume only takes effect once something outside this class sets pauseCheckFlowComplete
		// back to true; after that, the first act call runs SaveData.onResume and fires
		// GameResumedEvent one time.
		if (gameResumedEventPending && pauseCheckFlowComplete) {
			gameResumedEventPending = false;
			API.get(SaveData.class).onResume();
			API.get(EventModule.class).quickFire(GameResumedEvent.class);
		}

		Navigation.NavigationState navState = Navigation.currentState();
		// Returning here on a null state also skips updateNightBlend, which cannot resolve a null
		// state.
		if (navState == null) return;

		switch (navState) {
			case HOME -> {
				if (homeWorld != null) {
					homeWorld.update(realDelta);
				}
			}
			case FARM -> {
				if (farm != null) {
					farm.update(realDelta);
				}
			}
			default -> {
			}
		}

		// The trade world updates in every navigation state, unlike the home and farm updates,
		// which depend on the state.
		if(world != null && updateWorld) {
			world.update(realDelta);
			API.get(EntitySystem.class).tickEntities(delta);
		}

		if (ui != null) {
			ui.act();
		}

		updateNightBlend(realDelta);
	}


	private void renderWithPostProcess() {
		// Until onCoreDataReady has created the world, nothing is drawn here; the UI is still
		// drawn afterwards.
		if (world == null || frameBuffer == null) return;

		frameBuffer.begin();

		worldRawRender();

		frameBuffer.end();

		// A 1x1 black texture stands in for the light map when lighting is off, so the shader
		// always gets a texture on unit 1.
		Texture lightMapTexture = dummyLightTexture;

		if (EngineFeatures.Lighting.isEnabled()) {
			if (lightMap != null) {
				lightMap.begin();
				// Cleared to transparent black so areas that receive no light contribute nothing.
				ScreenUtils.clear(0, 0, 0, 0);
				world.renderTalos(true);
				lightMap.end();
				lightMapTexture = lightMap.getColorBufferTexture();
			}
		}

		Texture sceneTexture = frameBuffer.getColorBufferTexture();

		// Post process: draw the scene texture through the post shader over the whole screen.
		postProcessViewport.apply();
		// Clears the backbuffer before the full-screen quad replaces its contents.
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		postBatch.setProjectionMatrix(postProcessViewport.getCamera().combined);
		ShaderProgram activePostShader = (postProcessShader != null && postProcessShader.isCompiled()) ? postProcessShader : null;
		postBatch.setShader(activePostShader);
		postBatch.begin();

		if (activePostShader != null) {
			// Uniforms are set after begin, because begin binds the shader and uniforms can only
			// be set on the bound program.
			configurePostProcessShader(lightMapTexture);
		}

		// Blending is off for this quad so the scene pixels replace the backbuffer outright,
		// including alpha; it is turned back on for later users of the batch.
		postBatch.disableBlending();
		postBatch.draw(sceneTexture, 0f, 0f, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), 0f, 0f, 1f, 1f);
		postBatch.enableBlending();
		postBatch.end();
		// Clears the shader so the batch starts the next frame with its default shader unless
		// another is set.
		postBatch.setShader(null);

	}

	private void updateNightBlend(float delta) {
		// Moves nightBlend toward 0 or 1 at blendSpeed per second, snapping on scene changes or on
		// a queued zero-length transition.
		Navigation.NavigationState state = Navigation.currentState();

		// Resolve the per-state night flag.
		boolean targetNight = switch (state) {
			case HOME          -> isHomeNightMode();
			case TRADE, ASM    -> isTradeNightMode();
			case FARM          -> FarmManager.isNightVisualMode();
			default            -> false;
		};

		// Switching scenes snaps with no fade; for example, going from a night HOME to a day TRADE
		// sets the blend to 0 at once and drops any queued transition.
		if (state != lastNavigationState) {
			nightBlend           = targetNight ? 1f : 0f;
			pendingBlendDuration = -1f;
			blendSpeed           = NIGHT_TRANSITION_SPEED;
			lastTargetNight      = targetNight;
			lastNavigationState  = state;
			return;
		}

		// A pending set-time in progress has priority over natural transitions.
		boolean queuedTransition = pendingBlendDuration >= 0f;
		float effectiveSpeed = blendSpeed;

		// A queued transition is used up in a single frame: a duration of 0 snaps, and a duration
		// of 4 sets a speed of 0.25 per second, so a full 0 to 1 change takes 4 seconds.
		if (queuedTransition) {
			if (pendingBlendDuration == 0f) {
				nightBlend = targetNight ? 1f : 0f; // snap instantly
			} else {
				effectiveSpeed = 1f / pendingBlendDuration;
			}
			pendingBlendDuration = -1f;
		}

		// When the target flag flips without a queued transition, use the natural speed.
		if (targetNight != lastTargetNight) {
			// A queued speed stays in effect after it is consumed until the next unqueued flip
			// resets the speed to 2.
			blendSpeed = queuedTransition ? effectiveSpeed : NIGHT_TRANSITION_SPEED;
			lastTargetNight = targetNight;
		} else if (queuedTransition) {
			blendSpeed = effectiveSpeed;
		}

		// While the target is night and the blend is already 1, nothing changes; otherwise it
		// steps and clamps, so at speed 2 and delta 0.016 it moves 0.032 per frame.
		if (nightBlend < 1f || !targetNight) {
			float step = blendSpeed * delta;
			if (targetNight) {
				nightBlend = Math.min(1f, nightBlend + step);
			} else {
				nightBlend = Math.max(0f, nightBlend - step);
			}
		}
	}

	private void configurePostProcessShader(Texture lightMapTexture) {
		// If any input is missing, the quad is drawn with the shader's current uniform values.
		if (postProcessShader == null || !postProcessShader.isCompiled() || globalLutPack == null || lightMapTexture == null) {
			return;
		}

		// Units 1 to 5 hold the light map and the lookup tables, with the sunrise table bound to
		// both 3 and 4; unit 0 is made active again afterwards because the batch binds its own
		// texture on the active unit.
		lightMapTexture.bind(1);
		globalLutPack.baseline.bind(2);
		globalLutPack.sunrise.bind(3);
		globalLutPack.sunrise.bind(4);
		globalLutPack.midnight.bind(5);
		Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);

		postProcessShader.setUniformi("u_lightMap", 1);
		postProcessShader.setUniformi("u_normalLut", 2);
		postProcessShader.setUniformi("u_adjustedLut", 3);
		postProcessShader.setUniformi("u_fromTextureInterp", 4);
		postProcessShader.setUniformi("u_toTextureInterp", 5);

		// Splits the blend into two halves: t 0.25 gives interp 0.5 and lutInterp 0, while t 0.75
		// gives interp 1 and lutInterp 0.5.
		float t = MathUtils.clamp(nightBlend, 0f, 1f);
		float interpAmount = MathUtils.clamp(t * 2f, 0f, 1f);
		float lutInterpAmount = MathUtils.clamp((t - 0.5f) * 2f, 0f, 1f);

		postProcessShader.setUniformf("u_interpAmount", interpAmount);
		postProcessShader.setUniformf("u_lutInterpAmount", lutInterpAmount);
		postProcessShader.setUniformf("u_vignetteRadius", LUT_VIGNETTE_RADIUS);
		postProcessShader.setUniformf("u_vignetteSoftness", LUT_VIGNETTE_SOFTNESS);
		// The vignette fades in with the blend; at t 0.5 its opacity is 0.225.
		postProcessShader.setUniformf("u_vignetteOpacity", LUT_VIGNETTE_OPACITY * t);
		postProcessShader.setUniformf("u_brightness", LUT_BRIGHTNESS);
		postProcessShader.setUniformf("u_buildingInterp", t * LUT_BUILDING_INTERP);
	}

	private void initColorGrading() {
		// The midnight and sunrise tables both fall back to the same night transform when their
		// files are missing or the wrong size.
		lutBaselineTexture = loadLutTexture("luts/baseline-lut.png", this::applyIdentityLut);
		lutMidnightTexture = loadLutTexture("luts/midnigh-good-lut.png", this::applyNightLut);
		lutSunriseTexture = loadLutTexture("luts/sunrise-sunset-good-lut.png", this::applyNightLut);
		dummyLightTexture = buildSolidTexture(Color.BLACK);
		globalLutPack = new LutPack(lutBaselineTexture, lutMidnightTexture, lutSunriseTexture);
	}

	@FunctionalInterface
	private interface ColorTransform {
		void apply(float r, float g, float b, Color out);
	}
	/**
	 * The 1x1 pixmap is disposed after the texture is created, and the texture is tracked for
	 * disposal in dispose.
	 */
	private Texture buildSolidTexture(Color color) {
		Pixmap p = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
		p.setColor(color);
		p.fill();
		Texture t = new Texture(p);
		t.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
		p.dispose();
		ownedLutTextures.add(t);
		return t;
	}
	private Texture loadLutTexture(String path, ColorTransform fallbackTransform) {
		// A missing file falls through to the generated table with no log entry; a file that is
		// not 256x16 is logged and disposed before the fallback is built.
		if (Gdx.files.internal(path).exists()) {
			Texture texture = new Texture(Gdx.files.internal(path));
			texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
			texture.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);
			if (texture.getWidth() == 256 && texture.getHeight() == 16) {
				ownedLutTextures.add(texture);
				return texture;
			}
			Gdx.app.log("OutpostGameScreen", "LUT " + path + " has size " + texture.getWidth() + "x" + texture.getHeight() + ", expected 256x16. Using generated fallback.");
			texture.dispose();
		}

		return buildLutTexture(fallbackTransform);
	}
	private Texture buildLutTexture(ColorTransform transform) {
		// Lays out 16 blue slices side by side, each 16 pixels wide, so x is b*16+r and y is
		// flipped; for example, r 3, g 0, b 2 lands at x 35, y 15.
		int size = 16;
		int width = size * size;
		int height = size;
		Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
		Color tmp = new Color();
		for (int b = 0; b < size; b++) {
			for (int g = 0; g < size; g++) {
				for (int r = 0; r < size; r++) {
					// Dividing by 15 makes index 0 map to 0.0 and index 15 map to 1.0.
					float fr = r / (float) (size - 1);
					float fg = g / (float) (size - 1);
					float fb = b / (float) (size - 1);
					transform.apply(fr, fg, fb, tmp);
					// Clamping is needed because the night transform can produce values outside
					// 0..1, such as blue above 1.
					tmp.clamp();
					pixmap.drawPixel(b * size + r, (size - 1 - g), Color.rgba8888(tmp));
				}
			}
		}
		Texture texture = new Texture(pixmap);
		// Generated tables use linear filtering, while tables loaded from files use nearest
		// filtering.
		texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		pixmap.dispose();
		ownedLutTextures.add(texture);
		return texture;
	}
	private void applyIdentityLut(float r, float g, float b, Color out) {
		out.set(r, g, b, 1f);
	}

	/**
	 * Traced for white (1,1,1): the contrast step gives 1.449 per channel, the tints give about
	 * (0.362, 0.507, 1.811), half saturation around a luminance of 0.612 gives about (0.487,
	 * 0.560, 1.212), and the final tint gives about (0.44, 0.56, 1.45), which the caller clamps to
	 * (0.44, 0.56, 1.0). Black turns negative in every channel and clamps to 0.
	 */
	private void applyNightLut(float r, float g, float b, Color out) {
		float contrast = 1.75f;
		float kr = 0.48f;
		float kg = 0.48f;
		float kb = 0.48f;

		// Each channel works out to (1.23*c - 0.5)*1.3 + 0.5, because c*0.48 plus c*0.75 is
		// 1.23*c.
		float nr = (r * kr + (r * contrast - r) - 0.5f) * 1.3f + 0.5f;
		float ng = (g * kg + (g * contrast - g) - 0.5f) * 1.3f + 0.5f;
		float nb = (b * kb + (b * contrast - b) - 0.5f) * 1.3f + 0.5f;
		nr *= 0.25f;
		ng *= 0.35f;
		nb *= 1.25f;

		float saturation = 0.5f;
		float lum = 0.299f * nr + 0.587f * ng + 0.114f * nb;
		nr = lum + (nr - lum) * saturation;
		ng = lum + (ng - lum) * saturation;
		nb = lum + (nb - lum) * saturation;

		nr *= 0.9f;
		ng *= 1.0f;
		nb *= 1.2f;


		out.set(nr, ng, nb, 1f);
	}
	public static void queueNightTransition(float durationSeconds) {
		// Does nothing when no screen is registered in API; negative durations are clamped to 0,
		// which snaps. If the scene changes in the same frame, the queued value is dropped.
		OutpostGameScreen screen = API.get(OutpostGameScreen.class);
		if (screen == null) return;
		screen.pendingBlendDuration = Math.max(0f, durationSeconds);
	}
	/**
	 * Groups the three lookup tables that configurePostProcessShader binds to texture units 2 to
	 * 5.
	 */
	private static class LutPack {
		final Texture baseline;
		final Texture midnight;
		final Texture sunrise;
		LutPack(Texture baseline, Texture midnight, Texture sunrise) {
			this.baseline = baseline;
			this.midnight = midnight;
			this.sunrise = sunrise;
		}
	}
	// Renders the given objects with the world of the current navigation state
	public void renderWorldSeparate(Array<GameObject> worldObjects) {
		// Returns without drawing when renderWorld is false.
		if(renderWorld) {
			Navigation.NavigationState navState = Navigation.currentState();
			switch (navState) {
				case HOME -> homeWorld.renderTargets(worldObjects);
				case TRADE, ASM -> world.renderTargets(worldObjects);
				case FARM -> farm.renderTargets(worldObjects);
				default -> {
				}
			}
		}
	}

	// Clears and renders the world of the current navigation state
	private void worldRawRender () {
		// Clears even when renderWorld is false, so the post pass then shows only the clear
		// colour.
		ScreenUtils.clear(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
		if(renderWorld) {
			Navigation.NavigationState navState = Navigation.currentState();
			switch (navState) {
				case HOME -> homeWorld.render();
				case TRADE, ASM -> {
					// Only the trade world also renders its world entities after its main render.
					world.render();
					world.renderWorldEntities();
				}
				case FARM -> farm.render();
				default -> {
				}
			}
		}
	}

	@EventHandler
	public void onGlobalDataInjected (CoreDataReadyEvent event) {
		if (ramEventFired) return;
		if (!API.get(PlatformUtils.class).AppsFlyer().isFirstLaunch()) return;
		SaveData saveData = API.get(SaveData.class);
		if (saveData == null || saveData.get() == null || saveData.getContext() == null) return;

		Gdx.app.postRunnable(() -> {
			LevelAchievedEvent.fire(1);
			RAMEvent.fire();
			ramEventFired = true;
		});
	}

	@EventHandler
	public void onResize(ResizeEvent event) {
		// A zero-size backbuffer, such as a minimised window, would make zero-size frame buffers,
		// so the resize is skipped.
		if (Gdx.graphics.getWidth() == 0 || Gdx.graphics.getHeight() == 0) {
			return;
		}
		frameBuffer.dispose();
		frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), false);

		if (EngineFeatures.Lighting.isEnabled()) {
			// Lighting being enabled implies the constructor created lightMap, so it is disposed
			// here without a null check.
			lightMap.dispose();
			lightMap = new FrameBuffer(Pixmap.Format.RGBA8888, (int)(Gdx.graphics.getWidth() * lightMapScale), (int)(Gdx.graphics.getHeight() * lightMapScale), false);
		}

		postProcessViewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
	}

	@Override
	public void pause () {
		Timer.instance().stop();
		FarmManager.get().getAfkManager().beforeGamePause();
		API.get(SaveData.class).save();
		API.get(SaveData.class).onPause();
		API.get(SaveData.class).forceSaveOnPause();
		API.get(EventModule.class).quickFire(GamePauseEvent.class);

		API.get(PlatformUtils.class).Misc().stopRecording();
		pauseCheckFlowComplete = false;
	}

	public boolean isPauseCheckFlowComplete () {
		return pauseCheckFlowComplete;
	}

	public void setPauseCheckFlowComplete (boolean pauseCheckFlowComplete) {
		// Setting this to true lets a pending resume fire GameResumedEvent on the next act call.
		this.pauseCheckFlowComplete = pauseCheckFlowComplete;
	}

	@Override
	public void resume () {
		// Does not fire the resume event directly; act fires it once pauseCheckFlowComplete is
		// true.
		Timer.instance().start();
		API.get(SaveData.class).checkForSessionStart();
		API.get(AudioController.class).resume();
		API.get(PlatformUtils.class).Misc().startRecording();
		gameResumedEventPending = true;
	}

	@Override
	public void dispose () {
		super.dispose();
		ToastSystem.dispose();
		FlyOutSystem.dispose();

		if (frameBuffer != null) {
			frameBuffer.dispose();
		}

		if (lightMap != null) {
			lightMap.dispose();
		}

		if (postProcessShader != null) {
			postProcessShader.dispose();
		}
		if (postBatch != null) {
			postBatch.dispose();
		}

		for (Texture texture : ownedLutTextures) {
			if (texture != null) {
				texture.dispose();
			}
		}

		world = null;
		homeWorld = null;
	}

	public void setToTrade () {
		API.get(GameUI.class).setTradeUI();
		API.get(GameInput.class).setToTradeInput();
		resetClearColorToDefault();
	}
	public void setToHome () {
		API.get(GameUI.class).setBaseUI();
		API.get(GameInput.class).setToHomeInput();
		resetClearColorToDefault();
	}
	public void setToFarm () {
		// Unlike setToTrade and setToHome, this does not reset the clear colour, so the farm keeps
		// any colour set through setClearColor.
		API.get(GameUI.class).setFarmUI();
		API.get(GameInput.class).setToFarmInput();
	}

	public void setClearColor (Color color) {
		// Null is ignored, and the values are copied into the existing Color, so references
		// returned by getClearColor stay current.
		if (color == null) return;
		clearColor.set(color);
	}

	public void resetClearColorToDefault () {
		clearColor.set(defaultClearColor);
	}

	@EventHandler (priority = EventPriority.HIGHEST)
	public void onGameStartEvent(GameStartEvent event) {
	}
}
