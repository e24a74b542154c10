/*
 * Ties the game to a remote backend for player data, remote config and batched analytics. When the
 * save data has loaded, it starts the user with a debug or release token. On success it moves to
 * the render thread and starts the Gstat send timer, a save timer, a change-check timer and a
 * config fetch, then fires GhelpyInitialized. Gstat batches pass through NSessionBatchOptimizer,
 * which prunes pause and resume events by session number. That session number is kept in the save
 * data by BatchSendResponseListener. Subclasses supply the local event database.
 */
package com.dralevia.engine.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.GhelpyInitialized;
import com.dralevia.engine.events.auth.SaveDataLoaded;
import com.dralevia.engine.events.ghelpy.GRemoteFetchedEvent;
import com.dralevia.engine.events.list.GamePauseEvent;
import com.dralevia.engine.events.list.SupportRewardEvent;
import com.dralevia.engine.logic.data.APlayerData;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.data.AnalyticsData;
import com.dralevia.ghelpy.GHelpyCallback;
import com.dralevia.ghelpy.GHelpyException;
import com.dralevia.ghelpy.GHelpyUser;
import com.dralevia.ghelpy.gconfig.GConfig;
import com.dralevia.ghelpy.gconfig.GConfigCallback;
import com.dralevia.ghelpy.gdata.GData;
import com.dralevia.ghelpy.gdata.GDataUpdateCallback;
import com.dralevia.ghelpy.gstat.Gstat;
import com.dralevia.ghelpy.gstat.ILocalDBManager;
import com.dralevia.ghelpy.model.Event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public abstract class GHelpy<T> implements LauncherInjectable<T> {

    /**
     * Set in the init success callback before the live-app check, so it can be true even when the
     * follow-up setup was skipped.
     */
    private boolean initialized = false;

    public static final String N_SESSION = "n_session";

    public static final String ON_RESUME = "on_resume";
    public static final String ON_PAUSE = "on_pause";

    /**
     * Seconds between Gstat batch sends; also the repeat interval of the remote change check.
     */
    public static final int GSTAT_BATCH_TIMER_SECONDS = 15;

    /**
     * Both tasks are kept so dispose can cancel them and the start methods can avoid scheduling a
     * second copy.
     */
    private Timer.Task checkDataScheduler;
    private Timer.Task saveDataScheduler;


    /**
     * The optimizer and the listener share a NSessionValueHolder through the batch context. The
     * listener seeds it from the save data, the optimizer rewrites it, and the listener stores it
     * back once a response arrives.
     */
    private Gstat.BatchOptimizer batchOptimizer = new NSessionBatchOptimizer();
    private Gstat.BatchEventResponseListener<NSessionValueHolder> batchEventResponseListener = new BatchSendResponseListener();

    public GHelpy() {
        // Registering here lets the instance receive SaveDataLoaded and GamePauseEvent.
        API.get(EventModule.class).registerEventListener(this);
    }

    public boolean isInitialized() {
        return initialized;
    }

    @EventHandler
    public void onUserDataLoaded(SaveDataLoaded saveDataLoaded){
        initForUserData();
    }

    private void initForUserData() {
        // Debug builds use the debug token and others the release one; saveData makes the same
        // choice.
        String appToken = "";
        if(EngineGlobal.isDebugMode()) {
            appToken = EngineGlobal.getGHelpyDebugAppToken();
        } else {
            appToken = EngineGlobal.getGHelpyAppToken();
        }
        GHelpyUser.getInstance().setApplicationToken(appToken);

        ASaveData asd = API.get(ASaveData.class);
        asd.get();
        // Copied into a final local so the anonymous callback can reuse it on an auth retry.
        final String finalAppToken = appToken;
        GHelpyUser.getInstance().init(asd.getUniversalAccount().getCurrentGameAccount(), appToken, new GHelpyCallback() {
            // Allows one token refresh. The first authFailed resets the access token; every later
            // one only starts the save timer, whose saveData requests a token itself when none is
            // set.
            private int retryLimit = 1;

            @Override
            public void onInitialized() {
                initialized = true;
                if(Gdx.app == null){
                    System.out.println("App was terminated before response came back");
                    return;
                }
                // SDK callbacks can arrive off the render thread, so timers, the config fetch and
                // events are started through postRunnable.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        startGstatTimerTask();
                        startSaveDataTimerTask();
                        startCheckChangesTimerTask();


                        GConfig.getInstance().fetch(new GConfigCallback() {
                            @Override
                            public void onFetched() {
                                if(Gdx.app == null){
                                    System.out.println("App was terminated before response came back");
                                    return;
                                }
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Listeners learn that remote config values are ready only
                                        // here, on the render thread after the fetch succeeded.
                                        API.get(EventModule.class).quickFire(GRemoteFetchedEvent.class);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(String reason) {
                                System.out.println("Failure to fetch "+reason);
                            }
                        });

                        API.get(PlatformUtils.class).AppsFlyer().updateAttributionData(false);

                        // This local named initialized shadows the field; it is the pooled event
                        // that announces setup finished.
                        GhelpyInitialized initialized = API.get(EventModule.class).obtainFreeEvent(GhelpyInitialized.class);
                        API.get(EventModule.class).fireEvent(initialized);
                    }
                });
            }

            @Override
            public void onException(GHelpyException e) {
                e.printStackTrace();
            }

            @Override
            public void authFailed() {
                if (retryLimit > 0) {
                    GHelpyUser.getInstance().setAccessToken(asd.getUniversalAccount().getCurrentGameAccount(), finalAppToken);
                    retryLimit--;
                } else {
                    startSaveDataTimerTask();
                }
            }
        });

    }

    /**
     * Initilize Gstat
     */
    public void initGstat() {

        // Error reporting is on in release builds, and in debug builds only when the debug flag is
        // set.
        boolean enableSentry = !EngineGlobal.isDebugMode() || EngineGlobal.isGHelpyDebugEnabled();
        // Hooks this instance's optimizer and response listener into Gstat's batching.
        Gstat.getInstance()
                .init(getDBManager(), enableSentry)
                .setBatchOptimizer(this.batchOptimizer)
                .setBachEventResponseListener(this.batchEventResponseListener);
    }

    @Override
    public void dispose() {
        // Gstat is stopped first; each timer is cancelled only if it was ever created.
        Gstat.getInstance().dispose();

        if (saveDataScheduler != null) {
            saveDataScheduler.cancel();
        }

        if (checkDataScheduler != null) {
            checkDataScheduler.cancel();
        }
    }

    /**
     * Register event to be send
     * @param name name of the event
     * @param eventParams map of parameters correspondingly
     */
    public void registerEvent(String name, ObjectMap<String, Object> eventParams) {

        // Debug builds print the event as name(key: value, ...); for an event login with a=1 and
        // b=2 the line is "GStatEvent Event: login(a: 1, b: 2)".
        if (EngineGlobal.isDebugMode()) {
            String eventParamsDebug = "(";
            int i = 0;
            for (ObjectMap.Entry<String, Object> pair : eventParams) {

                eventParamsDebug += pair.key + ": " + pair.value;
                // Adds a separator after every entry but the last, counted with i because
                // ObjectMap iteration has no index.
                if (i < eventParams.size - 1) {
                    eventParamsDebug += ", ";
                }
                i++;
            }
            eventParamsDebug += ")";
            System.out.println("GStatEvent Event: "+name+ eventParamsDebug);
        }


        Gstat.getInstance().registerEvent(name, eventParams);
    }

    private void startSaveDataTimerTask() {

        // Called both after init and from authFailed, so a task that is already scheduled is kept
        // rather than doubled.
        if (saveDataScheduler != null && saveDataScheduler.isScheduled()) {
            return;
        }

        saveDataScheduler = new Timer.Task() {
            @Override
            public void run() {
                saveData();
            }
        };
        float timerDelay = 60f;
        // First save after 60 seconds, then every 240 seconds (60 × 4); -1 repeats until
        // cancelled.
        Timer.instance().scheduleTask(this.saveDataScheduler, timerDelay, timerDelay*4, -1);
    }

    private void startCheckChangesTimerTask() {

        if (checkDataScheduler != null && checkDataScheduler.isScheduled()) {
            return;
        }

        checkDataScheduler = new Timer.Task() {
            @Override
            public void run() {
                checkChanges();
            }
        };
        float timerDelay = 2f;
        // First check after 2 seconds, then every 15 seconds until cancelled.
        Timer.instance().scheduleTask(this.checkDataScheduler, timerDelay, GSTAT_BATCH_TIMER_SECONDS, -1);
    }

    /**
     * Shared by saveData and getPlayerData; unknown fields are skipped when parsing, so stored
     * JSON with fields the class lacks still loads.
     */
    Json json = new Json(JsonWriter.OutputType.json);
    {
        json.setIgnoreUnknownFields(true);
    }

    private void saveData() {
        ASaveData asd = API.get(ASaveData.class);
        APlayerData data = asd.get();

        // This local String json shadows the field, so the serializer is reached as this.json.
        String json = this.json.toJson(data);

        // Without an access token nothing is saved now. The token request's callback reruns
        // saveData on the render thread, which then takes the save path.
        if (!GHelpyUser.getInstance().isTokenSet()) {
            GHelpyUser.getInstance().setAccessToken(asd.getUniversalAccount().getCurrentGameAccount(), EngineGlobal.isDebugMode() ? EngineGlobal.getGHelpyDebugAppToken() : EngineGlobal.getGHelpyAppToken(), new Runnable() {
                @Override
                public void run() {

                    if (Gdx.app == null) {
                        System.out.println("App was terminated before response came back");
                        return;
                    }
                    Gdx.app.postRunnable(() -> {

                        saveData();

                    });
                }
            });
            return;
        }

        // The save is tagged with the engine version. An update from the server is announced as a
        // SupportRewardEvent on the render thread, and noChanges does nothing.
        GData.getInstance().save(json, EngineGlobal.getVersion(), false, new GDataUpdateCallback() {
            @Override
            public void update(String ignored, String message) {
                if (Gdx.app == null) {
                    System.out.println("App was terminated before response came back");
                    return;
                }
                Gdx.app.postRunnable(() -> {

                    // TODO: this should probably be its own event
                    SupportRewardEvent rewardEvent = API.get(EventModule.class).obtainFreeEvent(SupportRewardEvent.class);
                    API.get(EventModule.class).fireEvent(rewardEvent);

                });
            }

            @Override
            public void noChanges() {
            }
        });

    }

    private void checkChanges() {

        // Unlike saveData, this never requests a token; the check is skipped until one is set
        // elsewhere.
        if (!GHelpyUser.getInstance().isTokenSet()) {
            return;
        }

        // A server-side change is announced as a SupportRewardEvent on the render thread, the same
        // way saveData does it.
        GData.getInstance().checkChanges(new GDataUpdateCallback() {
            @Override
            public void update(String data, String message) {
                if (Gdx.app == null) {
                    System.out.println("App was terminated before response came back");
                    return;
                }
                Gdx.app.postRunnable(() -> {

                    // TODO: this should probably be its own event
                    SupportRewardEvent rewardEvent = API.get(EventModule.class).obtainFreeEvent(SupportRewardEvent.class);
                    API.get(EventModule.class).fireEvent(rewardEvent);

                });
            }

            @Override
            public void noChanges() {
            }
        });

    }

    @EventHandler
    public void onGamePauseEvent(GamePauseEvent event) {
        // Saves at once on pause, besides the 240-second timer.
        saveData();
    }

    /**
     * Get back APlayerData from json data
     * @param data json of the player data
     * @return the parsed player data
     */
    public APlayerData getPlayerData(String data) {
        ASaveData asd = API.get(ASaveData.class);

        // Parses into the runtime class of the current save data, so a subclass of APlayerData
        // comes back as that subclass.
        return json.fromJson(asd.get().getClass(), data);
    }

    protected void startGstatTimerTask() {
        Gstat.getInstance().startSendingTimerTask(GSTAT_BATCH_TIMER_SECONDS);
    }

    /**
     * Called by initGstat; subclasses supply the platform's local event store.
     */
    public abstract ILocalDBManager getDBManager();



    /**
     * Mutable box for the session number, so the optimizer can change the value that the response
     * listener later stores.
     */
    private static class NSessionValueHolder {
        private int value;

        public NSessionValueHolder(int value) {
            this.value = value;
        }


        public void set(int value) {
            this.value = value;
        }

        public int intValue() {
            return value;
        }
    }

    public class BatchSendResponseListener implements Gstat.BatchEventResponseListener<NSessionValueHolder> {

        @Override
        public Gstat.BatchRequestContext<NSessionValueHolder> getBatchRequestContext() {

            AnalyticsData analyticsData = API.get(ASaveData.class).get().analyticsData;
            // Each batch starts from the last acknowledged resume session held in the save data.
            return new Gstat.BatchRequestContext<>(new NSessionValueHolder(analyticsData.lastOnResumeSession));
        }

        @Override
        public void onBatchResponseReceived(Gstat.BatchRequestContext<NSessionValueHolder> nSessionValueHolderBatchRequestContext) {

            if (Gdx.app == null) {
                System.out.println("App was terminated before response came back");
                return;
            }
            // Written back on the render thread, so the stored session changes only when a batch
            // response is received.
            Gdx.app.postRunnable(() -> {
                int value = nSessionValueHolderBatchRequestContext.getBatchRequestData().intValue();
                AnalyticsData analyticsData = API.get(ASaveData.class).get().analyticsData;
                analyticsData.lastOnResumeSession = value;

            });
        }
    }

    public class NSessionBatchOptimizer implements Gstat.BatchOptimizer<NSessionValueHolder> {

        @Override
        public Gstat.OptimizeBatchResult optimizeBatch(List<Event> events, Gstat.BatchRequestContext<NSessionValueHolder> nSessionValueHolderBatchRequestContext) {
            List<Event> eventsToRemove = new ArrayList<>();

            // sort the events by how they were entered;
            Collections.sort(events, new Comparator<Event>() {
                @Override
                public int compare(Event o1, Event o2) {
                    // Long.compare avoids the overflow that subtracting two times could cause; the
                    // sort reorders the caller's list in place.
                    return Long.compare(o1.getRegisterTime(),o2.getRegisterTime());
                }
            });

            // Example with a stored 2 and events pause 1, resume 3, pause 3. Pause 1 is older than
            // 2 and dropped. Resume 3 opens a newer session, so lastResume becomes 3. Pause 3 is
            // kept with highestPause 3. After the loop 3 equals 3, so pause 3 leaves the batch too
            // and only resume 3 is sent.
            int lastResume = nSessionValueHolderBatchRequestContext.getBatchRequestData().intValue();

            // Despite its name, this holds the latest pause kept for the current session; each
            // newer pause replaces it and the older one is marked for removal.
            Event lastResumeEvent = null;
            int highestPause = -1;

            for (Event event : events) {
                String eventName = event.getName();

                if ("on_resume".equals(eventName) || "on_pause".equals(eventName)) {
                    Map params = (Map) event.getParams();

                    // The session number has to be a numeric String in the params; any other value
                    // throws here.
                    int n_session = Integer.parseInt((String) params.get(N_SESSION));

                    if ("on_pause".equals(eventName)) {

                        if (n_session < lastResume) {
                            eventsToRemove.add(event);
                            continue;
                        }

                        if (lastResumeEvent != null) {
                            eventsToRemove.add(lastResumeEvent);
                        }

                        lastResumeEvent = event;
                        highestPause = n_session;
                    } else {
                        // A resume for a newer session resets the pause tracking and is kept; a
                        // resume for the same or an older session is dropped as a repeat.
                        if (n_session > lastResume) {
                            highestPause = -1;
                            lastResume = n_session;
                            lastResumeEvent = null;
                            continue;
                        }

                        eventsToRemove.add(event);
                    }
                }
            }

            // A pause in the same session as the newest resume is taken out of the events list but
            // is not added to eventsToRemove.
            if (lastResume == highestPause && lastResumeEvent != null) {
                events.remove(lastResumeEvent);
            }

            for (Event event : eventsToRemove) {
                events.remove(event);
            }

            // The newest session number goes back into the context, and onBatchResponseReceived
            // later stores it.
            nSessionValueHolderBatchRequestContext.getBatchRequestData().set(lastResume);

            // Both lists are returned; events has been changed in place.
            return new Gstat.OptimizeBatchResult(events, eventsToRemove);
        }
    }
}
