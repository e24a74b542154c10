/*
 * Runs the client side of a server-driven limited-time event. Once both save data and game
 * resources have loaded, it checks that the player has reached the unlock level and then starts an
 * asynchronous chain: fetch the event config, choose which event model applies, download preview
 * or full assets, fetch the player's event save, and start the event. Status text and progress for
 * the splash screen are kept in shared fields along the way. It also schedules the end-of-event
 * timer, throttles progress uploads to the backend, tracks rank, chains the reward dialogs, claims
 * rewards and reloads the next event. It handles debug console commands as well.
 */
package com.dralevia.zombieoutpost.logic.lte.awesome;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.EngineGameAdapter;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.debug.console.RawCommandEvent;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.aq.RewardClaimEvent;
import com.dralevia.engine.events.auth.SaveDataLoaded;
import com.dralevia.engine.events.list.GameStartEvent;
import com.dralevia.engine.events.list.GameTickEvent;
import com.dralevia.engine.events.list.GameUIReadyEvent;
import com.dralevia.engine.events.list.resources.ResourcesFinishLoadingEvent;
import com.dralevia.engine.events.net.UserCheatedEvent;
import com.dralevia.engine.gameauth.GameAuthErrorCodes;
import com.dralevia.engine.gameauth.GameAuthHttpResponseCallback;
import com.dralevia.engine.gameauth.GameAuthStateMachine;
import com.dralevia.engine.gameauth.payloads.GameAuthASMDataRequestResponse;
import com.dralevia.engine.logic.TransactionManager;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.lte.ALimitedTimeEvent;
import com.dralevia.engine.logic.lte.LTEDescriptor;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.screens.Splash;
import com.dralevia.engine.threadutils.ThreadUtils;
import com.dralevia.engine.utils.GdxPromise;
import com.dralevia.engine.utils.NetUtils;
import com.dralevia.engine.utils.NetworkConnectivity;
import com.dralevia.zombieoutpost.TradingOutpostGame;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.ASMLteEvent;
import com.dralevia.zombieoutpost.events.AsmLteDataReceivedEvent;
import com.dralevia.zombieoutpost.events.DialogClosed;
import com.dralevia.zombieoutpost.events.LevelStartedEvent;
import com.dralevia.zombieoutpost.events.LevelUpEvent;
import com.dralevia.zombieoutpost.events.LteExitEvent;
import com.dralevia.zombieoutpost.events.LteStateUpdated;
import com.dralevia.zombieoutpost.events.awesome.ASMPreviewDataLoadedEvent;
import com.dralevia.zombieoutpost.events.awesome.ASMResourcesDataLoadedEvent;
import com.dralevia.zombieoutpost.events.awesome.AsmRewardsCollectEvent;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.leaderboard.BackendUtil;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.Notifications;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.awesome.IASMLteNotificationProvider;
import com.dralevia.zombieoutpost.resources.DownloadCallback;
import com.dralevia.zombieoutpost.resources.asm.ASMLocalResourceProvider;
import com.dralevia.zombieoutpost.resources.asm.ASMResources;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.dialogs.InfoDialog;
import com.dralevia.zombieoutpost.ui.dialogs.lte.awesome.ASMMainDialog;
import com.dralevia.zombieoutpost.ui.pages.lte.awesome.ASMRewardsClaimDialog;
import com.dralevia.zombieoutpost.ui.pages.lte.awesome.ASMUcConvertDialog;

public class ASMLteSystem implements EventListener {

    /**
     * Minimum global level for the event. Below it, startup marks ASM data as loaded without
     * fetching, and isLteActive, getCurrentActiveLTE and getCurrentActiveLTEInstance report
     * nothing. Reaching it exactly in onLevelUpEvent starts a fetch.
     */
    public static final int ASM_EVENT_UNLOCK_LEVEL = 4;
    /**
     * Converts the remote-config hour delays used for notifications into seconds.
     */
    private static final int HOUR_IN_SECONDS = 60 * 60;
    private static final boolean LOAD_ASM_FROM_CACHE = false;
    /**
     * The constructor sets this to ignore unknown fields, so config objects with extra keys still
     * parse into AsmLteModel.
     */
    private final Json json = new Json();
    /**
     * Starts at 999 in the constructor. It is replaced by lteReward.rank when a reward is owed and
     * by the rank in each progress response.
     */
    private int rank;
    /**
     * Set once a config response with status "ok" arrives; isLteActive needs it.
     */
    private boolean dataLoaded;
    private boolean resourcesLoaded;
    private boolean previewResourcesLoaded;
    /**
     * True while a refetch, reset or claim is in flight, so isLteReady returns false. Each place
     * that sets it also fires LteStateUpdated, and setLteStarted clears it.
     */
    private boolean pending;
    private boolean initialized;
    /**
     * When set, the next successful progress response fires the "enter" analytics event on the GDX
     * thread and clears the flag.
     */
    private boolean enterEventScheduled;

    /**
     * Startup init needs both this and saveDataLoaded, and startUpInit latches so that later load
     * events are ignored.
     */
    boolean apiResourcesLoaded;
    boolean saveDataLoaded;
    boolean startUpInit;

    /**
     * Counts config-fetch failures. It only changes the status text once it passes 3, and retries
     * go on regardless.
     */
    private int lteRetryCount;
    /**
     * Checked by the scheduled end task on the GDX thread just before it would call onLteTimerEnd.
     */
    private boolean killTimer;

    /**
     * Copied from ownData "valueStr" (default "0") when a reward is owed; claim parses it as a
     * BigNumber to find the reached stage.
     */
    private String tcString;

    /**
     * Handle of the pending end-of-event task, cancelled before any reschedule in setLteEndTime
     * and resume.
     */
    Timer.Task schedule;

    /**
     * Read by the splash loading provider installed in checkCanInitLTESystem. Progress moves from
     * 0, to 0.2 after config, through download progress, to 1.0 once the user data is in.
     */
    private String lteDataAndResourcesLoadingMessage;
    private float lteDataAndResourcesLoadingProgress;

    /**
     * Only one of these is set at startup: all assets if the save says the player is inside the
     * event, otherwise preview only. If both are true, onDataOnlyComplete takes the preview branch
     * because it is tested first.
     */
    private boolean fetchingBackendDataAndAllAssets;
    private boolean fetchingBackendDataAndLoadPreviewAssets;

    /**
     * Parsed from config "currentLte" and "userLte". currentLte is whichever of the two is in
     * force.
     */
    private AsmLteModel currentServerLte;
    private AsmLteModel userLte;

    private AsmLteModel currentLte;
    /**
     * Raw config response with "config" and "ownData" objects. It is kept so that later steps and
     * retries reread it without refetching.
     */
    private JsonValue lteData;

    /**
     * Refreshed from ownData on each config load and from every progress response.
     */
    private String lteBucket;
    private int lteLeague;
    /**
     * Set when the event-rewards dialog is shown, so that closing it opens the leaderboard-reward
     * dialog once.
     */
    private boolean showLeaderBoardRewardDialog;
    /**
     * True when ownData carries "lteReward", meaning a payout is owed; the claim response clears
     * it.
     */
    private boolean isLteClosed;

    public boolean isLteClosed() {
        return isLteClosed;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getTcString () {
        return tcString;
    }

    public boolean isResourcesLoaded() {
        return resourcesLoaded;
    }

    public void setResourcesLoaded(boolean resourcesLoaded) {
        this.resourcesLoaded = resourcesLoaded;
    }

    public boolean isPreviewResourcesLoaded() {
        return previewResourcesLoaded;
    }

    public void setPreviewResourcesLoaded(boolean previewResourcesLoaded) {
        this.previewResourcesLoaded = previewResourcesLoaded;
    }

    public boolean isPending() {
        return pending;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public boolean isEnterEventScheduled() {
        return enterEventScheduled;
    }

    public void setEnterEventScheduled(boolean enterEventScheduled) {
        this.enterEventScheduled = enterEventScheduled;
    }

    public ASMLteSystem() {
        json.setIgnoreUnknownFields(true);
        rank = 999;
        dataLoaded = false;
        resourcesLoaded = false;
        previewResourcesLoaded = false;
        pending = false;
        initialized = false;
        enterEventScheduled = false;
        apiResourcesLoaded = false;
        saveDataLoaded = false;
        startUpInit = false;
        lteRetryCount = 0;
        killTimer = false;
        showLeaderBoardRewardDialog = false;
        // tcMarkedForSending is declared further down but is initialized here with the other
        // state.
        tcMarkedForSending = false;

        API.<EventModule>get(EventModule.class).registerEventListener(this);
    }

    @EventHandler
    public void onSaveDataLoaded(SaveDataLoaded event) {
        // startUpInit is set when init first proceeds, so repeated load events cannot start a
        // second fetch chain.
        if(startUpInit) return;
        saveDataLoaded = true;
        checkCanInitLTESystem();
    }
    @EventHandler
    public void onResourcesLoaded(ResourcesFinishLoadingEvent event) {
        if(startUpInit) return;
        apiResourcesLoaded = true;
        checkCanInitLTESystem();
    }

    @EventHandler
    public void onCheatedEvent (UserCheatedEvent event) {
        // Only time cheats count. Exiting with a wipe happens only if the event is active, its
        // data exists and the save says the player is inside.
        if(event.getCheatType() == NetworkConnectivity.CheatType.TIME) {
            PlayerData data = API.<SaveData>get(SaveData.class).get();
            boolean isInsideAsm = data.isInsideASM();
            if(isLteActive() && ASMLocationLte.get().getLteData() != null && isInsideAsm) {
                exitLte(true);
            }
        }
    }

    /**
     * Proceeds only once both startup flags are set, and latches startUpInit first. Below the
     * unlock level it reports ASM data as loaded and leaves initialized false without any network
     * call.
     */
    private void checkCanInitLTESystem () {
        if(apiResourcesLoaded && saveDataLoaded) {
            startUpInit = true;
            SaveData data = API.get(SaveData.class);
            int globalLevel = data.get().globalLevel;
            if(globalLevel < ASM_EVENT_UNLOCK_LEVEL) {
                initialized = false;
                ((TradingOutpostGame)Gdx.app.getApplicationListener()).requiredASMDataLoaded(true);
                return;
            }
            Splash splash = ((TradingOutpostGame)Gdx.app.getApplicationListener()).getSplash();

            if(splash != null) {
                // Replaces the splash's existing "ASM" provider with one that keeps its weight but
                // reads progress and text from this object's fields, so the async chain below
                // drives the splash bar. An "ASM" provider must already be registered.
                Splash.LoadingProvider loadingProvider = (Splash.LoadingProvider) splash.getProgressProvider().getLoadingProviders().get("ASM");
                float asmWeight = loadingProvider.getWeight();
                splash.getProgressProvider().addLoadingProvider("ASM", new Splash.LoadingProvider() {
                    @Override
                    public float getWeight() {
                        return asmWeight;
                    }

                    @Override
                    public float getProgress() {
                        return lteDataAndResourcesLoadingProgress;
                    }

                    @Override
                    public String getLoadingMessage() {
                        return lteDataAndResourcesLoadingMessage;
                    }
                });
            }


            // Full assets are only wanted when an event instance exists and the save says the
            // player is currently inside it, since they are needed to resume play there.
            boolean needsEntireMap = false;

            ALimitedTimeEvent currentActiveLTEInstance = getCurrentActiveLTEInstance();
            if(currentActiveLTEInstance != null) {
                needsEntireMap = data.get().isInsideASM();
            }

            // we need the whole lte enchilada
            if(needsEntireMap) {
                fetchingBackendDataAndAllAssets = true;
            } else {
                // we will request and only load the icons, then load up later on
                fetchingBackendDataAndLoadPreviewAssets = true;
            }

            if(splash != null) {
                lteDataAndResourcesLoadingProgress = 0f;
                lteDataAndResourcesLoadingMessage = "Fetching Event Data...";
            }

            // Starts the async chain: getLTEDataOnly, then onDataOnlyComplete, then download, then
            // loadAsmUserData, then initialize.
            getLTEDataOnly();
        }
    }

    /**
     * Chooses the model and starts asset download. If a reward is owed, the user's model wins even
     * when its name differs from the server's. Otherwise the server model is used, because
     * currentLte starts as the server model and the name-mismatch branch only reasserts it. For
     * example, with user "A", server "B" and no reward, "B" is used; with a reward owed, "A" is
     * used.
     */
    private void onDataOnlyComplete() {

        JsonValue config = this.lteData.get("config");

        this.currentServerLte = json.readValue(AsmLteModel.class, config.get("currentLte"));
        this.userLte = json.readValue(AsmLteModel.class,  config.get("userLte"));

        this.currentLte = this.currentServerLte;

        JsonValue ownData = this.lteData.get("ownData");
        // Empty bucket and league 0 are the fallbacks when ownData lacks them.
        lteBucket = ownData.getString("lteBucket", "");
        lteLeague = ownData.getInt("lteLeague", 0);

        boolean userOwesLtePayout = false;
        if(ownData.hasChild("lteReward")) {
            userOwesLtePayout = true;
            this.currentLte = userLte;
        }

        if(!userLte.name.equalsIgnoreCase(currentServerLte.getName()) && !userOwesLtePayout) {
            // user lte does not match the server one, fall back to the server lte
            this.currentLte = this.currentServerLte;
        }

        // if the lte is expired (on cooldown)
        if(!userOwesLtePayout && (this.currentLte.lteEndTime <= (System.currentTimeMillis())+1000)) {
            // With no payout owed, an event ending within one second is treated as over. The
            // method marks pending, tells listeners, and asks the backend again after 5 seconds
            // instead of downloading assets. For example, lteEndTime = now + 500 ms takes this
            // branch.
            pending = true;
            API.<EventModule>get(EventModule.class).quickFire(LteStateUpdated.class);
            // call backend again to make sure that the lte has updated and then resolve it all
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    getLTEDataOnly();
                }
            }, 5);
            return;
        }

        if(fetchingBackendDataAndLoadPreviewAssets) {
            ASMResources.Instance().loadPreviewData(currentLte, new DownloadCallback() {

                // Latches per callback so that only the first failure schedules a retry. The retry
                // reruns this method with the stored lteData and a fresh callback.
                private boolean failedFlag = false;

                @Override
                public void downloadMessageCallback(float progress, String message) {
                    lteDataAndResourcesLoadingProgress = progress;
                    lteDataAndResourcesLoadingMessage = "Downloading ASM data... " + message;
                }

                @Override
                public void onComplete() {
                    // Injection and the user-data fetch are posted to the GDX thread;
                    // loadAsmUserData checks that it runs there.
                    lteDataAndResourcesLoadingMessage = "Finished download of ASM data. Injecting...";
                    // anything loaded this way must be run on GDX Thread
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            ASMResources.Instance().injectPreviewData(currentLte);
                            loadAsmUserData(true);
                        }
                    });
                }

                @Override
                public void onProgress(float progress) {

                }

                @Override
                public void failed(final String failureReason) {
                    if(failedFlag) {
                        return;
                    }
                    failedFlag = true;
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // The failure reason is prefixed directly onto the message. After 5
                            // seconds the choice and download are redone from the cached lteData.
                            lteDataAndResourcesLoadingMessage = failureReason+"Failed to download ASM data. Retrying...";
                            Timer.schedule(new Timer.Task() {
                                @Override
                                public void run() {
                                    onDataOnlyComplete();
                                }
                            }, 5f);
                        }
                    });

                }

                @Override
                public void retrying(int retry) {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            lteDataAndResourcesLoadingMessage = "Retrying download of ASM data... ("+retry+"). Make sure you have internet";
                        }
                    });

                }
            });
        } else if(fetchingBackendDataAndAllAssets) {
            // Same callback flow as the preview branch, but completion injects every asset and
            // continues with isPreview false.
            ASMResources.Instance().checkAndDownloadAllBackground(currentLte, true, new DownloadCallback() {

                private boolean failedFlag = false;

                @Override
                public void downloadMessageCallback(float progress, String message) {
                    lteDataAndResourcesLoadingProgress = progress;
                    lteDataAndResourcesLoadingMessage = "Downloading ASM data... " + message;
                }

                @Override
                public void onComplete() {

                    lteDataAndResourcesLoadingMessage = "Finished download of ASM data. Injecting...";

                    // anything loaded this way must be run on GDX Thread
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {

                            lteDataAndResourcesLoadingMessage = "Injected asm data";

                            // After the full injection, loadAsmUserData(false) leads to
                            // initializeSystemForFull, which also refreshes notifications.
                            ASMResources.Instance().injectAllData(currentLte, true);
                            loadAsmUserData(false);
                        }
                    });

                }

                @Override
                public void onProgress(float progress) {

                }

                @Override
                public void failed(final String failureReason) {
                    if(failedFlag) {
                        return;
                    }
                    failedFlag = true;
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            lteDataAndResourcesLoadingMessage = failureReason+"Failed to download ASM data. Retrying...";
                            Timer.schedule(new Timer.Task() {
                                @Override
                                public void run() {
                                    onDataOnlyComplete();
                                }
                            }, 5f);
                        }
                    });

                }

                @Override
                public void retrying(int retry) {

                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            lteDataAndResourcesLoadingMessage = "Retrying download of ASM data... ("+retry+"). Make sure you have internet";
                        }
                    });

                }
            });
        }

    }

    /**
     * Fetches the player's event save. The auth state machine supplies a URL, which is then
     * downloaded with retries. The parsed data ends in the save, and the preview or full
     * initializer runs.
     */
    private void loadAsmUserData(boolean isPreview) {
        // Must run on the GDX thread; both download callbacks post here.
        ThreadUtils.gdxThreadSafetyCheck();
        lteDataAndResourcesLoadingMessage = "Loading Event user data";
        // first, let's get the save data
        GameAuthStateMachine gameAuthStateMachine = ((EngineGameAdapter) Gdx.app.getApplicationListener()).getGameAuthStateMachine();
        // onResponse gives the URL; onFail decides whether a local copy may be used; onRetry only
        // updates the status text.
        gameAuthStateMachine.getASMDataSave(new GameAuthHttpResponseCallback<GameAuthASMDataRequestResponse>() {
            @Override
            public void onResponse(GameAuthASMDataRequestResponse payload) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        Net.HttpRequest request = new Net.HttpRequest();
                        request.setUrl(payload.getUrlForASMData());
                        request.setMethod("GET");

                        // On status 200 the data is stored and the system initialized on the GDX
                        // thread. Any other status or an error only updates the status text, so
                        // initialization does not happen on that path.
                        NetUtils.sendHttpRequestWithRetry(request, 1000, 500L).then(new GdxPromise.OnSuccess<NetUtils.PromiseHttpResponse>() {
                            @Override
                            public void onSuccess(NetUtils.PromiseHttpResponse result) {

                                String data = result.getResultAsString();
                                int statusCode = result.getStatusCode();

                                if(statusCode == 200) {
                                    Gdx.app.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadAsmDataAndFinalize(data);
                                            lteDataAndResourcesLoadingProgress = 1.0f;
                                            if(isPreview) {
                                                initializeSystemForPreview();
                                            } else {
                                                initializeSystemForFull();
                                            }

                                        }
                                    });
                                } else {
                                    lteDataAndResourcesLoadingMessage = "Failure to download lte save data "+statusCode + " " + data;
                                }

                            }
                        }).error(new GdxPromise.OnError() {
                            @Override
                            public void onError(Throwable error) {
                                error.printStackTrace();
                                lteDataAndResourcesLoadingMessage = "Failure to download lte save data";
                            }
                        });

                    }
                });
            }

            @Override
            public void onFail(GameAuthASMDataRequestResponse response, GameAuthErrorCodes errorCode, int statusCode) {

                // No cloud save exists for this player, so a local copy is loaded if present and
                // initialization runs either way, starting the event with whatever data is
                // available.
                if(errorCode == GameAuthErrorCodes.NO_ASM_DATA_SAVE_DATA) {

                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            ASaveData saveData = API.get(ASaveData.class);
                            String name = saveData.getUniversalAccount().getCurrentGameAccount();
                            FileHandle asmDataLocalFile = gameAuthStateMachine.getASMDataLocalFile(name);
                            if(asmDataLocalFile.exists()) {
                                loadAsmDataAndFinalize(asmDataLocalFile.readString());
                            }

                            // Progress reaches 1.0 here even without a local file, so the splash
                            // can complete.
                            lteDataAndResourcesLoadingProgress = 1.0f;
                            lteDataAndResourcesLoadingMessage = "Injected preview data";
                            if(isPreview) {
                                initializeSystemForPreview();
                            } else {
                                initializeSystemForFull();
                            }
                        }
                    });

                } else {

                    // For other errors, the failure is shown. Initialization runs only from the local
                    // file, so the event is not started empty while the cloud save is unknown.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            ASaveData saveData = API.get(ASaveData.class);
                            String name = saveData.getUniversalAccount().getCurrentGameAccount();
                            FileHandle asmDataLocalFile = gameAuthStateMachine.getASMDataLocalFile(name);
                            // The error's friendly text and HTTP status go into the splash message
                            // whether or not the local file exists.
                            lteDataAndResourcesLoadingMessage = "Failure to load asm save data "+errorCode.getFriendlyString() + " " + statusCode;
                            if(asmDataLocalFile.exists()) {
                                loadAsmDataAndFinalize(asmDataLocalFile.readString());

                                lteDataAndResourcesLoadingProgress = 1.0f;
                                if(isPreview) {
                                    initializeSystemForPreview();
                                } else {
                                    initializeSystemForFull();
                                }
                            }
                        }
                    });

                }
            }

            @Override
            public void onRetry(int request) {
                lteDataAndResourcesLoadingMessage = "Failure to load asm save data, retrying ("+request+")";
            }
        });
    }

    /**
     * Parses the save text into ASMLteData, ignoring unknown fields, and stores it in the player
     * save. A null parse result is reported and still stored. A thrown exception is reported and
     * leaves the save unchanged.
     */
    private void loadAsmDataAndFinalize(String data) {
        ThreadUtils.gdxThreadSafetyCheck();
        try{
            Json json = new Json();
            json.setIgnoreUnknownFields(true);
            ASMLteData asmLteData = json.fromJson(ASMLteData.class, data);

            if(asmLteData == null) {
                // wow something really bad happened
                PlatformUtils platformUtils = API.get(PlatformUtils.class);
                platformUtils.Firebase().recordNonFatal(new Exception("ASM data is null "+data));
            }

            API.<SaveData>get(SaveData.class).get().setAsmLTEData(asmLteData);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                PlatformUtils platformUtils = API.get(PlatformUtils.class);
                // Reporting is wrapped separately so that a failure to report cannot escape.
                platformUtils.Firebase().recordNonFatal(new Exception("failure to load asm data"));

            } catch (Exception e2) {
                // ignored, reporting is best effort
            }
        }

    }

    /**
     * Rewards and state are processed before setLteStarted, so rank, tcString and isLteClosed are
     * set before the started events fire.
     */
    private void initializeSystemForPreview() {

        processRewardsOrCurrentState();

        setLteStarted(currentLte, true);
    }

    /**
     * Same as the preview path, but with full assets, plus a refresh of the event notification
     * providers.
     */
    private void initializeSystemForFull() {
        processRewardsOrCurrentState();

        setLteStarted(currentLte, false);

        updateLteNotifications();
    }

    /**
     * A present "lteReward" means the event is over and owes a payout, so the rank and value are
     * recorded and the event is marked closed. Otherwise the event is open and the end timer is
     * started from currentLte.
     */
    private void processRewardsOrCurrentState() {
        JsonValue ownData = this.lteData.get("ownData");
        if(ownData.hasChild("lteReward")) {
            JsonValue lteRewardData = ownData.get("lteReward");
            this.rank = lteRewardData.getInt("rank");

            // valueStr is read from ownData itself, not from the lteReward child.
            this.tcString = ownData.getString("valueStr", "0");

            this.isLteClosed = true;
        } else {
            // lte is open do nothing start timer
            startTimer(currentLte.lteEndTime);
        }
    }

    /**
     * If a payout was owed by the time the UI is ready, the end-of-event notice is shown.
     */
    @EventHandler
    public void onUiReady (GameUIReadyEvent event) {
        if(isLteClosed) {
            InfoDialog.show(I18NKeys.LTE_END_TITLE.getKey(), I18NKeys.LTE_END_DESCRIPTION.getKey(), I18NKeys.OKAY.getKey());
        }
    }

    /**
     * Requests the event config. Status "ok" stores it and runs onDataOnlyComplete. Any other
     * status, failure, cancellation or exception from onDataOnlyComplete leads to retry, which
     * refetches after 3 seconds with no upper limit.
     */
    private void getLTEDataOnly() {
        BackendUtil.getLteData(new NetworkConnectivity.IServerCallback<JsonValue>() {
            private void retry(String error) {
                lteRetryCount++;
                lteDataAndResourcesLoadingMessage = "Retrying load ASM data in 3 seconds";
                if(error != null) {
                    lteDataAndResourcesLoadingMessage = lteDataAndResourcesLoadingMessage + "\n Error: " + error;
                }
                // After more than 3 failures the text becomes a connection warning. When an error
                // string is present, it is overwritten again with the retry-plus-error text, so
                // the warning only shows for null errors.
                if(lteRetryCount > 3) {
                    lteDataAndResourcesLoadingMessage = "Retry count "+lteRetryCount+". Make sure you have internet connection!";
                    if(error != null) {
                        lteDataAndResourcesLoadingMessage = "Retrying load ASM data in 3 seconds";
                        lteDataAndResourcesLoadingMessage = lteDataAndResourcesLoadingMessage + "\n Error: " + error;
                    }
                }
                // retries indefinitely
                Timer.schedule(new Timer.Task() {
                    // Runs on the libGDX Timer 3 seconds later and starts a full refetch.
                    @Override
                    public void run() {
                        ASMLteSystem.this.lteDataAndResourcesLoadingMessage = "Retrying ASM data load...";
                        getLTEDataOnly();
                    }
                }, 3);
            }

            @Override
            public void handle(JsonValue data, int statusCode) {

                if(data.getString("status", "").equals("ok")) {
                    dataLoaded = true;

                    // Stored before onDataOnlyComplete, which reads it, and kept for later reward
                    // processing and setLteStarted.
                    lteData = data;

                    lteDataAndResourcesLoadingProgress = 0.2f;
                    lteDataAndResourcesLoadingMessage = "Loaded data";
                    try {
                        ASMLteSystem.this.onDataOnlyComplete();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // we're probably badly screwed
                        final Exception finalE = e;
                        // The exception is reported on the GDX thread; the refetch is scheduled
                        // anyway.
                        Gdx.app.postRunnable(() -> API.<PlatformUtils>get(PlatformUtils.class).Firebase().recordNonFatal(finalE));
                        retry(e.getMessage());
                    }
                } else {
                    // A missing status reads as "No status", and the HTTP code is appended.
                    retry(data.getString("status", "No status")+" Status code: "+statusCode);
                }

            }

            @Override
            public void failed(Throwable t) {
                t.printStackTrace();
                retry(t.getMessage());
            }

            @Override
            public void cancelled() {
                retry("Cancelled");
            }
        });
    }
    
    @EventHandler
    public void onLevelUpEvent (LevelUpEvent event) {
        PlayerData data = API.<SaveData>get(SaveData.class).get();
        // EVENT UNLOCK LEVEL
        if(data.globalLevel == ASM_EVENT_UNLOCK_LEVEL) {
            // Fires only when the level equals the unlock level exactly. It fetches in preview
            // mode, since onDataOnlyComplete branches on these flags.
            fetchingBackendDataAndLoadPreviewAssets = true;
            getLTEDataOnly();
        }
    }

    /**
     * Outside the main game, this marks progress for upload. updateProgress ignores the value
     * passed and only sets the flag that onGameTickEvent consumes.
     */
    @EventHandler
    public void onLevelStartedEvent (LevelStartedEvent event) {
        GameLogic gameLogic = API.get(GameLogic.class);
        if(!gameLogic.isInMainGame()) {
            ASMLteSystem asmLteSystem = API.get(ASMLteSystem.class);

            BigNumber totalSC = ASMLocationLte.get().getLteData().getState().getTotalSC();

            asmLteSystem.updateProgress(totalSC);
        }
    }

    /**
     * Kept for callers that assume preview assets.
     */
    @Deprecated
    private void setLteStarted(AsmLteModel lteInfo) {
        setLteStarted(lteInfo, true);
    }

    /**
     * Marks the event started and announces the loaded data. It also applies a server-requested
     * data reset and schedules notifications from the time remaining.
     */
    public void setLteStarted(AsmLteModel lteInfo, boolean isPreviewAssets) {
        // Clearing pending here is what lets isLteReady succeed once a fetch chain completes.
        pending = false;
        ASMLocationLte.get().setStarted(lteInfo, isPreviewAssets);

        AsmLteDataReceivedEvent.fire(lteData);

        // The full path fires both events, so the HIGH-priority handlers in this class set both
        // previewResourcesLoaded and resourcesLoaded.
        if(isPreviewAssets) {
            API.<EventModule>get(EventModule.class).quickFire(ASMPreviewDataLoadedEvent.class);
        } else {
            // full data is loaded, so fire both
            API.<EventModule>get(EventModule.class).quickFire(ASMPreviewDataLoadedEvent.class);
            API.<EventModule>get(EventModule.class).quickFire(ASMResourcesDataLoadedEvent.class);
        }

        // setStarted runs again with the reset flag cleared, and a third time with it set only
        // when ownData asks for a reset.
        lteInfo.resetLteData = false;
        // another cycle, they don't carry over to the main lte
        ASMLocationLte.get().setStarted(lteInfo, isPreviewAssets);

        JsonValue ownData = lteData.get("ownData");
        // A reset needs ownData present with resetLteData true; an absent key counts as false.
        boolean shouldResetLteData = ownData != null && ownData.has("resetLteData") && ownData.getBoolean("resetLteData", false);


        if(shouldResetLteData) {
            // forcedCleanLteData exits and cleans the event and tells the backend to reset before
            // the model is restarted with the flag set.
            forcedCleanLteData();

            lteInfo.resetLteData = true;
            // another cycle, they don't carry over to the main lte
            ASMLocationLte.get().setStarted(lteInfo, isPreviewAssets);
        }

        // Reports the required ASM data as loaded, the same call made for players below the unlock
        // level.
        initialized = true;
        ((TradingOutpostGame)Gdx.app.getApplicationListener()).requiredASMDataLoaded(true);


        int secondsUntilEnd = getSecondsUntilEnd();

        // only if user even has any progress
        if(ASMLocationLte.get().getCurrentStage() > 0) {
            // Reward and rush notifications only make sense with progress. The claim notice needs
            // more than 300 seconds left. The rush notices fire a remote-config number of hours
            // before the end: 20 h left with a 6 h delay gives 72000 > 21600, so it fires in 50400
            // s.
            if(secondsUntilEnd > 300) {
                API.<PlatformUtils>get(PlatformUtils.class).NotificationHandler()
                        .updateNotification(Notifications.ASM_CLAIM_REWARDS, secondsUntilEnd);
            }
            int secondDelayOne = API.<PlatformUtils>get(PlatformUtils.class).Firebase().getRCInt("asm_rush_to_get_top_one_notif_delay_hours") * HOUR_IN_SECONDS;
            if(secondsUntilEnd > secondDelayOne) {
                API.<PlatformUtils>get(PlatformUtils.class).NotificationHandler()
                        .updateNotification(Notifications.LTE_RUSH_TO_GET_TOP_ONE, secondsUntilEnd - secondDelayOne);
            }
            int secondDelayTwo = API.<PlatformUtils>get(PlatformUtils.class).Firebase().getRCInt("asm_final_rush_notif_delay_hours") * HOUR_IN_SECONDS;
            if(secondsUntilEnd > secondDelayTwo) {
                API.<PlatformUtils>get(PlatformUtils.class).NotificationHandler()
                        .updateNotification(Notifications.LTE_FINAL_RUSH, secondsUntilEnd - secondDelayTwo);
            }
        }
        // The last-day offers notice is scheduled whether or not the player has progress.
        int secondDelayLastDay = API.<PlatformUtils>get(PlatformUtils.class).Firebase().getRCInt("asm_last_day_offers_notif_delay_hours") * HOUR_IN_SECONDS;
        if(secondsUntilEnd > secondDelayLastDay) {
            API.<PlatformUtils>get(PlatformUtils.class).NotificationHandler()
                    .updateNotification(Notifications.LTE_LAST_DAY_OFFERS, secondsUntilEnd - secondDelayLastDay);
        }
    }

    /**
     * Refreshes only the providers that implement the ASM event provider interface, leaving other
     * notifications untouched.
     */
    public void updateLteNotifications() {
        NotificationsManager notificationsManager = API.get(NotificationsManager.class);
        for(ObjectMap.Entry<?, INotificationProvider> entry : notificationsManager.getNotificationProviderMap()) {
            INotificationProvider provider = entry.value;
            if(provider instanceof IASMLteNotificationProvider) {
                NotificationsManager.updateNotificationState(provider);
            }
        }
    }

    /**
     * HIGH priority runs this before normal-priority handlers. If a payout is owed while the save
     * still says the player is inside, it leaves without wiping. Otherwise it only runs the
     * after-cleanup with activity-time updates disabled.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onGameStartEvent(GameStartEvent event) {
        if(isLteClosed) {
            boolean isInsideAsm = API.<SaveData>get(SaveData.class).get().isInsideASM();
            ASMLocationLte instance = ASMLocationLte.get();

            if(ASMLocationLte.get().getLteData() != null && isInsideAsm) {
                if(instance != null)
                    instance.cleanupBeforeItsMurdered();
                // exitLte(false) clears the inside flags but keeps the data and UI, and is
                // bracketed by the instance's before and after cleanup calls.
                exitLte(false);
                if(instance != null)
                    instance.cleanupAfterItsMurdered(false);
            } else {
                if(instance != null) {
                    API.<SaveData>get(SaveData.class).setCanUpdateLastLevelActivityTime(false);
                    instance.cleanupAfterItsMurdered(false);
                }
            }
        }
    }

    /**
     * Raised by setLteStarted on both paths; isLteReady depends on this flag.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onPreviewResourcesLoaded (ASMPreviewDataLoadedEvent event) {
        previewResourcesLoaded = true;
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onAllResourcesLoaded (ASMResourcesDataLoadedEvent event) {
        resourcesLoaded = true;
    }

    /**
     * Schedules the end of the event. An end already reached sets killTimer and ends the event
     * now. Otherwise it clears killTimer and schedules a Timer task that posts onLteTimerEnd to
     * the GDX thread. For example, endTime = now + 90500 ms gives a 90-second delay.
     */
    private void startTimer(long endTime) {
        int secondsEnd = (int) (endTime - System.currentTimeMillis()) / 1000;

        if(secondsEnd <= 0) {
            killTimer = true;
            onLteTimerEnd();
            return;
        }
        killTimer = false;
        schedule = Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                Gdx.app.postRunnable(() -> {
                    // killTimer is checked on the GDX thread at fire time.
                    if(killTimer) {
                        return;
                    }
                    onLteTimerEnd();
                });
            }
        }, secondsEnd);
    }

    /**
     * Handles the event running out. It cleans up the instance, leaves the event with a notice if
     * the player is inside, or otherwise hides an open main dialog. It then switches to
     * preview-only mode, marks pending and refetches the config.
     */
    private void onLteTimerEnd() {
        // lte expired
        ASMLocationLte asmLocationLte = ASMLocationLte.get();
        if(asmLocationLte != null) {
            asmLocationLte.cleanupBeforeItsMurdered();
        }

        GameLogic gameLogic = API.get(GameLogic.class);
        if(!gameLogic.isInMainGame()) {
            exitLte(true);
            InfoDialog.show(I18NKeys.LTE_END_TITLE.getKey(), I18NKeys.LTE_END_DESCRIPTION.getKey(), I18NKeys.OKAY.getKey());
        } else {
            ASMMainDialog asmMainDialog = GameUI.getDialog(ASMMainDialog.class);
            if(asmMainDialog.isShown()) {
                asmMainDialog.hide();
            }
        }

        // Setting pending before the refetch keeps isLteReady false until setLteStarted runs for
        // the new data.
        pending = true;
        API.<EventModule>get(EventModule.class).quickFire(LteStateUpdated.class);
        fetchingBackendDataAndLoadPreviewAssets = true;
        fetchingBackendDataAndAllAssets = false;
        resourcesLoaded = false;
        // call backend again to make sure that the lte has updated

        if(asmLocationLte != null) {
            // After-cleanup runs once the state flags are reset, just before the refetch starts.
            asmLocationLte.cleanupAfterItsMurdered(false);
        }
        getLTEDataOnly();
    }

    /**
     * Dereferences the instance's event data, so that data must be loaded. wipeData also finishes
     * the event, closes all dialogs, popups and pages, fires LteExitEvent, and moves the game back
     * to the current main level.
     */
    private void exitLte(boolean wipeData) {
        ASMLteData lteData = ASMLocationLte.get().getLteData();
        // make sure to update system that you are outside
        API.<SaveData>get(SaveData.class).get().setInsideASM(false);
        // Both the player save and the event data are marked as outside, and level activity-time
        // updates are turned off.
        lteData.setInside(false);
        API.<SaveData>get(SaveData.class).setCanUpdateLastLevelActivityTime(false);

        if(wipeData) {
            ASMLocationLte.get().finish();

            GameUI.get().hideDialogs();
            GameUI.get().hidePopups();
            GameUI.get().closePage();
            GameUI.get().getMainLayout().showMain();

            API.<EventModule>get(EventModule.class).quickFire(LteExitEvent.class);

            API.<GameLogic>get(GameLogic.class).cleanUpLevel();
            API.<GameLogic>get(GameLogic.class).moveToCurrentLevel();
        }
    }

    /**
     * Cleans up and exits the local event. The backend is then asked to reset the event data; its
     * result is only logged, and a cancellation does nothing.
     */
    private void forcedCleanLteData() {
        ASMLocationLte asmLocationLte = ASMLocationLte.get();
        if(asmLocationLte != null) {
            asmLocationLte.cleanupBeforeItsMurdered();
        }

        GameLogic gameLogic = API.get(GameLogic.class);
        boolean isMainGame = gameLogic.isInMainGame();
        if (!isMainGame) {
            exitLte(true);
        }

        if(asmLocationLte != null) {
            asmLocationLte.cleanupAfterItsMurdered(true);
        }

        BackendUtil.lteDataReset(new NetworkConnectivity.IServerCallback<JsonValue>() {
            @Override
            public void handle(JsonValue data, int statusCode) {
                if (data.getString("status").equals("ok")) {
                    System.out.println("Lte data reset");
                }
            }

            @Override
            public void failed(Throwable t) {
                System.out.println("Lte data reset failed");
            }

            @Override
            public void cancelled() {

            }
        });
    }

    /**
     * Picks the first reward dialog. With the remote flag on and UC purchases recorded, the
     * conversion dialog opens first and closing it calls this method again. Progress beyond stage
     * 0 shows event rewards and queues the leaderboard dialog; otherwise the leaderboard reward
     * for the current rank is shown directly.
     */
    private void showRewardDialog() {
        SaveData saveData = API.get(SaveData.class);
        PlayerData playerData = saveData.get();

        PlatformUtils platformUtils = API.get(PlatformUtils.class);
        if(platformUtils.Firebase().getRCBoolean("feature_asm_uc_convert") && playerData.getLastASMPurchasedUC() > 0) {
            GameUI.showDialog(ASMUcConvertDialog.class);
            return;
        } else if (playerData.getLastLteStage() > 0) {
            ASMRewardsClaimDialog asmRewardsClaimDialog = GameUI.getDialog(ASMRewardsClaimDialog.class);
            asmRewardsClaimDialog.setEventRewards();
            showLeaderBoardRewardDialog = true;
        } else {
            GameUI.getDialog(ASMRewardsClaimDialog.class).setLeaderboardRewardFromPlace(rank);
        }

        GameUI.showDialog(ASMRewardsClaimDialog.class);
    }

    /**
     * Chains the reward dialogs on close: conversion dialog, then the reward choice, then at most
     * one leaderboard dialog, because the flag is cleared before it is shown.
     */
    @EventHandler
    public void onDialogClosed (DialogClosed event) {
        if(event.getAClass() == ASMUcConvertDialog.class) {
            showRewardDialog();
        } else if(event.getAClass() == ASMRewardsClaimDialog.class) {
            if(showLeaderBoardRewardDialog) {
                showLeaderBoardRewardDialog = false;
                // show leaderboard dialog
                GameUI.getDialog(ASMRewardsClaimDialog.class).setLeaderboardRewardFromPlace(rank);

                GameUI.showDialog(ASMRewardsClaimDialog.class);
            }
        }
    }

    /**
     * Set by updateProgress and cleared only when an upload actually starts, so a request made
     * during the interval is kept for a later tick.
     */
    private boolean tcMarkedForSending;
    public void updateProgress (BigNumber progressToSend) {
        tcMarkedForSending = true;
    }

    private long lastTCSendTime;
    /**
     * Minimum gap between progress uploads, in milliseconds.
     */
    private static final int updateInterval = 15_000;
    /**
     * Runs every tick but uploads only when requested, outside the main game, and at least 15 s
     * after the last send. For example, a last send at 100000 and a tick at 112000 gives 12000 <
     * 15000, so it waits.
     */
    @EventHandler
    public void onGameTickEvent (GameTickEvent event) {
        if(!tcMarkedForSending) return;

        if(API.<GameLogic>get(GameLogic.class).isInMainGame()){
            return;
        }

        final long now = System.currentTimeMillis();
        if(now - lastTCSendTime >= updateInterval) {
            tcMarkedForSending = false;
            sendTCUpdate();
        }

    }

    private void sendTCUpdate() {
        // The send time is recorded even when no event instance exists, so the throttle applies
        // either way.
        lastTCSendTime = System.currentTimeMillis();

        ALimitedTimeEvent currentLTEInstance = getCurrentActiveLTEInstance();
        if(currentLTEInstance == null) {
            return;
        }
        BigNumber totalSC = ((ASMLteData)currentLTEInstance.getLteData()).getState().getTotalSC();

        // Total SC is copied into a pooled BigNumber to derive a display string, mantissa,
        // exponent and comparable float. The copy is freed before the request is built.
        BigNumber bn = BigNumber.pool();
        bn.set(totalSC);

        String toSend = bn.getFriendlyString().toString();

        double mantissa = bn.getMantissa();
        long exponent = bn.getExponent();

        float floatValue = bn.getComparableFloatValue();

        bn.free();


        // Progress is keyed by the current model's hash. The response updates bucket and league,
        // fires deferred events and may force a reset.
        BackendUtil.updateLteProgress(currentLte.getHash(), floatValue, mantissa, exponent, toSend, new NetworkConnectivity.IServerCallback<JsonValue>() {
            @Override
            public void handle(JsonValue data, int statusCode) {
                // update rank, bucket and league from the response
                int rank = data.getInt("rank");
                lteBucket = data.getString("lteBucket", "");
                lteLeague = data.getInt("lteLeague", 0);
                if(enterEventScheduled) {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            LTEDescriptor descriptor = ASMLocationLte.get().getDescriptor();
                            ASMLteEvent.quickFire(descriptor.getName(), "enter");
                            enterEventScheduled = false;
                        }
                    });
                }

                if(rank != ASMLteSystem.this.rank) {
                    // The previous rank is captured before the field is overwritten at the end, so
                    // the change event gets both values.
                    int prevRank = ASMLteSystem.this.rank;
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            ASMRankChangedEvent.fire(prevRank, rank);
                        }
                    });
                }
                
                // A reset requested by the server exits the event if the player is inside, marks
                // pending, switches to preview mode and refetches the config.
                if(data.has("resetLteData") && data.getBoolean("resetLteData", false)) {
                    GameLogic gameLogic = API.get(GameLogic.class);
                    boolean isMainGame = gameLogic.isInMainGame();
                    if (!isMainGame) {
                        exitLte(true);
                    }

                    pending = true;
                    API.<EventModule>get(EventModule.class).quickFire(LteStateUpdated.class);
                    fetchingBackendDataAndLoadPreviewAssets = true;
                    fetchingBackendDataAndAllAssets = false;
                    resourcesLoaded = false;
                    // call backend again to make sure that the lte has updated
                    getLTEDataOnly();

                }
                
                
                // The rank is written last, after the comparison above has used the old value.
                ASMLteSystem.this.rank = rank;
            }

            @Override
            public void failed(Throwable t) {
                t.printStackTrace();
            }

            @Override
            public void cancelled() {

            }
        });
    }

    /**
     * Starts a fresh config fetch in preview mode after a claim. Clearing previewResourcesLoaded
     * as well keeps isLteReady false until the new event's assets arrive.
     */
    private void loadNextLte() {
        pending = true;
        API.<EventModule>get(EventModule.class).quickFire(LteStateUpdated.class);

        fetchingBackendDataAndLoadPreviewAssets = true;
        fetchingBackendDataAndAllAssets = false;
        resourcesLoaded = false;
        previewResourcesLoaded = false;
        getLTEDataOnly();
    }
    
    /**
     * Claims the owed payout. pending is set first; any response clears isLteClosed. Only an "ok"
     * status grants the reward, fires the analytics events and loads the next event. A failure
     * re-fires the state update with pending still true, and a cancellation does nothing.
     */
    public void claim (RewardPayload payload) {
        pending = true;
        API.<EventModule>get(EventModule.class).quickFire(LteStateUpdated.class);

        BackendUtil.claimLteReward(new NetworkConnectivity.IServerCallback<JsonValue>() {
            @Override
            public void handle(JsonValue data, int statusCode) {
                isLteClosed = false;
                // load next lte
                if(data.getString("status").equals("ok")) {
                    final TransactionManager transactionManager = API.get(TransactionManager.class);
                    transactionManager.grantReward(payload, () -> {});
                    int stage = 0;
                    // The reached stage comes from the stored value string. A parse failure leaves
                    // it at 0 for the analytics event.
                    try {
                        stage = ASMLocationLte.get().getBalance().getStageFromTotalSC(BigNumber.make(tcString));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AsmRewardsCollectEvent.fire(API.<SaveData>get(SaveData.class).getCurrentLTEFullName(), stage, rank);
                    RewardClaimEvent.fire("lte_leaderboard", "place_"+rank, null);
                    ASMLteSystem.this.loadNextLte();
                }
            }

            @Override
            public void failed(Throwable t) {
                pending = true;
                API.<EventModule>get(EventModule.class).quickFire(LteStateUpdated.class);
            }

            @Override
            public void cancelled() {

            }
        });
    }

    /**
     * A closed event starts the reward dialog chain; an open one shows the main event dialog.
     */
    public void checkAndShowMainDialog() {
        if(isLteClosed) {
            showRewardDialog();
        } else {
            GameUI.showDialog(ASMMainDialog.class);
        }
    }

    /**
     * Requires both the unlock level and a successful config load; it does not check pending or
     * assets.
     */
    public boolean isLteActive() {
        PlayerData playerData = API.<SaveData>get(SaveData.class).get();
        return playerData.globalLevel >= ASM_EVENT_UNLOCK_LEVEL && dataLoaded;
    }

    public LTEDescriptor getCurrentActiveLTE() {
        PlayerData playerData = API.<SaveData>get(SaveData.class).get();

        if(playerData.globalLevel < ASM_EVENT_UNLOCK_LEVEL) {
            return null;
        } else {
            return ASMLocationLte.get().getDescriptor();
        }
    }

    /**
     * Returns 0 once the end has passed, otherwise the whole seconds left, truncated. For example,
     * 2500 ms left gives 2.
     */
    public int getSecondsUntilEnd() {

        if(currentLte.lteEndTime < System.currentTimeMillis()) { return 0; }
        return (int) (currentLte.lteEndTime - System.currentTimeMillis()) / 1000;
    }

    /**
     * Same rule as getSecondsUntilEnd, applied to the cooldown end.
     */
    public int getCooldownEndSecondRemaining() {
        if(currentLte.cooldownEndTime < System.currentTimeMillis()) { return 0; }
        return (int) (currentLte.cooldownEndTime - System.currentTimeMillis()) / 1000;
    }

    public long getEndTime() {
        return currentLte.lteEndTime;
    }

    /**
     * Returns the event instance only at or above the unlock level; below it, null.
     */
    public ALimitedTimeEvent getCurrentActiveLTEInstance() {

        PlayerData playerData = API.<SaveData>get(SaveData.class).get();

        if(playerData.globalLevel < ASM_EVENT_UNLOCK_LEVEL) {
            return null;
        } else {
            return ASMLocationLte.get();
        }
    }

    /**
     * Cancels any pending end task before storing the new end time and scheduling again, so only
     * one task stays pending. currentLte must be set.
     */
    public void setLteEndTime(long endTime) {
        if(schedule != null && schedule.isScheduled()) {
            schedule.cancel();
        }
        this.currentLte.setLteEndTime(endTime);

        startTimer(endTime);
    }

    /**
     * Reschedules the end timer from the stored end time, recomputing the remaining delay. This is
     * skipped when the event is not ready or a payout is owed.
     */
    public void resume() {
        if(!isLteReady() || isLteClosed) {
            return;
        }

        if(schedule != null && schedule.isScheduled()) {
            schedule.cancel();
        }

        startTimer(currentLte.getLteEndTime());
    }

    /**
     * Uses the platform clock, not System.currentTimeMillis, and counts only for a model marked as
     * not started.
     */
    public boolean isOnCooldown() {
        return !currentLte.started && (currentLte.cooldownEndTime > API.<PlatformUtils>get(PlatformUtils.class).Misc().currentTimeMillis());
    }

    /**
     * Checks in order: active, model chosen, nothing pending, preview assets loaded. Full assets
     * are not required.
     */
    public boolean isLteReady() {
        if(!isLteActive()) {
            return false;
        }

        if(currentLte == null) {
            return false;
        }

        if(pending) {
            return false;
        }

        if(!isPreviewResourcesLoaded()) {
            return false;
        }

        return true;
    }

    /**
     * Debug console commands, split on single spaces: "tc <amount>" adds SC, "stage next|<n>"
     * advances stages, and "asmlte" starts a local test event.
     */
    @EventHandler
    public void onRowCommand (RawCommandEvent event) {
        String commandText = event.getCommandText();
        String[] args = commandText.split(" ");
        if(event.getCommandText().startsWith("tc")) {
            BigNumber inc = new BigNumber(args[1]);
            ASMLocationLte instance = ASMLocationLte.get();

            instance.showBossHitOrHeal(inc);

            instance.addToTotalSC(inc);
        } else if(event.getCommandText().startsWith("stage")) {
            // add the sc needed to reach the target stage, keeping the current progress
            ASMLocationLte instance = ASMLocationLte.get();

            BigNumber currentProgress = instance.getCurrentProgress();

            // "next" adds exactly the SC still missing in the current stage: max minus current
            // progress.
            if(args[1].equals("next")) {
                BigNumber req = instance.getMaxProgress();
                req.sub(currentProgress);
                instance.showBossHitOrHeal(req);
                instance.addToTotalSC(req);

            } else {
                int targetStage = Integer.parseInt(args[1]);
                int currentStage = instance.getCurrentStage();

                // Adds the maxima of stages current through target-1 and subtracts the current
                // progress. For example, progress 30 in stage 2 with maxima 100 and 200 and target
                // 4 adds -30+100+200 = 270.
                BigNumber added = BigNumber.pool();

                added.sub(currentProgress); // to avoid losing progress

                for (int i = currentStage; i < targetStage; i++) {
                    BigNumber stageValue = instance.getMaxProgress(i);
                    added.add(stageValue);
                }

                instance.showBossHitOrHeal(added);
                instance.addToTotalSC(added);

                added.free();
            }

        } else if(event.getCommandText().startsWith("asmlte")) {

            // Local events only work when resources load from local files; the name, balance and
            // rewards must each exist locally.
            if(!ASMResources.loadFromLocal) {
                InfoDialog dialog = GameUI.showDialog(InfoDialog.class);
                InfoDialog.show("Lte Command", "local asmlte is disabled, you need to run with -asmlocal", "ok");
                return;
            }

            if(args.length < 4) {
                InfoDialog dialog = GameUI.showDialog(InfoDialog.class);
                InfoDialog.show("Lte Command", "asmlte <nameoflte> <balance> <rewards> <duration?>", "ok");
                return;
            }

            String name = args[1];


            if(!ASMLocalResourceProvider.hasLte(name)) {
                InfoDialog dialog = GameUI.showDialog(InfoDialog.class);
                InfoDialog.show("No ASM found", name + " does not exist", "ok");
                return;
            }

            String balanceName = args[2];
            if(!ASMLocalResourceProvider.hasBalance(balanceName)) {
                InfoDialog dialog = GameUI.showDialog(InfoDialog.class);
                InfoDialog.show("No Balance found", balanceName + " does not exist", "ok");
                return;
            }

            String rewards = args[3];
            if(!ASMLocalResourceProvider.hasRewards(rewards)) {
                InfoDialog dialog = GameUI.showDialog(InfoDialog.class);
                InfoDialog.show("No Rewards found", rewards + " does not exist", "ok");
                return;
            }

            // Duration defaults to 60 seconds; a non-numeric fifth argument aborts the command.
            float durationSeconds = 60f;
            if(args.length > 4) {
                try {
                    durationSeconds = Float.parseFloat(args[4]);
                } catch (NumberFormatException nfe) {
                    InfoDialog dialog = GameUI.showDialog(InfoDialog.class);
                    InfoDialog.show("Duration is not a number", "Duration should be a number", "ok");
                    return;
                }
            }

            resourcesLoaded = false;

            // With an event already current, its timer is cancelled, the player leaves it or its
            // dialog closes, pending is set, and the fake event starts on the next GDX frame.
            if(currentLte != null) {
                schedule.cancel();
                ASMLocationLte asmLocationLte = ASMLocationLte.get();
                if(asmLocationLte != null) {
                    asmLocationLte.cleanupBeforeItsMurdered();
                }

                GameLogic gameLogic = API.get(GameLogic.class);
                boolean isMainGame = gameLogic.isInMainGame();
                if (!isMainGame) {
                    exitLte(true);
                    InfoDialog.show(I18NKeys.LTE_END_TITLE.getKey(), I18NKeys.LTE_END_DESCRIPTION.getKey(), I18NKeys.OKAY.getKey());
                } else {
                    ASMMainDialog asmMainDialog = GameUI.getDialog(ASMMainDialog.class);
                    if(asmMainDialog.isShown()) {
                        asmMainDialog.hide();
                    }
                }

                pending = true;
                API.<EventModule>get(EventModule.class).quickFire(LteStateUpdated.class);
                float finalDurationSeconds = durationSeconds;
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        startFakeLte(name, balanceName, rewards, finalDurationSeconds);
                    }
                });
            } else {
                startFakeLte(name, balanceName, rewards, durationSeconds);
            }
        }
    }

    /**
     * Builds a model from the arguments with a timestamped name, so its hash differs each run. It
     * ends after the given duration on the platform clock, injects preview data only, and starts
     * through the preview path.
     */
    private void startFakeLte(String name1, String balanceName, String rewards, float finalDurationSeconds) {
        AsmLteModel asmLteModel = new AsmLteModel();
        asmLteModel.name = name1 + System.currentTimeMillis();
        asmLteModel.mapName = name1;
        asmLteModel.balanceName = balanceName;
        asmLteModel.rewards = rewards;
        asmLteModel.durationMillis = (long) (finalDurationSeconds * 1000);
        PlatformUtils platformUtils = API.get(PlatformUtils.class);
        asmLteModel.lteEndTime = platformUtils.Misc().currentTimeMillis() + asmLteModel.durationMillis;
        currentLte = asmLteModel;
        ASMResources instance = ASMResources.Instance();
        instance.injectPreviewData(currentLte);

        initializeSystemForPreview();
    }

    public String getLteBucket() {
        return lteBucket;
    }

    public int getLteLeague() {
        return lteLeague;
    }

    public AsmLteModel getCurrentLte() {
        return currentLte;
    }

    /**
     * Mirrors the server's event description. The outer class reads these fields directly. started
     * defaults to true and maintenance to false.
     */
    public static class AsmLteModel {
        private String name;
        private String mapName;
        private String balanceName;
        private String rewards;

        private long durationMillis = 0;
        private long lteEndTime = 0;
        private long cooldownEndTime = 0;


        private boolean started = true;
        private boolean maintenance = false;

        // for a full lte data reset
        private boolean resetLteData = false;

        public void setBalanceName(String balanceName) {
            this.balanceName = balanceName;
        }

        public void setCooldownEndTime(long cooldownEndTime) {
            this.cooldownEndTime = cooldownEndTime;
        }

        public void setDurationMillis(long durationMillis) {
            this.durationMillis = durationMillis;
        }

        public void setLteEndTime(long lteEndTime) {
            this.lteEndTime = lteEndTime;
        }

        public void setMaintenance(boolean maintenance) {
            this.maintenance = maintenance;
        }

        public void setMapName(String mapName) {
            this.mapName = mapName;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setResetLteData(boolean resetLteData) {
            this.resetLteData = resetLteData;
        }

        public void setRewards(String rewards) {
            this.rewards = rewards;
        }

        public void setStarted(boolean started) {
            this.started = started;
        }

        public String getName() {
            return name;
        }

        public String getMapName() {
            return mapName;
        }

        public String getBalanceName() {
            return balanceName;
        }

        public String getRewards() {
            return rewards;
        }

        public long getDurationMillis() {
            return durationMillis;
        }

        public long getLteEndTime() {
            return lteEndTime;
        }

        public long getCooldownEndTime() {
            return cooldownEndTime;
        }

        public boolean isStarted() {
            return started;
        }

        public boolean isMaintenance() {
            return maintenance;
        }

        public boolean isResetLteData() {
            return resetLteData;
        }

        /**
         * Concatenates name, map, balance and rewards; a null part shows as "null". For example,
         * "s1", "map", "b1", "r1" gives "s1mapb1r1", which sendTCUpdate uses to key progress.
         */
        public String getHash () {
            return this.name+this.mapName+this.balanceName+this.rewards;
        }
    }
}
