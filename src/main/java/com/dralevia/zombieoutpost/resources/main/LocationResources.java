/*
 * Loads location resources at startup and forwards every resource lookup to a provider that is
 * chosen once in the constructor: a local one if loadFromLocal is set, otherwise a remote one.
 * When a ResourcesFinishLoadingEvent arrives, the global location data is downloaded and injected,
 * with progress shown on the splash screen and reported to the game start funnel. Loading of the
 * current location waits until three events have set their flags, then downloads and injects that
 * location and, if save data names one, the next location too. Only after that is the game told
 * that location data is loaded. A single downloadingLocationInBackground flag lets only one
 * location download start at a time, and the callbacks clear it when a download ends.
 */
package com.dralevia.zombieoutpost.resources.main;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.EngineGameAdapter;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.aq.GameStartFunnel;
import com.dralevia.engine.events.aq.InitializationEvent;
import com.dralevia.engine.events.aq.InitializationResult;
import com.dralevia.engine.events.auth.SaveDataLoaded;
import com.dralevia.engine.events.list.resources.ResourcesFinishLoadingEvent;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.screens.Splash;
import com.dralevia.engine.threadutils.Runnables;
import com.dralevia.zombieoutpost.TradingOutpostGame;
import com.dralevia.zombieoutpost.data.LocationData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.TradeLevelManager;
import com.dralevia.zombieoutpost.resources.DownloadCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a container class that allows for remote and local resources to be loaded.
 */
public class LocationResources extends LocationResourceProvider implements EventListener {

    private static final Logger log = LoggerFactory.getLogger(LocationResources.class);

    /**
     * Read only in the constructor, so it must be set before an instance is created; changing it
     * later does not switch the provider of an existing instance.
     */
    public static boolean loadFromLocal = false;

    /**
     * Every override at the bottom of the class delegates to this object, so all paths and loading
     * work come from the provider picked in the constructor.
     */
    private LocationResourceProvider implementation;
    /**
     * This flag, saveDataLoaded and globalLocationDataLoaded are the three conditions that
     * readyToLoadLocation requires before location loading may start.
     */
    private boolean resourcesLoaded;
    private boolean saveDataLoaded;
    /**
     * Set as soon as loadLocationData begins and cleared only by reset(), so the three event
     * handlers can trigger location loading at most once.
     */
    private boolean loadingLocationData;

    /**
     * The splash provider registered in beginGlobalFlow reads these two fields on each query, so
     * the download callbacks update the display just by writing them.
     */
    protected float locationGlobalProgress = 0.0f;
    protected String locationGlobalLoadingMessage = "Waiting for Global Location data";

    /**
     * Shared by the current-location and next-location downloads, so the bar goes back down when
     * the second download begins.
     */
    protected float locationProgress;
    protected String locationLoadingMessage = "Waiting for Location data";
    private boolean globalLocationDataLoaded;
    /**
     * Acts as the gate in startDownloadingLocationData; it is set there and cleared in the
     * complete and failed callbacks, so any path that ends a download without clearing it blocks
     * all later downloads.
     */
    private boolean downloadingLocationInBackground;

    public LocationResources() {
        if (loadFromLocal) {
            implementation = new LocationLocalResourcesProvider();
        } else {
            implementation = new LocationRemoteResourcesProvider();
        }
        // Registering here is what lets the @EventHandler methods below receive startup and
        // navigation events.
        API.get(EventModule.class).registerEventListener(this);

    }

    public void setDownloadingLocationInBackground(boolean downloadingLocationInBackground) {
        this.downloadingLocationInBackground = downloadingLocationInBackground;
    }

    /**
     * Returns progress, messages and the three gating flags to their start values so the
     * event-driven sequence can run again. It does not touch downloadingLocationInBackground or
     * the chosen provider.
     */
    public void reset () {
        locationGlobalProgress = 0.0f;
        locationGlobalLoadingMessage = "Waiting for Global Location data";

        locationProgress = 0.0f;
        locationLoadingMessage = "Waiting for Location data";

        resourcesLoaded = false;
        saveDataLoaded = false;
        loadingLocationData = false;
        globalLocationDataLoaded = false;
    }

    /**
     * Both this handler and onResourcesLoaded take ResourcesFinishLoadingEvent, so one event
     * starts the global flow and also sets resourcesLoaded.
     */
    @EventHandler
    public void onSplashReady(ResourcesFinishLoadingEvent event) {
        // Time to start global location stuff
        beginGlobalFlow();
    }

    /**
     * Runs on first start and again on every retry after a failure. Each run registers a fresh
     * splash provider, opens a new "assets" step in the game start funnel and creates a new
     * callback, so failedFlag starts false on every attempt.
     */
    private void beginGlobalFlow () {
        // Without a running application there is no listener to cast to EngineGameAdapter, so the
        // flow stops here and nothing is retried.
        if (Gdx.app == null) return;
        if (((EngineGameAdapter) Gdx.app.getApplicationListener()).getSplash() == null) return; // we cant put much stuff in without ui infrastructure


        Splash splash = ((EngineGameAdapter) Gdx.app.getApplicationListener()).getSplash();
        // Takes the weight from the provider already registered under "LocationGlobal", so that
        // key must exist before this runs. The new provider keeps that weight but reports this
        // object's live progress fields.
        float locationGlobalWeight = splash.getProgressProvider().getLoadingProviders().get("LocationGlobal").getWeight();

        splash.getProgressProvider().addLoadingProvider("LocationGlobal", new Splash.ILoadingProvider() {
            @Override
            public float getWeight() {
                return locationGlobalWeight;
            }

            @Override
            public float getProgress() {
                return locationGlobalProgress;
            }

            @Override
            public String getLoadingMessage() {
                return locationGlobalLoadingMessage;
            }
        });

        GameStartFunnel gameStartFunnel = API.get(GameStartFunnel.class);

        // The event returned here is closed at most once by each callback: with SUCCESS after
        // injection, or with FAILURE before the delayed retry starts a new one.
        InitializationEvent event = gameStartFunnel.start("assets");

        Runnables runnables = API.get(Runnables.class);

        startLoadingGlobalData(new DownloadCallback() {
            // Makes failed() act only once per attempt. A second failure report for the same
            // download does not post another funnel FAILURE or schedule a second retry.
            boolean failedFlag;
            @Override
            public void downloadMessageCallback(int current, int total) {
                // Example: current 5,242,880 and total 10,485,760 give progress 0.5. With total 0
                // the float division gives NaN or Infinity instead of throwing.
                locationGlobalProgress = ((float) current)/total;
                // Bytes are converted to MB and rounded to one decimal: 10,485,760 / 1024 / 1024 *
                // 10 = 100, and round(100) / 10 = 10.0, which shows as "5.0MB / 10.0MB".
                float totalMB = (Math.round(((float)total)/1024/1024 * 10))/10.f;
                float currentMB = (Math.round(((float)current)/1024/1024 * 10))/10.f;
                String message = currentMB + "MB / " + totalMB + "MB";
                locationGlobalLoadingMessage = "Downloading Global Location data: " + message;
            }

            @Override
            public void onComplete() {
                locationGlobalLoadingMessage = "Finished download of Location global data. Injecting...";
                // Injection and the follow-up notifications are posted through Runnables rather
                // than run inside the callback. The funnel is finished only after injection and
                // the game notification have happened.
                runnables.post(new Runnable() {
                    @Override
                    public void run() {
                        injectGlobalResources();
                        locationGlobalProgress = 1.0f;
                        locationGlobalLoadingMessage =  "Location Global inject complete";
                        ((TradingOutpostGame) Gdx.app.getApplicationListener()).requiredGlobalLocationDataLoaded(true);
                        // Reports this startup step as successful, paired with the start() call
                        // above.
                        gameStartFunnel.finish(event, InitializationResult.SUCCESS);
                    }
                });
            }

            @Override
            public void failed(String failureReason) {
                if (failedFlag) return;
                failedFlag = true;
                runnables.post(new Runnable() {
                    @Override
                    public void run() {
                        // The failure reason is placed directly in front of the fixed retry text,
                        // with no separator.
                        locationGlobalLoadingMessage =  failureReason + "Failed to download Global Location data. Retrying...";
                        gameStartFunnel.finish(event, InitializationResult.FAILURE);
                        // The libGDX Timer delay is in seconds, so the whole global flow restarts
                        // after 5 seconds, beginning again with the splash and funnel
                        // registration.
                        Timer.schedule(new Timer.Task() {
                            @Override
                            public void run() {
                                beginGlobalFlow();
                            }
                        }, 5);
                    }
                });
            }

            @Override
            public void retrying(int attemptNumber) {
                // Only the message changes on a retry; the progress value is left as it was.
                runnables.post(new Runnable() {
                    @Override
                    public void run() {
                        locationGlobalLoadingMessage = "Retrying to download Global Location data... Attempt " + attemptNumber;
                    }
                });

            }
        });
    }

    /**
     * Each of the three event handlers calls this after setting its own flag, so only the last of
     * the three to arrive starts loading. Example: if save data, then resources, then global data
     * arrive, only the third call sees all flags true; the !loadingLocationData term then blocks
     * any repeat.
     */
    private boolean readyToLoadLocation () {
        return resourcesLoaded && saveDataLoaded && globalLocationDataLoaded && !loadingLocationData;
    }



    /**
     * Nothing in this class posts GlobalLocationDataInjectedEvent; it must come from elsewhere
     * after the global resources are injected.
     */
    @EventHandler
    public void onGlobalDataInjected(GlobalLocationDataInjectedEvent event) {
        globalLocationDataLoaded = true;
        if (readyToLoadLocation()) {
            loadLocationData();
        }
    }

    @EventHandler
    public void onResourcesLoaded(ResourcesFinishLoadingEvent event) {
        resourcesLoaded = true;
        if (readyToLoadLocation()) {
            loadLocationData();
        }
    }

    @EventHandler
    public void onSaveDataLoaded(SaveDataLoaded event) {
        saveDataLoaded = true;
        if (readyToLoadLocation()) {
            loadLocationData();
        }
    }

    /**
     * Starts the current-location download and, after it is injected, the next-location download.
     * It is also the retry target for failures in either one, so a failure restarts the chain from
     * the current location. It does not check readyToLoadLocation itself.
     */
    private void loadLocationData () {
        // Set first so that events arriving while this method runs cannot start a second load.
        loadingLocationData = true;

        Splash splash = ((EngineGameAdapter) Gdx.app.getApplicationListener()).getSplash();
        // Same pattern as the global flow: the weight comes from the provider already registered
        // under "Location", and the live fields supply progress and message.
        float locationWeight = splash.getProgressProvider().getLoadingProviders().get("Location").getWeight();

        splash.getProgressProvider().addLoadingProvider("Location", new Splash.ILoadingProvider() {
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

        SaveData saveData = API.get(SaveData.class);

        // Only the name of the current location is copied into a new LocationModel; that model is
        // what the provider downloads and injects.
        LocationData locationData = TradeLevelManager.getCurrentLocation();


        final LocationModel model = new LocationModel();
        model.setLocationIdentifier(locationData.getName());

        // Captured once here, so the next-location step uses the save data's value at the time
        // loading began, even if it changes during the download.
        final LocationData nextLocation = saveData.getNextLocation();


        Runnables runnables = API.get(Runnables.class);

        // false is passed for skipIfMoreThanOneMB on this startup path, while the
        // navigation-triggered prefetch below passes true.
        startDownloadingLocationData(model, new DownloadCallback() {
            @Override
            public void downloadMessageCallback(int current, int total) {
                locationProgress = ((float) current)/total;
                // Download progress is scaled to at most 0.8; the remaining part is filled only
                // when injection finishes and progress is set to 1.0. Example: half the bytes
                // gives 0.5 * 0.8 = 0.4.
                locationProgress *= 0.8f;
                float totalMB = (Math.round(((float)total)/1024/1024 * 10))/10.f;
                float currentMB = (Math.round(((float)current)/1024/1024 * 10))/10.f;

                String message = currentMB + "MB / " + totalMB + "MB";

                locationLoadingMessage = "Downloading Location data: " + message;
            }

            @Override
            public void onComplete() {
                locationLoadingMessage = "Finished download of Location data. Injecting...";
                runnables.post(new Runnable() {
                    @Override
                    public void run() {
                        // An exception during injection is printed and recorded as a non-fatal
                        // report, and the flow then goes on as if injection had succeeded.
                        try {
                            injectAllResources(model);
                        } catch (Exception e) {
                            e.printStackTrace();
                            API.get(PlatformUtils.class).Firebase().recordNonFatal(e, true);

                        }
                        locationProgress = 1.0f;
                        locationLoadingMessage = "Location inject complete";
                        // Must be cleared before the next-location download below, or the gate in
                        // startDownloadingLocationData would skip that download and its callback
                        // would never run.
                        downloadingLocationInBackground = false;

                        // If there is a next location, the game is told that location data is
                        // loaded only after that location is also injected. If there is none, the
                        // else branch tells the game right away.
                        if (nextLocation != null) {
                            locationLoadingMessage = "Preloading next location data...";

                            // we need to preload stuff for next location
                            final LocationModel nextLoc = new LocationModel();
                            nextLoc.setLocationIdentifier(nextLocation.getName());
                            // Called on the outer instance explicitly because this code runs
                            // inside nested anonymous classes; it passes through the same
                            // one-at-a-time gate.
                            LocationResources.this.startDownloadingLocationData(nextLoc, new DownloadCallback() {
                                @Override
                                public void downloadMessageCallback(int current, int total) {
                                    // Reuses locationProgress, so after reaching 1.0 the bar drops
                                    // back to 0 and climbs toward 0.8 again. Unlike the
                                    // current-location download, the message shows raw counts
                                    // rather than MB.
                                    locationProgress = ((float) current)/total;
                                    locationProgress *= 0.8f;
                                    String message = current + " / " + total;
                                    locationLoadingMessage = "Downloading Next Location data: " + message;
                                }

                                @Override
                                public void onComplete() {
                                    locationLoadingMessage = "Finished download of Next location data. Injecting...";
                                    runnables.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                injectAllResources(nextLoc);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                API.get(PlatformUtils.class).Firebase().recordNonFatal(e, true);

                                            }
                                            locationProgress = 1.0f;
                                            locationLoadingMessage = "Next Location inject complete";
                                            // Clears the gate after the second injection, which
                                            // lets the navigation handler start later prefetches.
                                            downloadingLocationInBackground = false;
                                            // trigger inject complete event.
                                            ((TradingOutpostGame) Gdx.app.getApplicationListener()).requiredLocationDataLoaded(true);

                                        }
                                    });

                                }

                                @Override
                                public void failed(String failureReason) {
                                    // Cleared before the delayed retry because loadLocationData
                                    // goes through the download gate, which would otherwise skip
                                    // the retry.
                                    downloadingLocationInBackground = false;
                                    runnables.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            locationLoadingMessage = failureReason + "Failed to download next Location data. Retrying...";
                                            // we need to retry loading current location itself
                                            Timer.schedule(new Timer.Task() {
                                                @Override
                                                public void run() {
                                                    // Retries the whole chain, so the current location
                                                    // is downloaded and injected again before the next
                                                    // location is tried.
                                                    loadLocationData();
                                                }
                                            }, 5);
                                        }
                                    });

                                }

                                @Override
                                public void retrying(int attemptNumber) {
                                    runnables.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            locationLoadingMessage = "Retrying to download next Location data... Attempt " + attemptNumber;
                                        }
                                    });

                                }
                            }, false);
                        } else {
                            ((TradingOutpostGame) Gdx.app.getApplicationListener()).requiredLocationDataLoaded(true);

                        }
                    }
                });

            }

            @Override
            public void failed(String failureReason) {
                // As in the next-location failure path, clearing the gate lets the retry scheduled
                // below actually start a download.
                downloadingLocationInBackground = false;
                runnables.post(new Runnable() {
                    @Override
                    public void run() {
                        locationLoadingMessage = failureReason + "Failed to download Location data. Retrying...";
                        // we need to retry loading current location itself
                        Timer.schedule(new Timer.Task() {
                            @Override
                            public void run() {
                                loadLocationData();
                            }
                        }, 5);
                    }
                });

            }

            @Override
            public void retrying(int attemptNumber) {
                runnables.post(new Runnable() {
                    @Override
                    public void run() {
                        locationLoadingMessage = "Retrying to download Location data... Attempt " + attemptNumber;
                    }
                });

            }
        }, false);


    }

    /**
     * When navigation reaches TRADE, this prefetches the next location in the background if the
     * provider reports it is not ready to play. No splash progress is shown, and failures are only
     * logged, without a retry.
     */
    @EventHandler
    public void checkIfWeNeedToStartDownloadingNext(NavigationCompletedEvent event) {
        if (event.getState() == Navigation.NavigationState.TRADE) {
            SaveData saveData = API.get(SaveData.class);
            // Uses findNextLocation here, while the startup path uses getNextLocation.
            LocationData nextLocationData = saveData.findNextLocation();
            LocationData currentLocationData = TradeLevelManager.getCurrentLocation();

            // Compares object references, so a different LocationData object with the same name
            // still counts as a different location.
            if (nextLocationData != null &&  nextLocationData != currentLocationData) {
                boolean checkNextAlias = nextLocationData.getName().equalsIgnoreCase("next");
                boolean checkCurrentAlias = currentLocationData.getName().equalsIgnoreCase("next");
                // Locations named "next" in any letter case, whether current or next, never
                // trigger a prefetch.
                if (!checkNextAlias && !checkCurrentAlias) {
                    // maybe we need to load location
                    LocationResources locationResources = API.get(LocationResources.class);
                    LocationModel model = new LocationModel();
                    model.setLocationIdentifier(nextLocationData.getName());
                    boolean isIt = locationResources.locationIsReadyToPlay(model);
                    if (!isIt) {
                        logger.info("Attempting to start background download of next location data");
                        // If a startup download is still in progress, the gate returns at once and
                        // none of these callbacks run.
                        locationResources.startDownloadingLocationData(model, new DownloadCallback() {
                            @Override
                            public void downloadMessageCallback(int current, int total) {

                            }

                            @Override
                            public void onComplete() {
                                logger.info("Finished background download of next location data");
                                locationResources.downloadingLocationInBackground = false;
                            }

                            @Override
                            public void failed(String failureReason) {
                                logger.info("Failed to background download next location data: "+ failureReason);
                                locationResources.downloadingLocationInBackground = false;

                            }

                            @Override
                            public void retrying(int attemptNumber) {
                                logger.info("Retrying to background download next location data... Attempt " + attemptNumber);

                            }
                        }, true);
                    }
                }
            }

        }
    }


    /**
     * Called inside try blocks in loadLocationData, where any exception thrown here is recorded
     * and loading goes on.
     */
    @Override
    public void injectAllResources(LocationModel model) {
        implementation.injectAllResources(model);
    }



    /**
     * The callback passed in receives progress, completion, failure and retry reports from the
     * provider; the global flow relies on onComplete or failed being called to close its funnel
     * step.
     */
    @Override
    public void startLoadingGlobalData(DownloadCallback downloadCallback) {
        implementation.startLoadingGlobalData(downloadCallback);
    }

    /**
     * Allows one location download at a time: while the flag is set, the request is logged and
     * dropped without calling the callback, so the caller gets no completion or failure report.
     */
    @Override
    public void startDownloadingLocationData(LocationModel model, DownloadCallback downloadCallback, boolean skipIfMoreThanOneMB) {
        if (downloadingLocationInBackground) {
            log.info("Already downloading location data in background, skipping");
            return;
        }
        // Set before delegating so that a second request made during this call is also refused.
        downloadingLocationInBackground = true;
        implementation.startDownloadingLocationData(model, downloadCallback, skipIfMoreThanOneMB);
    }

    @Override
    public boolean locationIsInjected(LocationModel location) {
        return implementation.locationIsInjected(location);
    }

    @Override
    public void disposeLocation(LocationModel location) {
        implementation.disposeLocation(location);
    }

    /**
     * Used by the navigation handler to decide whether a background prefetch is needed.
     */
    @Override
    public boolean locationIsReadyToPlay(LocationModel model) {
        return implementation.locationIsReadyToPlay(model);
    }

    /**
     * From here to the end of the class, every folder and file lookup forwards unchanged to the
     * provider chosen at construction, so the loadFromLocal setting decides where all these
     * handles point.
     */
    @Override
    protected FileHandle getBaseLocationFolder() {
        return implementation.getBaseLocationFolder();
    }

    /**
     * Per-location lookups take a LocationModel, whose identifier is set from a location name as
     * in loadLocationData; the global-data handles below take no model.
     */
    @Override
    public FileHandle getLocationFolder(LocationModel model) {
        return implementation.getLocationFolder(model);
    }


    @Override
    protected FileHandle getLocationGlobalDataFolder() {
        return implementation.getLocationGlobalDataFolder();
    }

    @Override
    public FileHandle getShovelForSkinsLevelsHandle() {
        return implementation.getShovelForSkinsLevelsHandle();
    }

    @Override
    public FileHandle getShovelForSkinsLevelUpCostsHandle() {
        return implementation.getShovelForSkinsLevelUpCostsHandle();
    }

    @Override
    public FileHandle getCharactersHandle() {
        return implementation.getCharactersHandle();
    }

    @Override
    public FileHandle getAvatarHandle() {
        return implementation.getAvatarHandle();
    }

    @Override
    public FileHandle getFrameHandle() {
        return implementation.getFrameHandle();
    }

    @Override
    public FileHandle getTitleHandle() {
        return implementation.getTitleHandle();
    }


    @Override
    public FileHandle getSurvivorsHandle() {
        return implementation.getSurvivorsHandle();
    }

    @Override
    public FileHandle getLocationsHandle() {
        return implementation.getLocationsHandle();
    }


    @Override
    public FileHandle getSkuListHandler() {
        return implementation.getSkuListHandler();
    }

    @Override
    public FileHandle getOffersHandler() {
        return implementation.getOffersHandler();
    }

    @Override
    public FileHandle getGunsHandle() {
        return implementation.getGunsHandle();
    }

    @Override
    public FileHandle getMainQuestsHandle() {
        return implementation.getMainQuestsHandle();
    }


    /**
     * Combines the location given by the model with a level file name; the path is worked out
     * entirely by the provider.
     */
    @Override
    public FileHandle getLevelHandle(LocationModel model, String levelFilename) {
        return implementation.getLevelHandle(model, levelFilename);
    }


    /**
     * These protected base-folder getters come in pairs: per-location ones that take a model and
     * global ones that take none, all resolved by the provider.
     */
    @Override
    protected FileHandle getBaseFolderForLocalization(LocationModel model) {
        return implementation.getBaseFolderForLocalization(model);
    }

    @Override
    protected FileHandle getBaseFolderForUI(LocationModel model) {
        return implementation.getBaseFolderForUI(model);
    }

    @Override
    protected FileHandle getBaseFolderForTalos(LocationModel model) {
        return implementation.getBaseFolderForTalos(model);
    }

    @Override
    protected FileHandle getBaseFolderForGlobalTalos() {
        return implementation.getBaseFolderForGlobalTalos();
    }

    @Override
    protected FileHandle getBaseFolderForSoundbanks(LocationModel model) {
        return implementation.getBaseFolderForSoundbanks(model);
    }

    @Override
    protected FileHandle getBaseFolderForGlobalLocalization() {
        return implementation.getBaseFolderForGlobalLocalization();
    }

    @Override
    protected FileHandle getGlobalDataSoundBanksHandle() {
        return implementation.getGlobalDataSoundBanksHandle();
    }

    @Override
    protected FileHandle getGlobalSoundBanksHandle() {
        return implementation.getGlobalSoundBanksHandle();
    }

    @Override
    protected FileHandle getBaseFolderForGlobalUI() {
        return implementation.getBaseFolderForGlobalUI();
    }

    /**
     * Each configuration-file handle below is returned as the provider supplies it, with no
     * caching or checks in this class.
     */
    @Override
    public FileHandle getRushConfigHandle() {
        return implementation.getRushConfigHandle();
    }

    @Override
    public FileHandle getUTARushConfigHandle() {
        return implementation.getUTARushConfigHandle();
    }

    @Override
    public FileHandle getCustomCurrenciesHandle() {
        return implementation.getCustomCurrenciesHandle();
    }

    @Override
    public FileHandle getMilitaryGearSkinsHandle() {
        return implementation.getMilitaryGearSkinsHandle();
    }

    @Override
    public FileHandle getMilitaryGearSkinGroupsHandle() {
        return implementation.getMilitaryGearSkinGroupsHandle();
    }

    @Override
    public FileHandle getFundsDataHandler() {
        return implementation.getFundsDataHandler();
    }

    @Override
    public FileHandle getStreakHandle() {
        return implementation.getStreakHandle();
    }

    @Override
    public FileHandle getTradeBalanceHandle() {
        return implementation.getTradeBalanceHandle();
    }

    @Override
    public FileHandle getSpinnerDataHandle() {
        return implementation.getSpinnerDataHandle();
    }

    @Override
    public FileHandle getTradeGearHandle() {
        return implementation.getTradeGearHandle();
    }

    @Override
    public FileHandle getItemsBlueprintsHandle() {
        return implementation.getItemsBlueprintsHandle();
    }

    @Override
    public FileHandle getRescueEnemiesHandle() {
        return implementation.getRescueEnemiesHandle();
    }

    @Override
    public FileHandle getArenaRewardsHandle() {
        return implementation.getArenaRewardsHandle();
    }

    @Override
    public FileHandle getFamePointsHandle() {
        return implementation.getFamePointsHandle();
    }

    @Override
    public FileHandle getPeacefulGearBalanceHandle() {
        return implementation.getPeacefulGearBalanceHandle();
    }

    @Override
    public FileHandle getGearUpgradeAmountsHandle() {
        return implementation.getGearUpgradeAmountsHandle();
    }

    @Override
    public FileHandle getShovelOfferDataHandle() {
        return implementation.getShovelOfferDataHandle();
    }

    @Override
    public FileHandle getTimedPerksHandle() {
        return implementation.getTimedPerksHandle();
    }

    @Override
    public FileHandle getPermanentPerksHandle() {
        return implementation.getPermanentPerksHandle();
    }
    @Override
    public FileHandle getVipRewardsHandle() {
        return implementation.getVipRewardsHandle();
    }

    @Override
    public FileHandle getShovelRewardAmountsHandle() {
        return implementation.getShovelRewardAmountsHandle();
    }

    @Override
    public FileHandle getZombieHuntHandle() {
        return implementation.getZombieHuntHandle();
    }

    @Override
    public FileHandle getEndlessGraveyardHandle() {
        return implementation.getEndlessGraveyardHandle();
    }

    @Override
    public FileHandle getSubscriptionsHandle() {
        return implementation.getSubscriptionsHandle();
    }

    @Override
    public FileHandle getFightBonusSkillsHandle() {
        return implementation.getFightBonusSkillsHandle();
    }

    @Override
    public FileHandle getArenaShopHandle() {
        return implementation.getArenaShopHandle();
    }

    @Override
    public FileHandle getFightBalanceHandle() {
        return implementation.getFightBalanceHandle();
    }

    @Override
    public FileHandle getPowerConfigHandle() {
        return implementation.getPowerConfigHandle();
    }

    @Override
    public FileHandle getDroneBalanceHandle() {
        return implementation.getDroneBalanceHandle();
    }

    @Override
    public FileHandle getFightBoostsHandle() {
        return implementation.getFightBoostsHandle();
    }

    @Override
    public FileHandle getTacticalConfigHandle() {
        return implementation.getTacticalConfigHandle();
    }

    @Override
    public FileHandle getBooksHandle() {
        return implementation.getBooksHandle();
    }

    @Override
    public FileHandle getBookConfigHandle() {
        return implementation.getBookConfigHandle();
    }

    @Override
    public FileHandle getFarmConfigHandle() {
        return implementation.getFarmConfigHandle();
    }

    @Override
    public FileHandle getHerbsHandle() {
        return implementation.getHerbsHandle();
    }

    @Override
    public FileHandle getTacticalItemsHandle() {
        return implementation.getTacticalItemsHandle();
    }

    @Override
    public FileHandle getDronePartsHandle() {
        return implementation.getDronePartsHandle();
    }

    @Override
    public FileHandle getPetsHandle() {
        return implementation.getPetsHandle();
    }

    @Override
    public FileHandle getPetConfigHandle() {
        return implementation.getPetConfigHandle();
    }

    @Override
    public FileHandle getGuildsHandle() {
        return implementation.getGuildsHandle();
    }

    @Override
    public FileHandle getSpecsHandle() {
        return implementation.getSpecsHandle();
    }

    @Override
    public FileHandle getGlobalBoostsHandle() {
        return implementation.getGlobalBoostsHandle();
    }

    @Override
    public FileHandle getTradeBoostsHandle() {
        return implementation.getTradeBoostsHandle();
    }

    @Override
    public FileHandle getPetRunHandle() {
        return implementation.getPetRunHandle();
    }

    @Override
    public FileHandle getLibraryRunHandle() {
        return implementation.getLibraryRunHandle();
    }
    @Override
    public FileHandle getURSHandle() {
        return implementation.getURSHandle();
    }

    @Override
    public FileHandle getLFQuestsHandle() {
        return implementation.getLFQuestsHandle();
    }
    @Override
    public FileHandle getLFQuestConfigHandle() {
        return implementation.getLFQuestConfigHandle();
    }
    @Override
    public FileHandle getChestsHandle() {
        return implementation.getChestsHandle();
    }


    @Override
    public FileHandle getLfConfigHandle() {
        return implementation.getLfConfigHandle();
    }

    @Override
    public FileHandle getNewConversationsHandle() {
        return implementation.getNewConversationsHandle();
    }

    @Override
    public FileHandle getTimeQuestDataHandle() {
        return implementation.getTimeQuestDataHandle();
    }

    @Override
    public FileHandle getArenaFakeFightsHandle() {
        return implementation.getArenaFakeFightsHandle();
    }

    @Override
    public FileHandle getMiscConfigsHandle() {
        return implementation.getMiscConfigsHandle();
    }

}
