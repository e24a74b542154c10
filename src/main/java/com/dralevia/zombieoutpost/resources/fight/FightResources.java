/*
 * Acts as the fight resource module the game talks to: it picks a local or remote provider once,
 * forwards most provider calls to it, and itself drives the start-up download of the current fight
 * location. Three events (resources finished loading, save data loaded, global location data
 * injected) must all arrive before loadLocationData runs. That method then feeds a splash loading
 * entry, downloads through the wrapped provider, injects the result in a posted runnable and tells
 * the game the location is loaded. After a failure it schedules another attempt 5 seconds later.
 */
package com.dralevia.zombieoutpost.resources.fight;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.EngineGameAdapter;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.auth.SaveDataLoaded;
import com.dralevia.engine.events.list.resources.ResourcesFinishLoadingEvent;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.screens.Splash;
import com.dralevia.engine.threadutils.Runnables;
import com.dralevia.zombieoutpost.TradingOutpostGame;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.resources.DownloadCallback;
import com.dralevia.zombieoutpost.resources.main.GlobalLocationDataInjectedEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FightResources extends FightResourceProvider implements EventListener {
    private static final Logger log = LoggerFactory.getLogger(FightResources.class);
    private final FightResourceProvider implementation;

    /**
     * Read only in the constructor, so it must be set before FightResources is created to take
     * effect.
     */
    public static boolean loadFromLocal = false;
    private String locationLoadingMessage = "Waiting for Fight Location data";
    /**
     * Splash progress for this location, 0 to 1: downloads fill it up to 0.8 and a finished inject
     * sets it to 1.
     */
    private float locationProgress;
    private boolean resourcesLoaded;
    private boolean saveDataLoaded;
    /**
     * Set true by loadLocationData and not cleared anywhere in this class, so the event handlers
     * start at most one load; retries call loadLocationData directly.
     */
    private boolean loadingLocationData;
    private boolean globalLocationDataInjected;

    /**
     * True while a download started through startDownloadingLocationData is outstanding; further
     * starts are skipped until complete or failed clears it.
     */
    private boolean downloadingLocationInBackground;

    public boolean isDownloadingLocationInBackground() {
        return downloadingLocationInBackground;
    }

    public void setDownloadingLocationInBackground(boolean downloadingLocationInBackground) {
        this.downloadingLocationInBackground = downloadingLocationInBackground;
    }

    public FightResources() {
        if(loadFromLocal) {
            implementation = new FightLocalResourcesProvider();
        } else {
            implementation = new FightRemoteResourcesProvider();
        }
        EventModule eventModule = API.get(EventModule.class);
        eventModule.registerEventListener(this);
    }




    /**
     * Each handler sets its own flag and starts the load if the others are already set, so the
     * three events can arrive in any order.
     */
    @EventHandler
    public void onResourcesLoaded(ResourcesFinishLoadingEvent event) {
        resourcesLoaded = true;
        if(readyToLoadLocation()) {
            loadLocationData();
        }
    }

    @EventHandler
    public void onGlobalLocationDataInjected(GlobalLocationDataInjectedEvent event) {
        globalLocationDataInjected = true;
        if(readyToLoadLocation()) {
            loadLocationData();
        }
    }

    @EventHandler
    public void onSaveDataLoaded(SaveDataLoaded loaded) {
        saveDataLoaded = true;
        if(readyToLoadLocation()) {
            loadLocationData();
        }
    }


    private boolean readyToLoadLocation() {
        return resourcesLoaded && saveDataLoaded && !loadingLocationData && globalLocationDataInjected;
    }


    private void loadLocationData() {
        loadingLocationData = true;

        // Both casts apply to the same application listener, which must be a TradingOutpostGame.
        TradingOutpostGame game = (TradingOutpostGame) Gdx.app.getApplicationListener();
        EngineGameAdapter engineGameAdapter = (EngineGameAdapter)Gdx.app.getApplicationListener();
        Splash splash = engineGameAdapter.getSplash();

        // A "FightLocation" provider must already be registered on the splash; its weight is kept
        // and it is replaced by one that reports this class's progress and message fields.
        Splash.ILoadingProvider locationProvider = splash.getProgressProvider().getLoadingProviders().get("FightLocation");
        float locationWeight = locationProvider.getWeight();

        splash.getProgressProvider().addLoadingProvider("FightLocation", new Splash.ILoadingProvider() {
            @Override
            public float getWeight() {
                return locationWeight;
            }

            @Override
            public float getProgress() {
                return locationProgress;
            }

            @Override
            public String getLoadingMessage() {
                return locationLoadingMessage;
            }
        });

        // The save's location index selects the meta entry whose name becomes the location
        // identifier.
        int currentLocationIndex = LiveFightSystem.getSave().getLocation();
        String locationIdentifier = GameData.get().getLiveFightGameData().getLocationMeta(currentLocationIndex).getName();
        Runnables runnables = API.get(Runnables.class);

        FightResources resourceModule = this;
        FightLocationModel locationModel = new FightLocationModel();
        locationModel.setLocationIdentifier(locationIdentifier);

        // Goes through this class's override, so the background-download guard applies; false
        // allows retries.
        startDownloadingLocationData(locationModel, new DownloadCallback() {
            @Override
            public void downloadMessageCallback(int downloadedBytes, int totalBytes) {
                // Example: 5,242,880 of 10,485,760 bytes gives 0.5, so progress 0.4 and the
                // message 5.0MB / 10.0MB. A totalBytes of zero yields a non-finite float.
                float downloadProgress = (float) downloadedBytes / totalBytes;
                locationProgress = downloadProgress * .8f;
                //lets also write what is downloaded
                float megaBytesTotal = totalBytes / (1024f * 1024f);
                // Rounds to one decimal: 1.26 MB becomes round(12.6) = 13, then 1.3.
                megaBytesTotal = Math.round(megaBytesTotal* 10) / 10f;
                float megaBytesDownloaded = downloadedBytes / (1024f * 1024f);
                megaBytesDownloaded = Math.round(megaBytesDownloaded* 10) / 10f;
                String downloadProgessString = megaBytesDownloaded + "MB / " + megaBytesTotal + "MB";
                locationLoadingMessage = "Downloading Fight Location data: " + downloadProgessString;
            }

            @Override
            public void onComplete() {
                locationLoadingMessage = "Finished download of Fight Location data. Injecting...";
                // Injection runs in a runnable posted through Runnables, not directly inside the
                // download callback.
                runnables.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            resourceModule.injectAllResources(locationModel);
                        } catch (Exception e) {
                            e.printStackTrace();
                            PlatformUtils platformUtils = API.get(PlatformUtils.class);
                            platformUtils.Firebase().recordNonFatal(e, true);
                        }
                        locationProgress = 1f;
                        locationLoadingMessage = "Fight Location inject complete";
                        game.fightLocationLoaded(true);
                        downloadingLocationInBackground = false;
                    }
                });

            }

            @Override
            public void failed(String failureReason) {
                // The wrapper in startDownloadingLocationData has already cleared this flag before
                // forwarding.
                downloadingLocationInBackground = false;
                runnables.post(new Runnable() {
                    @Override
                    public void run() {
                        locationLoadingMessage = failureReason + "Failed to download Fight Location data. Retrying...";

                        // After 5 seconds loadLocationData runs again, replacing the splash entry
                        // and starting a new download; failureReason is joined to the message with
                        // no separator.
                        Timer.schedule(new Timer.Task() {
                            @Override
                            public void run() {
                                loadLocationData();
                            }
                        }, 5f);
                    }
                });
            }

            @Override
            public void retrying(int retryCount) {
                runnables.post(new Runnable() {
                    @Override
                    public void run() {
                        locationLoadingMessage = "Retrying to download Fight Location data... Attempt " + retryCount;
                    }
                });
            }
        }, false);
    }

    @Override
    public void startDownloadingLocationData(FightLocationModel modelToLoad, DownloadCallback locationDownloadCallbacks, boolean noRetry) {
        // A skipped start returns without invoking any callback, so the caller hears nothing back
        // from this call.
        if (downloadingLocationInBackground) {
            log.info("Already downloading fight location data in background, skipping");
            return;
        }
        downloadingLocationInBackground = true;
        // Wraps the caller's callbacks so the background flag is cleared before onComplete or
        // failed is forwarded; progress and retry reports pass through unchanged.
        implementation.startDownloadingLocationData(modelToLoad, new DownloadCallback() {
            @Override
            public void downloadMessageCallback(int downloadedBytes, int totalBytes) {
                locationDownloadCallbacks.downloadMessageCallback(downloadedBytes, totalBytes);
            }

            @Override
            public void onComplete() {
                downloadingLocationInBackground = false;
                locationDownloadCallbacks.onComplete();
            }

            @Override
            public void failed(String failureReason) {
                downloadingLocationInBackground = false;
                locationDownloadCallbacks.failed(failureReason);
            }

            @Override
            public void retrying(int retryCount) {
                locationDownloadCallbacks.retrying(retryCount);
            }
        }, noRetry);
    }

    /**
     * The remaining overrides delegate to the chosen provider, so injection state lives in its
     * maps rather than in this instance's inherited ones.
     */
    @Override
    public boolean locationIsInjected(FightLocationModel locationModel) {
        return implementation.locationIsInjected(locationModel);
    }

    @Override
    public void injectAllResources(FightLocationModel modelToInject) {
        implementation.injectAllResources(modelToInject);
    }

    @Override
    public void disposeAllLocations() {
        implementation.disposeAllLocations();
    }

    @Override
    public void disposeLocation(FightLocationModel modelToRemove) {
        implementation.disposeLocation(modelToRemove);
    }

    @Override
    public boolean locationIsReadyToPlay(FightLocationModel locationModel) {
        return implementation.locationIsReadyToPlay(locationModel);
    }

    @Override
    protected FileHandle getBaseLocationFolder() {
        return implementation.getBaseLocationFolder();
    }

    @Override
    protected FileHandle getTalosFolder(FightLocationModel locationModel) {
        return implementation.getTalosFolder(locationModel);
    }

    @Override
    public FileHandle getFightLocationFolder(FightLocationModel locationModel) {
        return implementation.getFightLocationFolder(locationModel);
    }

    @Override
    public FileHandle getLocationFightsDataHandle(FightLocationModel locationModel) {
        return implementation.getLocationFightsDataHandle(locationModel);
    }
}
