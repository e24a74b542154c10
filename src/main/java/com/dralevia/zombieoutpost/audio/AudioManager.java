/*
 * Turns game events into Wwise audio through the AudioController looked up from API, after
 * registering itself with the EventModule when constructed. Each handler posts a fixed global
 * event, posts an event whose name is built at runtime, or sets an RTPC value. Start-up volumes
 * come from SaveData once core data is ready, and each game tick keeps the listener on the game
 * camera. Ad playback suspends and wakes the JWise engine while tracking a flag. Routine triggers
 * can play sounds at a scene object's position, reusing one audio object per UUID, and cinematic
 * ids are resolved to events through WwiseCatalogueUtils.
 */
package com.dralevia.zombieoutpost.audio;

import com.jalrivik.jwise.JWise;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.audio.AKGameObject;
import com.dralevia.engine.audio.AudioController;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.list.AdStartWatchEvent;
import com.dralevia.engine.events.list.AdStopWatchEvent;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.engine.events.list.GamePauseEvent;
import com.dralevia.engine.events.list.GameStartEvent;
import com.dralevia.engine.events.list.GameTickEvent;
import com.dralevia.engine.events.ui.UIButtonTouchDownEvent;
import com.dralevia.engine.events.ui.UIButtonTouchUpEvent;
import com.dralevia.engine.events.uix.UIXButtonClickEvent;
import com.dralevia.engine.events.uix.UIXTabSelectEvent;
import com.dralevia.engine.haptics.HapticsManager;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.drones.DronePartData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.CinematicFinishedEvent;
import com.dralevia.zombieoutpost.events.CinematicStartedEvent;
import com.dralevia.zombieoutpost.events.CustomScreenClosedEvent;
import com.dralevia.zombieoutpost.events.CustomScreenOpenedEvent;
import com.dralevia.zombieoutpost.events.CustomerFinishedOrderingEvent;
import com.dralevia.zombieoutpost.events.CustomerPaidEvent;
import com.dralevia.zombieoutpost.events.DialogClosed;
import com.dralevia.zombieoutpost.events.DialogShowStarted;
import com.dralevia.zombieoutpost.events.LevelPerkUnlockedEvent;
import com.dralevia.zombieoutpost.events.LevelUpEvent;
import com.dralevia.zombieoutpost.events.LootZombieTouchedEvent;
import com.dralevia.zombieoutpost.events.PageClosedEvent;
import com.dralevia.zombieoutpost.events.PageOpenedEvent;
import com.dralevia.zombieoutpost.events.PermanentPerkUnlockedEvent;
import com.dralevia.zombieoutpost.events.ScavengerLeftEvent;
import com.dralevia.zombieoutpost.events.SceneLoadedEvent;
import com.dralevia.zombieoutpost.events.SlotMachineEnabled;
import com.dralevia.zombieoutpost.events.TimedOfferAppearedEvent;
import com.dralevia.zombieoutpost.events.devlist.SessionStartEvent;
import com.dralevia.zombieoutpost.events.missions.drones.DroneEquippedEvent;
import com.dralevia.zombieoutpost.events.missions.loot.AutoLootQueueFilledEvent;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightPageOpenedEvent;
import com.dralevia.zombieoutpost.logic.missions.managers.DronesManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;
import com.lorbenia.talos.runtime.scene.utils.propertyWrappers.PropertyWrapper;

import java.util.UUID;

// Numeric arguments to postGlobalEvent/postEvent are Wwise event ids.
public class AudioManager implements EventListener {

	/**
	 * Joined with a cinematic id to form the event name that is looked up in the catalogue; see
	 * onCinematicStartedEvent for a worked name.
	 */
	private static String CINEMATIC_STARTED_PREFIX = "cinematic_started_";
	private static String CINEMATIC_FINISHED_PREFIX = "cinematic_finished_";

	/**
	 * Looked up from API on every call rather than cached, so each caller uses whichever
	 * AudioController is registered at that moment.
	 */
	public static AudioController controller() {
		return API.get(AudioController.class);
	}

	/**
	 * Audio objects created for routine scene objects, keyed by the scene object's UUID, so
	 * repeated triggers from the same object reuse one registered AKGameObject.
	 */
	private ObjectMap<UUID, AKGameObject> gameObjectToAudioObjectMap = new ObjectMap<>();


	/**
	 * True between an AdStartWatchEvent and the next AdStopWatchEvent; read through
	 * isAdInProgress.
	 */
	private boolean adInProgress;

	public AudioManager () {
		API.get(EventModule.class).registerEventListener(this);
	}


	@EventHandler
	public void onCoreDataLoaded (CoreDataReadyEvent event) {
		initAudioSettings();
	}

	/**
	 * Posts two start-up events, then pushes the saved sound and music volumes to the world
	 * listener as the sfx_volume and music_volume RTPCs.
	 */
	private void initAudioSettings () {
		SaveData saveData = API.get(SaveData.class);

		controller().postGlobalEvent(3963402814L);
		controller().postGlobalEvent(2795543126L);

		controller().setRTPCValue("sfx_volume", saveData.getSoundCurrentVolume(), AudioController.WORLD_LISTENER);

		controller().setRTPCValue("music_volume", saveData.getMusicCurrentVolume(), AudioController.WORLD_LISTENER);
	}

	public static void postGlobalEventByName(String name) {
		AudioManager.postEventByName(AudioController.GLOBAL, name);
	}
	/**
	 * The catch covers two failures: a name missing from the catalogue makes
	 * getAudioResourceByName unbox a null and throw, and building the catalogue can throw
	 * ReflectionException. Either way, nothing is posted.
	 */
	public static void postEventByName (AKGameObject gameObject, String name) {

		// Unknown names are silently ignored
		try {
			long audioResource = WwiseCatalogueUtils.getInstance().getAudioResourceByName(name);
			controller().postEvent(gameObject, audioResource);
		} catch (Exception ignored) {

		}
	}

	@EventHandler(priority = EventPriority.HIGH)
	public void onGameStartEvent (GameStartEvent event) {
		controller().postGlobalEvent(1494646133L);
	}

	@EventHandler
	public void onGameTickEvent (GameTickEvent event) {
		// Advances the audio engine once per tick, moves the world listener to the camera's x and
		// y at z 0, and publishes camera_y globally, so positional sounds and camera-driven
		// parameters follow the camera.
		controller().update();
		OrthographicCamera gameCamera = API.get(World.class).getGameCamera();
		controller().setPosition(AudioController.WORLD_LISTENER, gameCamera.position.x, gameCamera.position.y, 0);
		controller().setRTPCValue("camera_y", gameCamera.position.y, AudioController.GLOBAL);
	}

	@EventHandler
	public void onGamePauseEvent (GamePauseEvent event) {
		controller().pause();
	}

	@EventHandler
	public void onSessionStartEvent (SessionStartEvent event) {
		controller().resume();
	}

	public boolean isAdInProgress () {
		return adInProgress;
	}

	@EventHandler
	public void onAdWatchStart (AdStartWatchEvent event) {
		// Suspends the whole JWise engine while an ad plays; onAdWatchEnd wakes it and clears the
		// flag, so audio returns only if the stop event follows.
		adInProgress = true;
		JWise.Instance().suspend();
	}

	@EventHandler
	public void onAdWatchEnd (AdStopWatchEvent event) {
		adInProgress = false;
		JWise.Instance().wakeupFromSuspend();
	}

	@EventHandler
	public void onSceneLoaded (SceneLoadedEvent event) {
		// Both read the current level's data from GameData, so a level must be set when the scene
		// finishes loading.
		playCurrentLevelAmbience();
		playCurrentLevelMusic();
	}

	public void playCurrentLevelMusic() {
		GameData gameData =  API.get(GameData.class);
		String gameAudio = gameData.getCurrentLevelData().getGameAudio();
		// The level's audio name selects a named global event; for example, a game audio value of
		// "city" posts "music_set_city".
		String eventKey = "music_set_" + gameAudio;
		controller().postGlobalEvent(eventKey);
	}

	public void playCurrentLevelAmbience() {
		GameData gameData =  API.get(GameData.class);

		String environmentAudio = gameData.getCurrentLevelData().getEnvironmentAudio();
		// Same naming scheme as the music; for example, environment audio "desert" posts
		// "environment_set_desert".
		String eventKey = "environment_set_" + environmentAudio;
		controller().postGlobalEvent(eventKey);
	}

	@EventHandler
	public void onCustomerOrder (CustomerFinishedOrderingEvent event) {
		controller().postGlobalEvent(2683510097L);
	}

	@EventHandler
	public void onCustomerPayed (CustomerPaidEvent event) {
		controller().postGlobalEvent(999260558L);
	}

	@EventHandler
	public void onDialogShowStarted (DialogShowStarted event) {
		controller().postGlobalEvent(1138833663L);
		controller().postGlobalEvent(3791228690L);
	}

	@EventHandler
	public void onDialogClosed (DialogClosed event) {
		controller().postGlobalEvent(135220740L);
		// The close sound plays on every close. The second event plays only when, after this
		// close, no dialog is visible and no page is current; page and custom screen closes run
		// the same check.
		if(allDialogsAndPagesAreClosed()) {
			controller().postGlobalEvent(2484046749L);
		}
	}

	private boolean allDialogsAndPagesAreClosed() {
		return !DialogManager.hasVisibleDialogs() && PageManager.getCurrentPage() == null;
	}

	@EventHandler
	public void onPageShowStarted (PageOpenedEvent event) {
		controller().postGlobalEvent(1138833663L);
		controller().postGlobalEvent(3791228690L);
	}

	@EventHandler
	public void onPageClosed (PageClosedEvent event) {
		controller().postGlobalEvent(135220740L);
		if(allDialogsAndPagesAreClosed()) {
			controller().postGlobalEvent(2484046749L);
		}
	}

	@EventHandler
	public void onCustomPageShowStarted (CustomScreenOpenedEvent event) {
		controller().postGlobalEvent(1138833663L);
		controller().postGlobalEvent(3791228690L);
	}

	@EventHandler
	public void onCustomPageClosed (CustomScreenClosedEvent event) {
		controller().postGlobalEvent(135220740L);
		if(allDialogsAndPagesAreClosed()) {
			controller().postGlobalEvent(2484046749L);
		}
	}

	@EventHandler
	public void onSlotMachineEnabled (SlotMachineEnabled event) {
		controller().postGlobalEvent(533280273L);
	}

	@EventHandler
	public void onLevelPerkUnlockedEvent (LevelPerkUnlockedEvent event) {
		controller().postGlobalEvent(1430586409L);
	}

	public void reportRoutineEvent (String parameter, Array<PropertyWrapper<?>> data) {
		// Matches the routine parameter against fixed strings, and an unmatched parameter plays
		// nothing. The parameter must be non-null because equals is called on it. The two
		// positional cases also need data to hold a GameObject first.
		if(parameter.equals("car-doors-open")) {
			controller().postGlobalEvent(3091134617L);
		} else if (parameter.equals("car-start")) {
			controller().postGlobalEvent(3696246087L);
			controller().postGlobalEvent(72689057L);
		} else if (parameter.equals("wall-crumble")) {
			controller().postGlobalEvent(3244409255L);
		} else if (parameter.equals("rain-start")) {
			controller().postGlobalEvent(3141039949L);
		} else if(parameter.equals("helicopter-blade-turn")) {
			controller().postGlobalEvent(602756190L);
		} else if(parameter.equals("dog-double-bark-start")) {
			postPositionalEventFromRoutine(4193263836L, data);
		}  else if(parameter.equals("mortar-fire-start")) {
			postPositionalEventFromRoutine(929431281L, data);
		}
	}

	// Posts the event on an audio object bound to the routine's first parameter, placed at its position
	private void postPositionalEventFromRoutine (long eventId, Array<PropertyWrapper<?>> data) {
		// The first routine parameter must wrap a GameObject. Any other value fails this cast, and
		// an empty array fails on get(0).
		GameObject sourceObject = (GameObject) data.get(0).value;

		// Creates and registers an audio object, named after the scene object, only the first time
		// this UUID is seen; later triggers reuse it.
		if(!gameObjectToAudioObjectMap.containsKey(sourceObject.uuid)) {
			gameObjectToAudioObjectMap.put(sourceObject.uuid, controller().obtainAndRegisterAKGameObject("routine object: " + sourceObject.getName()));
		}
		AKGameObject object = gameObjectToAudioObjectMap.get(sourceObject.uuid);

		TransformComponent transformComponent = sourceObject.getComponent(TransformComponent.class);
		// The position is refreshed on every trigger, so a moving source plays from its current
		// spot; z stays 0 to match the listener.
		object.updatePosition(transformComponent.position.x, transformComponent.position.y, 0);

		controller().postEvent(object, eventId);
	}

	@EventHandler
	public void onScavengerAppearedEvent (TimedOfferAppearedEvent event) {
		// Only offers whose placement is "scavenger" post this sound; other placements are
		// ignored.
		if(event.getPlacement().equals("scavenger")) {
			controller().postGlobalEvent(535914206L);
		}
	}

	@EventHandler
	public void onScavengerLeftEvent (ScavengerLeftEvent event) {
		controller().postGlobalEvent(4232972035L);
	}

	@EventHandler
	public void onLootZombieTouchedEvent (LootZombieTouchedEvent event) {
		controller().postGlobalEvent(573714L);
	}

	@EventHandler
	public void onPermanentPerkUnlockedEvent (PermanentPerkUnlockedEvent event) {
		controller().postGlobalEvent(1256233683L);
	}

	@EventHandler
	public void onNavigationCompleteEvent (NavigationCompletedEvent event) {
		// HOME reposts the current level's ambience, and FARM sets the environment to farm by
		// name, so returning home replaces the farm ambience. Any other state posts only its own
		// single event.
		switch (event.getState()) {
			case HOME:
				controller().postGlobalEvent(3110287572L);
				playCurrentLevelAmbience();

				break;
			case FARM:
				controller().postGlobalEvent(3453894833L);
				controller().postGlobalEvent("environment_set_farm");
				break;
			default:
				controller().postGlobalEvent(3003534336L);
				break;
		}
	}

	@EventHandler
	public void onUIXButtonTouchUpEvent (UIButtonTouchUpEvent event) {
		controller().postGlobalEvent(620194183L);
	}

	@EventHandler
	public void onUIXButtonTouchDownEvent (UIButtonTouchDownEvent event) {
		controller().postGlobalEvent(3211542796L);
	}

	/**
	 * Despite its name, this handles UIXButtonClickEvent, overloading the touch-down handler by
	 * parameter type; it posts the same event id as tab selection.
	 */
	@EventHandler
	public void onUIXButtonTouchDownEvent (UIXButtonClickEvent event) {
		controller().postGlobalEvent(1741230132L);
	}

	@EventHandler
	public void onUIXTabSelectEvent (UIXTabSelectEvent event) {
		controller().postGlobalEvent(1741230132L);
	}

	@EventHandler
	public void onDronePartEquip (DroneEquippedEvent event) {
		// The sound comes from the equipped part's type: the part id is looked up in
		// DronesManager, and that type's audio id is posted.
		DronePartData currentPartData = DronesManager.getPartData(event.getDronePart().getId());
		long audioResource = currentPartData.getPartType().getAudio();
		controller().postGlobalEvent(audioResource);
	}

	@EventHandler
	public void onLiveFightPageOpened(LiveFightPageOpenedEvent event) {
		controller().postGlobalEvent(2882400865L);
	}

	@EventHandler
	public void onCinematicStartedEvent(CinematicStartedEvent event) {
		// Hyphens in the id become underscores. For example, "intro-city" becomes
		// "cinematic_started_intro_city", which the catalogue lookup upper-cases to
		// CINEMATIC_STARTED_INTRO_CITY. An id with no matching constant plays nothing.
		postGlobalEventByName(CINEMATIC_STARTED_PREFIX + event.getId().replaceAll("-", "_"));
	}

	@EventHandler
	public void onCinematicFinishedEvent(CinematicFinishedEvent event) {
		postGlobalEventByName(CINEMATIC_FINISHED_PREFIX + event.getId().replaceAll("-", "_"));
	}

	public static void setCinematicPlaybackSpeed(float speed) {
		// Applied on the GLOBAL object, so the speed affects every sound rather than one emitter.
		controller().setRTPCValue("playback_speed", speed, AudioController.GLOBAL);
	}

	@EventHandler
	public static void onAAutoLootQueueFilledEvent(AutoLootQueueFilledEvent event) {
		HapticsManager.heavy();
	}

	@EventHandler
	public void onLevelUpEvent(LevelUpEvent event) {
	}
}
