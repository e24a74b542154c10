package com.dralevia.engine.events.aq;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.gameauth.AccountChecksComplete;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Times startup steps and holds finished ones until account checks report whether the session is
 * new. Every step can then carry a correct first_session flag.
 */
public class GameStartFunnel implements EventListener {

    private static final Logger log = LoggerFactory.getLogger(GameStartFunnel.class);

    /** Step names for convenience */
    public static final String APP_LAUNCH_ID = "app_launch";
    public static final String CRASHLYTICS_INIT_ID = "sdk_init_crash_reporting";
    public static final String ANALYTICS_INIT_ID = "sdk_init_analytics";
    public static final String RC_FETCHED_ID = "remote_config_fetched";
    public static final String ASSETS_ID = "assets";
    public static final String PLATFORM_BOOTSTRAP_ID = "platform_bootstrap";
    public static final String BACKEND_READY_ID = "backend_ready";
    public static final String ADS_READY_ID = "ads_ready";
    public static final String READY_TO_PLAY_ID = "ready_to_play";
    public static final String PRE_GAME_SEQUENCE_STARTED_ID = "pre_game_sequence_started";
    public static final String PRE_GAME_SEQUENCE_ENDED_ID = "pre_game_sequence_finished";
    public static final String GAMEPLAY_CHANNEL_READY_ID = "gameplay_channel_ready";
    public static final String PUSH_READY = "push_ready";


    /** Steps that have been started but not yet sent, keyed by step name */
    public ObjectMap<String, InitializationEvent> activeStepsCache = new ObjectMap<>();

    /** Determines the beginning of time
     *  Typical use: When app launches on your phone, sets that point of time.
     * */
    private long globalStartTime;

    /** A new account is detected, indicating it's likely the first time user launched the app */
    private boolean firstSession;
    /** Account checks are complete, so we are ready for sending these to analysis */
    private boolean loginComplete;

    /**
     * Creates the gamestart funnel and sets the globalStartTime param for all subsequent initialization events that
     * come after.
     *
     * @param gameAppStartMillis the epoch millis in which the app started
     */
    public GameStartFunnel(long gameAppStartMillis) {
        // Registration lets this instance receive AccountChecksComplete; without it, events
        // finished before login would never be sent.
        this.globalStartTime = gameAppStartMillis;

        API.get(EventModule.class).registerEventListener(this);
    }

    public boolean isFirstSession() {
        return firstSession;
    }

    /**
     * Call when you start a step within the login process.
     * @param uniqueId
     */
    public InitializationEvent start(String uniqueId) {
        // A duplicate start returns the existing event, so its original start time is kept.
        if (activeStepsCache.containsKey(uniqueId)) {
            log.warn("Attempted to start an already started step: {}", uniqueId);
            return activeStepsCache.get(uniqueId);
        }

        InitializationEvent event = API.get(EventModule.class).obtainFreeEvent(InitializationEvent.class);
        event.setEventType("initiation");
        event.setStepName(uniqueId);

        // Wall-clock start time; finish subtracts it to get step_time.
        event.setStepStartTime(System.currentTimeMillis());
        activeStepsCache.put(uniqueId, event);

        return event;
    }

    public void immediatelyFinish(String uniqueId) {
        // Records a zero-length step. If the id is already active, the existing event is finished
        // instead, using its earlier start time.
        this.finish(this.start(uniqueId), InitializationResult.SUCCESS);
    }

    /**
     * Call when the step is finished. This calculates the init time for you, so you should not directly set that,
     * fill in the result parameters before calling this. The event is only sent once login is complete.
     *
     * @param event
     * @param result
     */
    public void finish(InitializationEvent event, InitializationResult result) {

        // For example, a step started at 1000 and finished at 1250 gives step_time 250.
        event.setStepTime(System.currentTimeMillis() - event.getStepStartTime());
        event.setTimeFromStart(System.currentTimeMillis() - globalStartTime);
        event.setResult(result.getFriendlyString());

        event.setFinished(true);

        // Before login the finished event stays cached until trySendAll. After sending, the id is
        // removed, so it can be started again.
        if (canSend()) {
            send(event);
            activeStepsCache.remove(event.getStepName());
        }
    }


    public void finish(String uniqueId, InitializationResult result) {
        // The id must be active; otherwise the lookup returns null and finish fails on it.
        finish(activeStepsCache.get(uniqueId), result);
    }

    /**
     * Sending is allowed only on certain conditions. This method encompasses these conditions.
     * @return true if all relevant information is available and the system can start sending.
     */
    private boolean canSend() {
        return loginComplete;
    }


    private void send(InitializationEvent event) {
        // Read at send time, so buffered events get the value learned at login.
        event.setFirstSession(firstSession ? 1 : 0);
        API.get(EventModule.class).fireEvent(event);
    }

    @EventHandler
    public void onAccountChecksComplete(AccountChecksComplete event) {
        loginComplete = true;
        // Set before trySendAll so the buffered events carry it.
        firstSession = event.isNewAccount();

        trySendAll();
    }


    private void trySendAll() {
        if (!canSend()) {
            // not yet initialized. need to wait.
            return;
        }

        // Only finished steps are flushed. Unfinished ones stay cached and are sent when finish is
        // later called.
        ObjectMap.Entries<String, InitializationEvent> it = activeStepsCache.iterator();

        while (it.hasNext()) {
            ObjectMap.Entry<String, InitializationEvent> entry = it.next();
            if (entry.value.isFinished()) {
                send(entry.value);
                // Removing through the iterator keeps the iteration valid.
                it.remove();
            }
        }

    }
}
