/*
 * Keeps one live controller per rush event id, creating, updating, locking and removing them as
 * reported rush models and the player's feature unlocks change. A calendar update enables
 * querying, and requestReEvaluation asks RushGlobalStatus for current and future status.
 * onRushStatusLoadedEvent and onFutureRushStatusLoaded take the resulting model maps, keyed by
 * event id, and diff them against controllersMap. Controllers are built by reflection from the
 * model class, and ASM and flagship controller classes are limited to one live instance each, with
 * a newer model queued until the current one is removed. Removal waits for the controller's
 * callback, which then starts queued work and fires RushFinishedEvent.
 */
package com.dralevia.zombieoutpost.rush;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.InboxClaimedEvent;
import com.dralevia.engine.events.list.FeatureActivatedEvent;
import com.dralevia.engine.events.list.GameResumedEvent;
import com.dralevia.engine.events.list.GameTickEvent;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.engine.platform.IFirebase;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.scheduler.CalendarEntry;
import com.dralevia.engine.scheduler.CalendarUpdatedEvent;
import com.dralevia.engine.scheduler.SchedulerClient;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.FeatureUnlockedEvent;
import com.dralevia.zombieoutpost.events.rush.RushControllerCreatedEvent;
import com.dralevia.zombieoutpost.events.rush.RushFinishedEvent;
import com.dralevia.zombieoutpost.events.sock.SockRushEnded;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.CalendarManager;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightEncounterChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightLevelChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightLocationChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightPlayerKilledEvent;
import com.dralevia.zombieoutpost.logic.shop.UnlockFeaturePayload;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.URSManager;
import com.dralevia.zombieoutpost.logic.tutorial.features.ASMEventFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.FlagshipEventsFeature;
import com.dralevia.zombieoutpost.logic.tutorial.features.RushEventFeature;
import com.dralevia.zombieoutpost.rush.api.RushClient;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushModel;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushUIController;
import com.dralevia.zombieoutpost.rush.questrush.QuestRushController;
import com.dralevia.zombieoutpost.rush.questrush.QuestRushModel;
import com.dralevia.zombieoutpost.rush.questrush.luckyspinnerrush.LuckySpinnerRushController;
import com.dralevia.zombieoutpost.rush.questrush.luckyspinnerrush.LuckySpinnerRushModel;
import com.dralevia.zombieoutpost.rush.roadmap.FlagshipRushController;
import com.dralevia.zombieoutpost.rush.roadmap.FlagshipRushModel;
import com.dralevia.zombieoutpost.rush.ui.RushListDialog;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.PageManager;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GlobalRushSystem implements EventListener, Disposable {

    public final static Logger logger = LoggerFactory.getLogger(GlobalRushSystem.class);

    private RushGlobalStatus globalStatus;
    /**
     * controllers and controllersMap hold the same controllers and are kept in step by
     * createOrUpdateController and removeController; the list gives tick order and the map gives
     * lookup by event id.
     */
    private Array<ARushController> controllers = new Array<>();
    private ObjectMap<String, ARushController> controllersMap = new ObjectMap<>();

    /**
     * Controller classes of which only one may be live at once; the constructor fills it with the
     * ASM and flagship controllers.
     */
    private final ObjectSet<Class<? extends ARushController>> oneOffTypes = new ObjectSet<>();
    /**
     * Holds the last created controller per controller class; every created controller is
     * recorded, but only classes in oneOffTypes are checked against it.
     */
    private final ObjectMap<Class<? extends ARushController>, ARushController> oneOffMap = new ObjectMap<>();
    /**
     * Holds at most one waiting model per controller class, so a newer model overwrites an older
     * queued one; it is started when the live controller of that class is removed.
     */
    private final ObjectMap<Class<? extends ARushController>, ARushModel> controllerQue = new ObjectMap<>();

    /**
     * Set by the first onRushStatusLoadedEvent and never cleared.
     */
    private boolean firstTimeLoadComplete = false;

    /**
     * Blocks the ASM looting button for the current session while the player is at encounter 34.
     */
    private boolean asmLootingButtonBlockedForCurrentSession = false;
    /**
     * Set by the first calendar update; until then requestReEvaluation queries nothing.
     */
    private boolean readyToQuery = false;

    /**
     * Scratch array reused by getControllersByClass.
     */
    private Array tmpMap = new Array();

    /**
     * Lookup uses the exact model.getClass(), so a subclass of a listed model class is not matched
     * by its parent's entry.
     */
    private ObjectMap<Class<? extends ARushModel>, Class<? extends ARushController>> modelToControllerMap;

    public GlobalRushSystem() {
        API.get(EventModule.class).registerEventListener(this);

        if (modelToControllerMap == null) {
            modelToControllerMap = new ObjectMap<>();
            modelToControllerMap.put(QuestRushModel.class, QuestRushController.class);
            modelToControllerMap.put(ASMRushModel.class, ASMRushController.class);
            modelToControllerMap.put(LuckySpinnerRushModel.class, LuckySpinnerRushController.class);
            modelToControllerMap.put(FlagshipRushModel.class, FlagshipRushController.class);

            oneOffTypes.add(ASMRushController.class);
            oneOffTypes.add(FlagshipRushController.class);
        }
    }

    public Array<ARushController> getControllers() {
        return controllers;
    }

    public ObjectMap<String, ARushController> getControllersMap() {
        return controllersMap;
    }

    public boolean isFirstTimeLoadComplete() {
        return firstTimeLoadComplete;
    }

    public boolean isAsmLootingButtonBlockedForCurrentSession() {
        return asmLootingButtonBlockedForCurrentSession;
    }

    @EventHandler
    public void onCalendarUpdatedEvent(CalendarUpdatedEvent event) {
        // Set before the unlock check, so a feature unlocked later can still query through
        // reEvaluateFeatureUnlockState.
        readyToQuery = true;
        if (!isAnyUnlocked()) {
            logger.warn("Global rush not unlocked, not requesting data");
            return;
        }

        // Each calendar update replaces the status object, unlike reEvaluateFeatureUnlockState,
        // which only creates one when none exists.
        this.globalStatus = new RushGlobalStatus(this);
        requestReEvaluation();
    }

    @EventHandler
    public void onInboxClaimedEvent(InboxClaimedEvent event) {
        ASMRushUIController.reEvaluateASMButtonsState();
    }

    /**
     * Does nothing while no rush feature is active; otherwise createOrUpdateController also checks
     * the feature tied to this model's type.
     */
    public void onRushStartedEvent(ARushModel model) {
        logger.info("Rush started");

        if (!isAnyUnlocked()) {
            return;
        }

        createOrUpdateController(model);
    }

    /**
     * An event id with no controller is ignored.
     */
    public void onRushLockedEvent (String eventId) {
        if (!isAnyUnlocked()) {
            return;
        }

        if (controllersMap.containsKey(eventId)) {
            ARushController controller = controllersMap.get(eventId);
            controller.setLocked();
        }
    }

    /**
     * The controller stays in both collections, and keeps ticking, until it runs the removal
     * callback passed below.
     */
    public void onRushEndedEvent (SockRushEnded sockRushEnded) {
        if (!isAnyUnlocked()) {
            logger.info("Non are unlocked, not removing controller");
            return;
        }

        logger.info("Rush ended");
        if (controllersMap.containsKey(sockRushEnded.getEventId())) {
            ARushController controller = controllersMap.get(sockRushEnded.getEventId());

            controller.requestRemoval(() -> {
                removeController(controller);
            });

        } else logger.info("Controller not found");

    }

    /**
     * Only creates or updates controllers; a model missing from this map never causes a removal.
     */
    public void onFutureRushStatusLoaded(ObjectMap<String, ARushModel> models) {
        Iterator<ObjectMap.Entry<String, ARushModel>> iterator = models.iterator();
        while (iterator.hasNext()) {
            ObjectMap.Entry<String, ARushModel> entry = iterator.next();
            createOrUpdateController(entry.value);
        }
    }

    /**
     * Reconciles controllers with the full set of current models in four passes: collect ids to
     * drop, collect ids to start, re-evaluate upcoming controllers, then remove and start.
     * Example: controllers a (UPCOMING), b and c (not upcoming) against models a, b, d: c is
     * removed, d is started, a gets its new status, and b is left unchanged.
     */
    public void onRushStatusLoadedEvent (ObjectMap<String, ARushModel> models) {

        firstTimeLoadComplete = true;

        Array<String> controllersThatAreInvalid = new Array<>();
        Array<String> controllersThatNeedStart = new Array<>();

        Iterator<ObjectMap.Entry<String, ARushController>> iterator = controllersMap.iterator();
        while (iterator.hasNext()) {
            ObjectMap.Entry<String, ARushController> current = iterator.next();

            ARushController<?, ?, ?> controller = current.value;


            // Upcoming controllers are never dropped here, even when the models lack their id.
            if (controller.getModel().getStatus() == ARushModel.Status.UPCOMING) {
                continue;
            }

            if (!models.containsKey(current.key)) {
                // models dont have it, it is over
                controllersThatAreInvalid.add(current.key);
            }

        }


        // Both lists are built before any controller is removed or created.
        Iterator<String> needStartIterator = models.keys().iterator();
        while (needStartIterator.hasNext()) {
            String id = needStartIterator.next();
            if (!controllersMap.containsKey(id)) {
                controllersThatNeedStart.add(id);
            }
        }


        // re-evaluate first!
        Iterator<String> iterator1 = models.keys().iterator();
        // Only controllers still UPCOMING receive the new status; createOrUpdateController finds
        // the existing controller and calls reevaluateStates.
        while (iterator1.hasNext()) {
            String id = iterator1.next();
            if (controllersMap.containsKey(id)) {
                ARushController controller = controllersMap.get(id);
                if (controller.getModel().getStatus() == ARushModel.Status.UPCOMING) {
                    ARushModel model = models.get(id);
                    createOrUpdateController(model);
                }
            }
        }


        // remove ones that are not needed anymore
        if (!controllersThatAreInvalid.isEmpty()){

            // Removal is only requested here; the collections change when each controller runs its
            // callback.
            for (String id : controllersThatAreInvalid) {
                if (controllersMap.containsKey(id)) {
                    ARushController remove = controllersMap.get(id);

                    logger.warn("Requesting removal for {}, id: {}", remove.getClass().getSimpleName(), remove.getModel().getEventId());
                    remove.requestRemoval(() -> {
                        removeController(remove);
                    });
                }
            }
        }

        // start the new ones
        for (String needStart : controllersThatNeedStart) {
            ARushModel model = models.get(needStart);

            // If a controller for this id exists by now, a PENDING model locks it and no second
            // controller is made.
            if (controllersMap.containsKey(model.getEventId())) {
                // looks like we already have controller that needs to be re-evaluated..
                if (model.getStatus() == ARushModel.Status.PENDING) {
                    ARushController controller = controllersMap.get(model.getEventId());
                    controller.setLocked();
                }

                continue;
            }

            boolean resetClaimed = false;
            if (model instanceof ASMRushModel) {
                resetClaimed = true;
            }

            createOrUpdateController(model);
        }


        // Button states are refreshed only after all removals and creations have been requested.
        ASMRushUIController.reEvaluateASMButtonsState();

        DialogManager.get(RushListDialog.class).evaluateButton();
    }

    /**
     * <p>Blocks the ASM looting button when the ASM feature activates at encounter 34, and re-evaluates the
     * rush feature state when the rush feature activates.</p>
     * @param payload payload
     */
    @EventHandler
    public void onFeatureActivatedEvent(FeatureActivatedEvent payload) {

        // Blocks only if the ASM feature activates while the global encounter index is exactly 34;
        // the block is lifted by a boss-fight kill at 34 or by progress past 34.
        if (payload.getFeature() instanceof ASMEventFeature) {
            // let's see if we need to block looting button.
            int encounterIndex = LiveFightSystem.getGlobalEncounterIndex();
            if (encounterIndex == 34) {
                asmLootingButtonBlockedForCurrentSession = true;
                ASMRushUIController.reEvaluateASMButtonsState();
            }
        }

        if (payload.getFeature() instanceof RushEventFeature) {
            SchedulerClient schedulerClient = API.get(SchedulerClient.class);
            // The callback ignores both arguments, so the unlock state is re-evaluated whatever
            // the scheduler reports.
            schedulerClient.requestReEvaluation((model, success) -> {
                reEvaluateFeatureUnlockState();

            });
        }
    }

    @EventHandler
    public void onLiveFightPlayerKilledEvent(LiveFightPlayerKilledEvent liveFightPlayerKilledEvent) {
        // Lifts the block only when it is set, the index is still 34 and a boss fight is running
        // at the kill.
        if (!asmLootingButtonBlockedForCurrentSession) {
            return;
        }
        if (LiveFightSystem.getGlobalEncounterIndex() != 34) {
            return;
        }
        if (!LiveFightSystem.isInBossFight()) {
            return;
        }
        asmLootingButtonBlockedForCurrentSession = false;
        ASMRushUIController.reEvaluateASMButtonsState();
    }

    @EventHandler
    public void onLiveFightEncounterChangedEvent(LiveFightEncounterChangedEvent event) {
        resolveAsmLootingButtonGateFromProgress();
    }

    @EventHandler
    public void onLiveFightLevelChangedEvent(LiveFightLevelChangedEvent event) {
        resolveAsmLootingButtonGateFromProgress();
    }

    @EventHandler
    public void onLiveFightLocationChangedEvent(LiveFightLocationChangedEvent event) {
        resolveAsmLootingButtonGateFromProgress();
    }

    /**
     * Shared by the encounter, level and location handlers; lifts the block only once the index is
     * strictly above 34, so 34 keeps it and 35 clears it.
     */
    private void resolveAsmLootingButtonGateFromProgress() {
        if (!asmLootingButtonBlockedForCurrentSession) {
            return;
        }

        if (LiveFightSystem.getGlobalEncounterIndex() <= 34) {
            return;
        }
        asmLootingButtonBlockedForCurrentSession = false;
        ASMRushUIController.reEvaluateASMButtonsState();
    }

    /**
     * Checks run in a fixed order: feature unlock for the model type, existing controller for the
     * event id, remaining calendar time, then the one-off limit. A new controller is built and
     * registered only when all of them pass.
     */
    public void createOrUpdateController (ARushModel model) {


        if (!isUnlocked(model)) {
            logger.info("Active is locked");
            return;
        }

        ARushController controller;
        // Looked up before the existing-controller check because that branch's log line uses it.
        Class<? extends ARushController> controllerId = modelToControllerMap.get(model.getClass());

        try {
            if (controllersMap.containsKey(model.getEventId())) {
                logger.info("Already registered controller for {}, id: {}", controllerId.getSimpleName(), model.getEventId());

                controller = controllersMap.get(model.getEventId());

                // An existing controller takes the new status only while it is upcoming; otherwise
                // the call changes nothing.
                if (controller.getModel().getStatus() == ARushModel.Status.UPCOMING) {
                    controller.reevaluateStates(model.getStatus());
                }

                return;
            }

            CalendarManager calendarManager = API.get(CalendarManager.class);
            long timeLeftMillis = calendarManager.getTimeLeftMillis(model.getEventId());
            // Uses integer seconds: 10999 ms gives 10 and the model is skipped, while 11000 ms
            // gives 11 and creation goes on.
            if (timeLeftMillis / 1000 <= 10) {
                logger.info("returning because no time left");
                return;
            }

            // A second model for a one-off class waits here while a controller of that class is
            // live.
            if (oneOffTypes.contains(controllerId) && oneOffMap.containsKey(controllerId)) {
                // lets que this..
                controllerQue.put(controllerId, model);
                logger.info("one shot already exists, queuing for later: {}", controllerId.getSimpleName());
                return;
            }

            // Requires a no-argument constructor; a ReflectionException is rethrown as an
            // unchecked RuntimeException.
            controller = ClassReflection.newInstance(controllerId);


            // The model is set and the controller is registered in both collections before setId
            // and controllerCreated run.
            controller.setModel(model);
            controllers.add(controller);
            controllersMap.put(model.getEventId(), controller);

            logger.info("Created controller for {}, id: {}", controller.getClass().getSimpleName(), controller.getModel().getEventId());

            controller.setId(model.getEventId());

            controllerCreated(controller);

        } catch (ReflectionException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Records the controller as the live one of its class, runs its creation hook, then fires
     * RushControllerCreatedEvent with its id.
     */
    private void controllerCreated(ARushController controller) {
        oneOffMap.put(controller.getClass(), controller);
        controller.onControllerCreated();

        // fire internal controller created event
        RushControllerCreatedEvent.fire(controller.getId());
    }

    /**
     * Runs from a controller's removal callback. oneOffMap loses the class before the queued model
     * is handled, so createOrUpdateController builds that model instead of queueing it again.
     */
    private void removeController(ARushController remove) {
        logger.info("REmoving controller for {}", remove.getClass().getSimpleName());
        controllersMap.remove(remove.getId());
        controllers.removeValue(remove, true);
        oneOffMap.remove(remove.getClass());
        remove.onEventComplete();

        if (controllerQue.containsKey(remove.getClass())) {
            // controller that wanted to be created while we were busy
            ARushModel queued = controllerQue.get(remove.getClass());
            // The queue entry is cleared after the create attempt, so a model that returns early
            // there (locked, existing id or too little time) is dropped.
            createOrUpdateController(queued);
            controllerQue.remove(remove.getClass());
        }

        // Fires after any queued model has been handled.
        RushFinishedEvent.fire(remove);
    }

    @EventHandler
    public void onGameTickEvent (GameTickEvent gameTickEvent) {
        // Ticks every registered controller in list order with the frame delta.
        float delta = gameTickEvent.delta;

        for (int i = 0; i < controllers.size; i++) {
            ARushController controller = controllers.get(i);
            controller.tick(delta);
        }
    }

    /**
     * Uses a callback object whose methods all do nothing.
     */
    public void enterEvent(ARushController controller) {
        enterEvent(controller, new RushEventEnterStateCallbacks() {

        });
    }

    /**
     * The callback is bound and told of the request before the RushClient call; the outcome then
     * reaches both the callback and the controller.
     */
    public void enterEvent(ARushController controller, RushEventEnterStateCallbacks callback) {

        controller.bindCallback(callback);

        callback.onEnterRequested(controller);

        RushClient client = API.get(RushClient.class);

        client.requestEventEnter(controller.getId(), (eventEnterResponse, error) -> {
            if(!error) {
                //TODO give progress?
                callback.onEnterGranted();
                controller.onEnterGranted();
                controller.onEnterRequestGranted(eventEnterResponse);
            } else {
                // A failure is always reported with progress 0.
                callback.failed("error entering event", 0);
                controller.onEnterFailed();
            }
        });
    }

    /**
     * Returns the same scratch array on every call and clears it at the start of the next, so
     * results must be used or copied first; isInstance means subclasses match too.
     */
    public <T extends ARushController> Array<T> getControllersByClass(Class<T> clazz){
        tmpMap.clear();

        for (ARushController controller : controllers) {
            if (clazz.isInstance(controller)){
                tmpMap.add(controller);
            }
        }

        return tmpMap;
    }

    /**
     * Returns the first controller of the given type, for rushes that should have no more than one controller of a type.
     * @param clazz controller type
     * @return The controller of the given type, or null if there is none.
     */
    public <T extends ARushController<?, ?, ?>> T getSingletonController(Class<T> clazz){
        // When several controllers match, list order decides which one is returned.
        for (ARushController controller : controllers) {
            if (clazz.isInstance(controller)){
                return (T) controller;
            }
        }

        return null;
    }

    @Override
    public void dispose() {
        // Disposes each controller, then empties every collection, including the tables the
        // constructor filled.
        for (ARushController controller : controllers) {
            controller.dispose();
        }

        controllers.clear();
        controllersMap.clear();
        controllerQue.clear();
        oneOffMap.clear();
        oneOffTypes.clear();
        modelToControllerMap.clear();
    }

    @EventHandler
    public void onFeatureUnlocked(FeatureUnlockedEvent event) {
        UnlockFeaturePayload.Feature feature = event.getFeature();

        // Any of the three rush-related unlocks triggers a re-evaluation.
        if (feature == UnlockFeaturePayload.Feature.RUSH_EVENTS
            || feature == UnlockFeaturePayload.Feature.ASM_EVENTS
            || feature == UnlockFeaturePayload.Feature.FLAGSHIP_EVENTS) {

            reEvaluateFeatureUnlockState();
        }
    }

    /**
     * Creates a status object when none exists, for example when a feature unlocks before any
     * calendar update; the query itself still waits for readyToQuery.
     */
    private void reEvaluateFeatureUnlockState() {
        if (this.globalStatus == null) {
            this.globalStatus = new RushGlobalStatus(this);
        }

        requestReEvaluation();
    }

    /**
     * True when at least one of the three rush features is ACTIVE.
     */
    private boolean isAnyUnlocked() {
        TutorialFeatureManager.FeatureState questFeatureState = API.get(TutorialFeatureManager.class).getFeature(RushEventFeature.class).getState();
        TutorialFeatureManager.FeatureState asmFeatureState = API.get(TutorialFeatureManager.class).getFeature(ASMEventFeature.class).getState();
        TutorialFeatureManager.FeatureState flagshipFeatureState = API.get(TutorialFeatureManager.class).getFeature(FlagshipEventsFeature.class).getState();

        return questFeatureState == TutorialFeatureManager.FeatureState.ACTIVE
            || asmFeatureState == TutorialFeatureManager.FeatureState.ACTIVE
            || flagshipFeatureState == TutorialFeatureManager.FeatureState.ACTIVE;
    }

    /**
     * Each known model type is gated by its own feature; a model of any other class passes.
     */
    private boolean isUnlocked(ARushModel model) {
        PlayerData playerData = API.get(SaveData.class).get();

        if (model instanceof QuestRushModel) {
            return API.get(TutorialFeatureManager.class).getFeature(RushEventFeature.class).getState() == TutorialFeatureManager.FeatureState.ACTIVE;
        }

        if (model instanceof ASMRushModel) {
            return API.get(TutorialFeatureManager.class).getFeature(ASMEventFeature.class).getState() == TutorialFeatureManager.FeatureState.ACTIVE;
        }

        if (model instanceof FlagshipRushModel) {
            return API.get(TutorialFeatureManager.class).getFeature(FlagshipEventsFeature.class).getState() == TutorialFeatureManager.FeatureState.ACTIVE;
        }

        return true;
    }

    /**
     * Will query global status to check if there's anything new.
     */
    public void requestReEvaluation() {
        // A query needs a prior calendar update, an active feature and a status object; if any of
        // them is missing, nothing is queried.
        if (!readyToQuery) {
            logger.warn("Global rush not ready to query");
            return;
        }

        if (!isAnyUnlocked()) {
            return;
        }

        if (this.globalStatus != null) {
            this.globalStatus.queryStatus();
            this.globalStatus.queryFutureEvents();
        }
    }

    @EventHandler
    public void onGameResumedEvent(GameResumedEvent event) {
        final SaveData saveData = API.get(SaveData.class);
        // The counter rises on every resume, before the remote-config check.
        saveData.incrementGameResumedCount();

        IFirebase firebase = API.get(PlatformUtils.class).Firebase();

        boolean rcEnabled = firebase.getRCBoolean("flagship_popup_enabled");
        if(!rcEnabled) {
            return;
        }
        int popupThreshhold = firebase.getRCInt("flagship_popup_threshold"); // how many game resumes until we try to show

        // With a threshold of 5, resumes 5, 10 and 15 try the popup; it navigates only on HOME
        // with no page or dialog open.
        if(saveData.getGameResumedCount() % popupThreshhold == 0) {

            if (API.get(Navigation.class).getState() != Navigation.NavigationState.HOME) return;

            if (PageManager.isAnyOpen()) return;
            if (DialogManager.isAnyOpen()) return;

            URSManager instance = API.get(URSManager.class);
            instance.getNavigator("flagship_events").tryNavigate();
        }
    }

    /**
     * Only quest rush controllers yield a sub type; any other controller, or none, gives null.
     */
    public CalendarManager.RushSubType getRushSubType(String schedulerId) {
        ARushController<?, ?, ?> controller = getControllerFromSchedulerId(schedulerId);
        if (!(controller instanceof QuestRushController)) {
            return null;
        }

        return CalendarManager.RushSubType.fromString(controller.getResourceProvider().getModel().getViewId());
    }

    /**
     * Returns the rush controller of the closest not finished calendar event for the given scheduler id, or null.
     */
    public static ARushController<?, ?, ?> getControllerFromSchedulerId(String schedulerId) {
        // Static, so it reaches the registered instance through API; it returns null when the
        // scheduler id has no unfinished calendar entry or event id, or when no controller holds
        // that id.
        CalendarManager calendarManager = API.get(CalendarManager.class);
        CalendarEntry closestQuestRushEntry = calendarManager.findClosestNotFinishedEvent(schedulerId);
        if (closestQuestRushEntry == null) return null;
        String questRushEventId = closestQuestRushEntry.getEventId();
        if (questRushEventId == null) return null;

        GlobalRushSystem globalRushSystem = API.get(GlobalRushSystem.class);
        return globalRushSystem.getControllersMap().get(questRushEventId);
    }
}
