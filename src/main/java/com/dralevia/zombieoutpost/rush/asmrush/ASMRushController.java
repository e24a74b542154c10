/*
 * Runs one time-limited event level. It is created and registered as an event listener, then
 * downloads preview and model data and publishes itself as the static instance. An enter grant
 * downloads user state and main assets, sets the chat bucket, runs one-time setup from the balance
 * and level XML, records the rank and travels to the event map. Each NavigationCompletedEvent then
 * sets isInside and calls onASMLocationEntered or onASMLocationExited. Those register or
 * unregister managers and stations with the booster manager, create or remove overlay widgets, and
 * start or stop audio. Stage and progress are derived from the saved total SC through the balance
 * and a normal or reverse progress-values object.
 */
package com.dralevia.zombieoutpost.rush.asmrush;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.OrderedMap;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.XmlReader;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;
import com.dralevia.engine.api.API;
import com.dralevia.engine.audio.AKGameObject;
import com.dralevia.engine.audio.AudioController;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.aq.RewardClaimEvent;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.aq.LTEStartedEvent;
import com.dralevia.engine.inbox.InboxClient;
import com.dralevia.engine.inbox.InboxDataModel;
import com.dralevia.engine.inbox.InboxItemDataModel;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.boosters.IBoosterOwner;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.realm.RealmClient;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scheduler.CalendarEntry;
import com.dralevia.engine.scheduler.RealmConfigResponseModel;
import com.dralevia.engine.utils.Checker;
import com.dralevia.engine.utils.GdxPromise;
import com.dralevia.engine.utils.GdxPromiseAll;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.ASMGiftPromise;
import com.dralevia.zombieoutpost.data.CharacterData;
import com.dralevia.zombieoutpost.data.ChestData;
import com.dralevia.zombieoutpost.data.LevelData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.PlayerLevelData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.SurvivorData;
import com.dralevia.zombieoutpost.data.UnifiedRewardsData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.leaderboard.ILeaderboardPlayerData;
import com.dralevia.zombieoutpost.data.leaderboard.LeaderboardPlayerData;
import com.dralevia.zombieoutpost.events.ASMLteEvent;
import com.dralevia.zombieoutpost.events.ChatAuthedEvent;
import com.dralevia.zombieoutpost.events.FeatureUnlockedEvent;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.events.ManagerCardChangedEvent;
import com.dralevia.zombieoutpost.events.ManagerCardUpgradeEvent;
import com.dralevia.zombieoutpost.events.SlotMachineEnabled;
import com.dralevia.zombieoutpost.events.awesome.ASMFinalStageCompleteEvent;
import com.dralevia.zombieoutpost.events.awesome.ASMProgressChangedEvent;
import com.dralevia.zombieoutpost.events.awesome.ASMStageChangedAnalyticsEvent;
import com.dralevia.zombieoutpost.events.awesome.ASMStageChangedEvent;
import com.dralevia.zombieoutpost.events.awesome.ASMTCAddedEvent;
import com.dralevia.zombieoutpost.events.awesome.ASMUpgradeCurrencyEvent;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.rush.ARushModel;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.entities.ASMSlotAutoClaimEffect;
import com.dralevia.zombieoutpost.game.gamelogic.Prefabs;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.logic.CalendarSystem;
import com.dralevia.zombieoutpost.logic.InboxManager;
import com.dralevia.zombieoutpost.logic.OfferSystem;
import com.dralevia.zombieoutpost.logic.OnlineStatusManager;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMHealEntity;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMLteBalance;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMLteState;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMProgressValues;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMQuestSystem;
import com.dralevia.zombieoutpost.logic.lte.awesome.AsmProgressNormalValues;
import com.dralevia.zombieoutpost.logic.lte.awesome.AsmProgressReverseValues;
import com.dralevia.zombieoutpost.logic.lte.awesome.UcRwCharacter;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.ManagerData;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.ManagerType;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.StationManagerData;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.Manager;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.StationManager;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.TimeManager;
import com.dralevia.zombieoutpost.logic.lte.awesome.monetization.LTEOfferSystem;
import com.dralevia.zombieoutpost.logic.lte.awesome.mutations.ThrowSpriteMutationData;
import com.dralevia.zombieoutpost.logic.lte.awesome.stations.ASMStation;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.logic.notification.providers.awesome.ASMEnterButtonNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.awesome.IASMLteNotificationProvider;
import com.dralevia.zombieoutpost.logic.perks.PerkManager;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;
import com.dralevia.zombieoutpost.logic.shop.UnlockFeaturePayload;
import com.dralevia.zombieoutpost.logic.tutorial.features.ASMEventFeature;
import com.dralevia.zombieoutpost.rush.ARushController;
import com.dralevia.zombieoutpost.rush.GlobalRushSystem;
import com.dralevia.zombieoutpost.rush.RushResourceDownloadType;
import com.dralevia.zombieoutpost.rush.api.RushClient;
import com.dralevia.zombieoutpost.ui.ASMLteOfflineEarningsDialog;
import com.dralevia.zombieoutpost.ui.AsmBoostScreen;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.ASMLTEOpenButton;
import com.dralevia.zombieoutpost.ui.buttons.ASMSpineLeaderboardButton;
import com.dralevia.zombieoutpost.ui.communication.ChatManager;
import com.dralevia.zombieoutpost.ui.communication.rooms.ChatRoomType;
import com.dralevia.zombieoutpost.ui.dialogs.EventRewardsDeliveryDialog;
import com.dralevia.zombieoutpost.ui.dialogs.LoadingDialog;
import com.dralevia.zombieoutpost.ui.dialogs.lte.awesome.ASMMainDialog;
import com.dralevia.zombieoutpost.ui.entities.BounceEntity;
import com.dralevia.zombieoutpost.ui.entities.FlyOutSystem;
import com.dralevia.zombieoutpost.ui.entities.ImageEntity;
import com.dralevia.zombieoutpost.ui.entities.ThrowSpriteToASMBoss;
import com.dralevia.zombieoutpost.ui.pages.lte.awesome.ASMLeaderboardPage;
import com.dralevia.zombieoutpost.ui.pages.lte.awesome.ASMManagersPage;
import com.dralevia.zombieoutpost.ui.pages.lte.awesome.ASMRenovatePage;
import com.dralevia.zombieoutpost.shop.and.offers.placements.shop.asm.NewAsmShopPage;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.ASMBossProgressBar;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.ASMGatheredItemWidget;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.ASMManagerAutomateWidget;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.ASMManagerGainItemWidget;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.ASMManagerPlaceWidget;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.ASMProducingItemWidget;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.ASMProgressWidget;
import com.dralevia.zombieoutpost.ui.widgets.popup.UpgradeTradePopup;
import com.dralevia.zombieoutpost.ui.TradePopupManager;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.ProgressBar;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.Scene;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

/**
 * Acts as booster owner under the id "asm_lte" for every manager and station it activates, and as
 * an event listener from construction until onEventComplete removes it.
 */
public class ASMRushController extends ARushController<ASMRushModel, ASMRushStateModel, ASMRushResourceProvider>  implements IBoosterOwner, EventListener {

    /**
     * Shared reference used by the static helpers. It stays null until the preview and model
     * download in onControllerCreated succeeds, and dispose and onEventComplete set it back to
     * null, so every static caller must handle null.
     */
    private static ASMRushController instance;
    /**
     * Both subsystems get this controller at construction, so they exist even before the balance
     * and rewards are loaded.
     */
    private final ASMManagerSystem managerSystem;
    private final ASMRenovateSystem renovateSystem;


    /**
     * Set by handleEnterAudio on each entry and reused by handleExitAudio and disposeAreasAudio to
     * build matching stop event names, so exit audio depends on an earlier entry.
     */
    private String currentMusicName;

    /**
     * Both stay null until preFirstEnterInitializations reads them from the resource provider.
     * Stage, tier and progress getters dereference them, so they only work after that setup.
     */
    private ASMLteBalance balance;
    private UnifiedRewardsData rewards;
    private AsmBoostScreen boostManagerScreen;

    public static final int UNLOCK_LEVEL = 4;

    /**
     * Comes from the level XML's progressColor text, or the progress widget's default fill color
     * when the element is absent. It is applied to both the boss bar and the top panel bar on
     * entry.
     */
    private Color progressColor;

    /**
     * Scratch values that the progress getters overwrite and return. getCurrentProgress and
     * getCurrentGlobalProgress share one object, and getMaxProgress and getMaxGlobalProgress share
     * the other. A caller that needs two results of the same pair must copy the first before
     * making the second call.
     */
    private BigNumber tmpStageMaxProgress;
    private BigNumber tmpCurrentStageProgress;

    /**
     * Name-to-scene-object caches for slots and managers. onASMLocationEntered clears them, so
     * lookups never return objects from a previous scene.
     */
    private ObjectMap<String, GameObject> slotCacheName = new ObjectMap<>();
    private ObjectMap<String, GameObject> managerCacheName = new ObjectMap<>();

    /**
     * Overlay widgets keyed by slot id. The station suggestion checkers built in
     * preFirstEnterInitializations read the production map at call time.
     */
    private ObjectMap<String, ASMProducingItemWidget> slotProductionWidgetMap = new ObjectMap<>();
    private ObjectMap<String, ASMGatheredItemWidget> slotGatheredItemsWidgetMap = new ObjectMap<>();
    /**
     * Filled by registerAllManagers in the order the state lists station managers.
     * checkManagerGameObjectsVisibility indexes them by StationManagerData index, so list position
     * must equal station index.
     */
    private Array<ASMManagerPlaceWidget> stationManagersPlaceWidgetList = new Array<>();
    private Array<ASMManagerAutomateWidget> managersAutomateWidgetList = new Array<>();
    private ObjectMap<String, ASMManagerGainItemWidget> managersGainItemWidgetMap = new ObjectMap<>();

    /**
     * Makes preFirstEnterInitializations run its body once per controller.
     */
    private boolean firstTimeInit = false;
    /**
     * Becomes true once the preview and model download succeeds. reEvaluateASMButtonState then
     * shows the open button in preview mode.
     */
    private boolean asmButtonPreviewAllowed = false;

    /**
     * requestRemoval uses these two flags: the first stops a second scheduling, the second stops a
     * second callback run.
     */
    private boolean removalInitiated = false;
    private boolean removalDone = false;

    /**
     * True between entering the event map and leaving it, as set by onLevelStartedEvent. The
     * static isInside() reads it to hide the open button.
     */
    private boolean isInside = false;

    /**
     * Set on the first entry into the event level, so ASMFirstEnteredEvent fires once per
     * controller.
     */
    private boolean asmLevelEntered = false;

    /**
     * Reassigned from the active scene by setupBossAnimation and setupBossVisuals, so it always
     * points at the current scene's boss after entry.
     */
    private GameObject bossGameObject;
    private AKGameObject bossAKGameObject;
    private Array<AKGameObject> areaAKGameObjects;
    private ASMBossProgressBar progressBar;
    private ASMProgressValues progressValues;
    private UcRwCharacter ucRwCharacter;
    private ASMQuestSystem questSystem;

    /**
     * Stays null unless the level XML has a mutations element with a throwSprite child.
     * orderDeliveredToCustomer does nothing while it is null.
     */
    private ThrowSpriteMutationData throwSpriteMutationData;


    public static final String LEADERBOARD_NAME = "asm-rush-leaderboard";

    /**
     * These four renovation colors are read once in preFirstEnterInitializations. Each one that
     * the renovation element does not give falls back to the same value used when that element is
     * missing.
     */
    private Color renovationBackgroundColor;

    private Color renovationBorderColor;

    private Color renovationSpotColor;
    private Color renovationTitleColor;


    /**
     * Registers as a listener before any data is loaded, so handlers can fire early.
     * onLevelStartedEvent therefore checks isControllerInitialized, and onPersonalRankChanged
     * checks the instance and rewards.
     */
    public ASMRushController () {
        API.get(EventModule.class).registerEventListener(this);


        tmpStageMaxProgress = BigNumber.make(0);
        tmpCurrentStageProgress = BigNumber.make(0);

        managerSystem = new ASMManagerSystem(this);
        renovateSystem = new ASMRenovateSystem(this);


    }

    /**
     * Adds a gathered-item widget for the slot to the trade overlay and records it under the slot
     * id. slotMachineEnabled is the only caller, so widgets exist only for slots enabled during a
     * visit.
     */
    private void addGatheredItemWidgetToSlot(String slotId) {
        ASMGatheredItemWidget gatheredItemWidget = new ASMGatheredItemWidget(slotId);
        GameUI.get().getTradeOverlay().addActor(gatheredItemWidget);
        slotGatheredItemsWidgetMap.put(slotId, gatheredItemWidget);
    }

    /**
     * Same pattern for the production widget. setupStations calls it for already-built slots on
     * entry, and slotMachineEnabled calls it for a newly enabled slot.
     */
    private void addProductionWidgetToSlot(String slotId) {
        ASMProducingItemWidget producingItemWidget = new ASMProducingItemWidget(slotId);
        GameUI.get().getTradeOverlay().addActor(producingItemWidget);
        slotProductionWidgetMap.put(slotId, producingItemWidget);
    }

    /**
     * Adds bought upgrade currency to the saved purchased total; for example 10 stored plus 5
     * bought gives 15. Without a live instance the amount is only logged and not stored.
     */
    public static void addPurchasedUC(int currencyAmount) {
        ASMRushController instance = ASMRushController.get();
        if(instance == null) {
            Gdx.app.log("UC Conversion Error", "UC should have been converted here");

        } else {
            ASMLteState state = instance.getSaveState().state;
            state.setPurchasedUC(state.getPurchasedUC() + currencyAmount);

        }
    }

    /**
     * Rebuilds manager visuals from the saved state. It first removes the place widgets, then
     * hides every known manager object, then shows each unlocked manager and places its widgets at
     * the object's position. Locked station managers get a place widget only once their slot is
     * built. Unlocked ones switch the slot to automatic production in the world.
     */
    private void checkManagerGameObjectsVisibility() {
        Array<Manager<?>> managers = getSaveState().state.getManagers();

        World world = API.get(World.class);
        Scene activeScene = world.getActiveScene();
        GameObject sceneManagers = activeScene.root.getChildByName("managers", true);

        for(ASMManagerPlaceWidget placeWidget: stationManagersPlaceWidgetList) {
            placeWidget.remove();
        }

        // Hiding this fixed list first means any manager object that the state does not list stays
        // inactive.
        String[] managerChecks = {"u1", "u2", "u3", "u4", "u5", "global1", "global2", "speed", "currency", "cards"};
        for(String managerName: managerChecks) {
            GameObject gameObject = sceneManagers.getChildByName(managerName, true);
            if(gameObject != null) {
                gameObject.active = false;
            }
        }

        for(Manager manager: managers) {
            // The lookup result is used without a null check, so each manager in the state needs a
            // direct child of the managers node with the same name.
            GameObject gameObject = sceneManagers.getChildByName(manager.getData().getName(), false);
            gameObject.active = !manager.isLocked();
            // Marks the top parent's hierarchy dirty after changing active, as with the RW-UC
            // character object further down.
            gameObject.getTopParent(null).hierarchyDirty = true;
            TransformComponent transformComponent = gameObject.getComponent(TransformComponent.class);

            if(manager.getData().getType() == ManagerType.STATION) {
                StationManagerData managerData = (StationManagerData) manager.getData();
                // The automate widget is added for every station manager, locked or not. The place
                // widget below is the only locked-only addition.
                managersAutomateWidgetList.get(managerData.getIndex()).setWorldPosition(transformComponent.position);
                GameUI.get().getTradeOverlay().addActor(managersAutomateWidgetList.get(managerData.getIndex()));

                if(manager.isLocked()) {
                    String slotName = resourceProvider.getLevelData().getSlotNameByIndex(managerData.getIndex());

                    // A slot that appears in slotLevels counts as built, and only then can a
                    // locked manager be placed there.
                    if(getSaveState().playerLevelData.getSlotLevels().contains(slotName)) {
                        stationManagersPlaceWidgetList.get(managerData.getIndex()).setWorldPosition(transformComponent.position);
                        GameUI.get().getTradeOverlay().addActor(stationManagersPlaceWidgetList.get(managerData.getIndex()));
                    }
                } else {
                    String slotName = resourceProvider.getLevelData().getSlotNameByIndex(managerData.getIndex());
                    world.setSlotAutoManagerEnabled(slotName);
                }
            } else if(manager.getData().getType() == ManagerType.CARD || manager.getData().getType() == ManagerType.CURRENCY) {
                ASMManagerGainItemWidget gainItemWidget = managersGainItemWidgetMap.get(manager.getData().getName());
                gainItemWidget.setWorldPosition(transformComponent.position);
                GameUI.get().getTradeOverlay().addActor(gainItemWidget);
            }
        }

    }

    /**
     * Runs when the event completes. It zeroes the offline earnings buffer, drops the three event
     * timers and the shop's event balance, and unregisters every leaderboard player from online
     * status tracking. It then empties both slot widget maps.
     */
    private void cleanupTrash() {
        API.get(SaveData.class).get().getLteOfflineEarningsBuffer().setZero();
        API.get(TimerManager.class).removeTimer("asm-tmtpcurrency");
        API.get(TimerManager.class).removeTimer("asm-tmtpcards");
        API.get(TimerManager.class).removeTimer("rw_uc_timer_key");
        API.get(ShopManager.class).setASMBalance(null);
        OnlineStatusManager onlineStatus = API.get(ChatManager.class).getOnlineStatus();
        // createOrGetPage builds the leaderboard page if it does not exist yet, so the loop always
        // has a data source to read.
        for (ILeaderboardPlayerData<?> datum : GameUI.createOrGetPage(ASMLeaderboardPage.class).getLeaderboardData().getPlayersData().values()) {
            String userId = datum.getPlayerGeneralData().getUserId();
            onlineStatus.unregister(userId);
        }

        slotProductionWidgetMap.clear();
        slotGatheredItemsWidgetMap.clear();
    }

    /**
     * Posts one stop event per area object created by setupAreasAudio, named from the area and
     * currentMusicName, then unregisters it. It needs both an earlier setupAreasAudio and an
     * earlier handleEnterAudio, which onASMLocationEntered provides before any exit.
     */
    private void disposeAreasAudio() {
        for (AKGameObject areaAKGameObject : areaAKGameObjects) {
            API.get(AudioController.class).postEvent(areaAKGameObject, "asm_area_stop_" + areaAKGameObject.getReferenceName() + "_" + currentMusicName);
            AudioManager.controller().unregisterAKGameObject(areaAKGameObject);
        }
    }

    /**
     * Scans unclaimed inbox items whose JSON metadata has type "asm" and an eventId equal to the
     * promise's event id. It returns the first match, or null when nothing matches or no inbox
     * model is loaded; missing keys compare as the empty string.
     */
    public static InboxItemDataModel findAsmDeliveryInInbox(ASMGiftPromise promise) {
        InboxDataModel inboxModel = API.get(InboxClient.class).getCurrentInboxModel();
        if(inboxModel != null) {
            for(InboxItemDataModel inboxItemDataModel: inboxModel.getUnclaimedItemsWithJsonMetadata()) {
                JsonValue jsonValue = inboxItemDataModel.getMetadataJson();
                if(jsonValue != null) {
                    if (jsonValue.getString("type", "").equals("asm")) {
                        if(jsonValue.getString("eventId", "").equals(promise.getEId())) {
                            return inboxItemDataModel;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Like findAsmDeliveryInInbox but ignores the event id, returning the first unclaimed "asm"
     * item of any event.
     */
    public static InboxItemDataModel findFirstAsmDeliveryInInbox() {
        InboxDataModel inboxModel = API.get(InboxClient.class).getCurrentInboxModel();
        if(inboxModel != null) {
            for(InboxItemDataModel inboxItemDataModel: inboxModel.getUnclaimedItemsWithJsonMetadata()) {
                JsonValue jsonValue = inboxItemDataModel.getMetadataJson();
                if(jsonValue != null) {
                    if (jsonValue.getString("type", "").equals("asm")) {
                        return inboxItemDataModel;
                    }
                }
            }
        }
        return null;
    }

    public static ASMRushController get() {
        return instance;
    }

    /**
     * Joins the current game account's realm id, the event id and the bucket id with colons; realm
     * r, event e and bucket b give "r:e:b". joinAsmRoom only calls it once bucketId is set.
     */
    private String getChatRoomName() {
        String accountName = API.get(SaveData.class).getUniversalAccount().findCurrentGameAccount(API.get(SaveData.class).getUniversalAccount().getCurrentGameAccountId()).getRealmId();
        String eventId = getModel().getEventId();
        String roomId = accountName + ":" + eventId + ":" + bucketId;
        return roomId;
    }

    /**
     * Stores the level's audio name before posting the named enter event, because the exit and
     * area-stop events reuse that stored name.
     */
    private void handleEnterAudio() {
        currentMusicName = API.get(GameData.class).getCurrentLevelData().getGameAudio();
        AudioManager.controller().postGlobalEvent(1980380449L);
        API.get(AudioController.class).postGlobalEvent("asm_level_entered_" + currentMusicName);
    }

    private void handleExitAudio() {
        AudioManager.controller().postGlobalEvent(3157717131L);
        API.get(AudioController.class).postGlobalEvent("asm_level_exited_" + currentMusicName);
    }

    /**
     * False when no controller is live, so static button logic can call it at any time.
     */
    public static boolean isInside() {
        if(instance == null) return false;
        return instance.isInside;
    }

    public boolean isAsmLevelEntered() {
        return asmLevelEntered;
    }

    public void setAsmLevelEntered(boolean asmLevelEntered) {
        this.asmLevelEntered = asmLevelEntered;
    }

    /**
     * Stores the new status, then re-checks the event's open button, which follows that status.
     */
    @Override
    public void reevaluateStates(ARushModel.Status status) {
        getModel().setStatus(status);
        ASMRushUIController.reEvaluateASMButtonsState();
    }

    @Override
    public ARushNotificationHelper createNotificationHelper() {
        return new NotificationHelper();
    }

    /**
     * Counts what the event's enter button shows, on top of what super.update counted.
     */
    public static class NotificationHelper extends ARushNotificationHelper {

        @Override
        public void update() {
            super.update();
            notificationCount += NotificationsManager.getNotification(ASMEnterButtonNotificationProvider.class).getNotificationCount();
        }
    }

    /**
     * Parses each file only if it exists. Every survivor or character entry is put into the
     * GameData maps by name, replacing an earlier entry with that name. Only entries flagged isAsm
     * are collected and then registered with Prefabs, after the whole file has been read.
     */
    private void loadSurvivorsAndCharacters(FileHandle survivorsFile, FileHandle charactersFile) {
        if(survivorsFile.exists()) {
            ObjectSet<SurvivorData> newlyAddedSurvivors = new ObjectSet<>();
            XmlReader reader = new XmlReader();
            XmlReader.Element root = reader.parse(survivorsFile);
            for (XmlReader.Element element: root.getChildrenByName("survivor")) {
                SurvivorData newSurvivor = new SurvivorData(element);
                if (newSurvivor.isAsm()) {
                    newlyAddedSurvivors.add(newSurvivor);
                }
                GameData.get().getSurvivorMap().put(newSurvivor.getName(), newSurvivor);
            }

            for (SurvivorData newlyAddedSurvivor : newlyAddedSurvivors) {
                API.get(Prefabs.class).registerExternalSurvivor(newlyAddedSurvivor);
            }
        }

        if(charactersFile.exists()) {
            ObjectSet<CharacterData> newlyAddedCharacters = new ObjectSet<>();
            XmlReader reader = new XmlReader();
            XmlReader.Element root = reader.parse(charactersFile);
            for (XmlReader.Element element: root.getChildrenByName("character")) {
                CharacterData newCharacter = new CharacterData(element);
                if(newCharacter.isAsm()) {
                    newlyAddedCharacters.add(newCharacter);
                }
                GameData.get().getCharacterMap().put(newCharacter.getName(), newCharacter);
            }

            for (CharacterData newlyAddedCharacter : newlyAddedCharacters) {
                API.get(Prefabs.class).registerExternalCharacter(newlyAddedCharacter);
            }
        }
    }

    /**
     * Entry sequence for the event map. Balance and offers are switched first, and the caches are
     * cleared because the scene is new. registerAllManagers must run before
     * checkManagerGameObjectsVisibility, which reads the widget lists it fills. setupBossAnimation
     * sets bossGameObject, which setupBossAudio and progressBar.bind then use. progressBar itself
     * was created in preFirstEnterInitializations, which must have run first.
     */
    private void onASMLocationEntered() {
        API.get(BalanceFormulas.class).setCustomBalance(balance);
        API.get(LTEOfferSystem.class).activate();
        API.get(OfferSystem.class).clearOffers();
        API.get(OfferSystem.class).setActiveTrack(1);

        slotCacheName.clear();
        managerCacheName.clear();

        World world = API.get(World.class);
        world.getPeopleSystem().spawnAutoWorker();
        setupStations();

        registerAllManagers();
        registerAllASMStations();
        checkManagerGameObjectsVisibility();
        checkManagerAutoClaimVisual();

        // Quest panel claims go straight to the quest system by quest index, and the current
        // quests are loaded right after.
        GameUI.get().getAsmUILayout().getMainLayout().getQuestsPanel().setClaimCallback(new ASMQuestSystem.IClaimCallback() {
            @Override
            public void claim(int questIndex) {
                questSystem.tryClaim(questIndex);
            }
        });
        questSystem.loadCurrentQuests();

        // Pushes the current values once on entry so the UI starts in sync. The last argument is
        // true only for the descending progress variant.
        ASMProgressChangedEvent.fire(getCurrentProgress(), getMaxProgress(), getCurrentTier(), getCurrentStage(), getTierMaxStage(), progressValues instanceof AsmProgressReverseValues);

        setupBossAnimation();
        setupBossVisuals();
        setupRWUCCharacter();
        setupBossAudio();
        setupAreasAudio();




        // The same color goes to the boss bar and the top panel bar, so both show one progress
        // color.
        progressBar.setOverrideColor(progressColor);
        GameUI.get().getAsmUILayout().getTopPanel().getProgressWidget().getProgressBar().setFillColor(progressColor);

        progressBar.setOffset(0f, 5.2f);
        // Binding needs bossGameObject, which setupBossAnimation and setupBossVisuals have just
        // assigned.
        progressBar.bind(bossGameObject);

        // The offline earnings dialog is offered on every entry, after the stations and managers
        // are registered.
        GameUI.getDialog(ASMLteOfflineEarningsDialog.class).tryShowingRegular();

        handleEnterAudio();

        GameUI.get().getStationSuggestionArrowSystem().setActive(true);

        // Refreshes only the event's notification providers, after quests and managers are loaded.
        updateLteNotifications();
    }

    /**
     * Reverses onASMLocationEntered. It deactivates offers and quests, removes every overlay
     * widget, unbinds the bar, stops audio and deactivates all boosts. The slot widget maps keep
     * their entries, and the next entry's setupStations replaces them by slot id.
     * unregisterAllManagers empties the manager widget lists, so the next registerAllManagers
     * starts from empty lists.
     */
    private void onASMLocationExited() {
        API.get(LTEOfferSystem.class).deActivate();

        if(questSystem != null) {
            questSystem.deactivateQuests();
        }

        for (ASMProducingItemWidget producingItemWidget: slotProductionWidgetMap.values()) {
            producingItemWidget.remove();
        }

        for (ASMGatheredItemWidget widget: slotGatheredItemsWidgetMap.values()) {
            widget.remove();
        }

        for (ASMManagerPlaceWidget placeWidget: stationManagersPlaceWidgetList) {
            placeWidget.remove();
        }

        for (ASMManagerAutomateWidget automateWidget: managersAutomateWidgetList) {
            automateWidget.remove();
        }

        for(ASMManagerGainItemWidget gainItemWidget: managersGainItemWidgetMap.values()) {
            gainItemWidget.remove();
        }

        // The null checks cover exits where the character was never set up or the feature was off.
        if(ucRwCharacter != null) {
            ucRwCharacter.onSwitchToMainGame();
        }

        if(progressBar != null) {
            progressBar.unbind();
        }

        // The exit event and area stop events both use currentMusicName, so they run before
        // anything else could change it.
        handleExitAudio();
        disposeAreasAudio();

        unregisterAllManagers();
        unregisterAllASMStations();

        GameUI.get().getStationSuggestionArrowSystem().setActive(false);
    }

    /**
     * One-time setup from downloaded data, run from onEnterRequestGranted. If the instance is
     * still null it returns without setting firstTimeInit, so a later call can try again.
     */
    private void preFirstEnterInitializations() {
        if(firstTimeInit) return;
        if(instance == null) {
            System.out.println("this should never happen");
            return;
        }
        firstTimeInit = true;

        boostManagerScreen = new AsmBoostScreen();

        balance = resourceProvider.getBalance();
        rewards = resourceProvider.getRewards();

        XmlReader.Element levelData = resourceProvider.getLevelDataXML();

        // Chests are injected into GameData before the chestInfo loop below reads the chest map.
        // Every chest named there needs an entry in that map, because the map result is used
        // without a null check.
        API.get(GameData.class).injectChests(balance.getChestsXml());

        API.get(LTEOfferSystem.class).load(balance.getOffersXml());
        API.get(ShopManager.class).setASMBalance(balance);

        // The state is initialized from the balance and then given the level data before the quest
        // system is built over it.
        ASMLteState lteState = getSaveState().state;
        lteState.initFromBalance(balance);
        lteState.injectLevelData(resourceProvider.getLevelData());

        questSystem = new ASMQuestSystem(balance.getAsmQuestsData(), lteState);


        if(levelData.hasChild("progressColor")) {
            String progressColorHexString = levelData.getChildByName("progressColor").getText();
            progressColor = Color.valueOf(progressColorHexString);
        } else {
            progressColor = ASMProgressWidget.DEFAULT_PROGRESS_FILL_COLOR;

        }

        // Only managers that exist in the state get their XML text applied. The icon override is
        // the data icon with an "asm/" prefix, so icon "u1" becomes "asm/u1".
        XmlReader.Element managers = levelData.getChildByName("managers");
        for (XmlReader.Element xmlManager: managers.getChildrenByName("manager")) {


            Manager manager = lteState.getManager(xmlManager.getAttribute("name"));
            if(manager == null) continue;

            ManagerData data = manager.getData();

            String title = xmlManager.getAttribute("title");
            String shortDescription = xmlManager.getAttribute("short", "");
            String description = xmlManager.getAttribute("description", "");

            manager.setIconOverride("asm/" + data.getIcon());
            manager.setTitleOverride(title);

            data.setDescription(description);
            data.setShortDescription(shortDescription);
            data.setTitle(title);
        }

        XmlReader.Element chestInfo = levelData.getChildByName("chestInfo");
        ObjectMap<String, ChestData> chestMap = GameData.get().getChestMap();
        for (XmlReader.Element xmlChest: chestInfo.getChildrenByName("chest")) {
            String type = xmlChest.getAttribute("name");
            String title = xmlChest.getAttribute("title");
            String spineName = xmlChest.getAttribute("spine");
            String iconPath = xmlChest.getAttribute("icon");
            String miniIconPath = xmlChest.getAttribute("miniIcon");
            ChestData chestData = chestMap.get(type);
            chestData.setTitle(title);
            chestData.setSpineName(spineName);
            chestData.setIconPath(iconPath);
            chestData.setMiniIconPath(miniIconPath);

        }

        // Reset first, so a level without the throwSprite mutation leaves the field null.
        throwSpriteMutationData = null;

        if(levelData.hasChild("mutations")) {
            XmlReader.Element mutationsXml = levelData.getChildByName("mutations");

            if(mutationsXml.hasChild("throwSprite")) {
                throwSpriteMutationData = new ThrowSpriteMutationData(mutationsXml);
            }
        }

        // Colors are parsed with Color.valueOf from hex strings. The title color defaults to the
        // library white, passed through toString when the renovation element exists but has no
        // titleColor.
        if(levelData.hasChild("renovation")) {
            XmlReader.Element renovationData = levelData.getChildByName("renovation");

            renovationBackgroundColor = Color.valueOf(renovationData.get("backgroundColor", "#81756c"));
            renovationBorderColor = Color.valueOf(renovationData.get("borderColor", "#584f47"));
            renovationSpotColor = Color.valueOf(renovationData.get("backgroundSpotColor", "#6f655c"));
            renovationTitleColor = Color.valueOf(renovationData.get("titleColor", ColorLibrary.WHITE.getColor().toString()));
        } else {
            renovationBackgroundColor = Color.valueOf("#81756c");
            renovationBorderColor = Color.valueOf("#584f47");
            renovationSpotColor = Color.valueOf("#6f655c");
            renovationTitleColor = ColorLibrary.WHITE.getColor();
        }

        // Descending progress is chosen only when the element exists and its text parses as true,
        // case-insensitively; any other text gives normal progress.
        boolean progressDescending = levelData.hasChild("progressDescending") && Boolean.parseBoolean(levelData.getChildByName("progressDescending").getText());

        if(progressDescending) {
            progressValues = new AsmProgressReverseValues(balance);
        } else {
            progressValues = new AsmProgressNormalValues(balance);
        }


        GameUI.createOrGetPage(ASMManagersPage.class).init(this);


        // One checker per level slot. It looks the production widget up at call time, so it
        // returns false for unbuilt slots and after the maps are cleared, and true only once the
        // widget reports it is ready to claim.
        ObjectMap<String, Checker> checkerMap = new ObjectMap<>();
        for(String slotName: resourceProvider.getLevelData().getSlots()) {
            Checker checker = () -> {
                ASMProducingItemWidget asmProducingItemWidget = getSlotProductionWidgetMap().get(slotName);
                if(asmProducingItemWidget == null) return false;
                return asmProducingItemWidget.isReadyToClaim();
            };

            checkerMap.put(slotName, checker);
        }
        GameUI.get().getStationSuggestionArrowSystem().setStationAvailabilityCheckerMap(checkerMap);

        GameUI.get().getStationSuggestionArrowSystem().setActive(true);

        // The shop page is only rebuilt if it already exists, so no page is created here.
        if(GameUI.pageExists(NewAsmShopPage.class)) {
            GameUI.createOrGetPage(NewAsmShopPage.class).rebuildContent();
        }

        FileHandle charactersFile = resourceProvider.getCharactersXMLHandle();
        FileHandle survivorFile = resourceProvider.getSurvivorsXMLHandle();

        loadSurvivorsAndCharacters(survivorFile, charactersFile);

        // Created once per controller. Each entry rebinds it to the current boss and each exit
        // unbinds it.
        progressBar = new ASMBossProgressBar();

        // Runs last, once the balance, state and level data are all in place.
        renovateSystem.updateRenovationState();
    }


    /**
     * Decides what the trade screen's open button shows, checking in order: UI readiness, feature
     * state, first global load, being inside the event, a pending gift promise, inbox deliveries,
     * preview permission, and finally an upcoming event. Each hide path returns at once. The
     * gift-promise and inbox branches can clear the promise and re-run the evaluation.
     */
    public static void reEvaluateASMButtonState() {
        PlayerData playerData = API.get(SaveData.class).get();

        boolean featureUnlocked = API.get(TutorialFeatureManager.class).getFeature(ASMEventFeature.class).getState() == TutorialFeatureManager.FeatureState.ACTIVE;
        if(GameUI.get() == null || GameUI.get().getTradeUILayout() == null || GameUI.get().getTradeUILayout().getAsmLteOpenButton() == null) {
            // UI is not ready yet, try again later
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    ASMRushUIController.reEvaluateASMButtonsState();
                }
            }, 5f);
            return;
        }

        ASMLTEOpenButton asmLteOpenButton = GameUI.get().getTradeUILayout().getAsmLteOpenButton();

        if(!featureUnlocked) {
            asmLteOpenButton.hide();
            return;
        }

        // The global system may be missing; only a present system that has not finished its first
        // load hides the button.
        if(API.get(GlobalRushSystem.class) != null && !API.get(GlobalRushSystem.class).isFirstTimeLoadComplete()) {
            asmLteOpenButton.hide();
            return;
        }

        if(isInside()) {
            asmLteOpenButton.hide();
            return;
        }

        // A promise is stored by setLocked when an event ends. While it stands, the button shows
        // the reward state instead of preview or upcoming.
        ASMGiftPromise asmGiftPromise = playerData.getAsmGiftPromise();
        if(asmGiftPromise != null) {
            boolean currentInstanceMatches = false;
            if(get() != null && get().getModel().getEventId().equals(asmGiftPromise.getEId())) {
                currentInstanceMatches = true;
            }

            if(currentInstanceMatches) {
                // The promise time is stored in milliseconds, so both sides are cut to seconds
                // before comparing with 86,400 seconds. A promise stored at 1,000,000,000 ms is
                // 1,000,000 s; at 1,090,000 s the difference is 90,000, so the promise is dropped.
                long timeNow = API.get(PlatformUtils.class).Misc().currentTimeMillis() / 1000L;
                long diff = timeNow  - asmGiftPromise.getTm() / 1000L;
                if(diff > 24 * 60 * 60) {
                    // After clearing, the re-run takes the no-promise branch, and the return keeps
                    // this pass from touching the button again.
                    playerData.setAsmGiftPromise(null);
                    ASMRushUIController.reEvaluateASMButtonsState();
                    return;
                } else {
                    asmLteOpenButton.setRewardState();
                    asmLteOpenButton.show(true);
                }
            } else {
                // When no live controller has this event id, the reward must come from the inbox;
                // without a matching delivery the promise is dropped.
                InboxItemDataModel deliveryInInbox = findAsmDeliveryInInbox(asmGiftPromise);
                if(deliveryInInbox != null) {
                    asmLteOpenButton.setRewardState();
                    asmLteOpenButton.show(true);
                    GameUI.getDialog(EventRewardsDeliveryDialog.class).notifyReceivedDelivery();
                } else {
                    playerData.setAsmGiftPromise(null);
                    ASMRushUIController.reEvaluateASMButtonsState();
                    return;
                }
            }
        } else {
            // Without a promise, any unclaimed "asm" delivery from any event still puts the button
            // in the reward state.
            InboxItemDataModel deliveryInInbox = findFirstAsmDeliveryInInbox();
            if(deliveryInInbox != null) {
                asmLteOpenButton.setRewardState();
                asmLteOpenButton.show(true);

            } else {
                // With no delivery, the delivery dialog is hidden. The button then shows preview
                // for a live controller that allows it, otherwise an upcoming event, otherwise
                // nothing.
                GameUI.getDialog(EventRewardsDeliveryDialog.class).hideIfShown();
                ASMRushController instance = get();
                if(instance != null) {
                    if(instance.isAsmButtonPreviewAllowed()) {
                        asmLteOpenButton.enablePreview(instance);
                        asmLteOpenButton.show(true);
                    } else {
                        if(!showUpcomingAsm(asmLteOpenButton)) {
                            asmLteOpenButton.hide();
                        }
                    }
                } else {
                    if(!showUpcomingAsm(asmLteOpenButton)) {
                        asmLteOpenButton.hide();
                    }
                }
            }
        }
    }

    /**
     * Activates every station as a boost owned by this controller, then re-simulates once after
     * all are active rather than per station.
     */
    private void registerAllASMStations() {
        ASMLteState state = getSaveState().state;
        for(ASMStation station: state.getStations()) {
            API.get(BoosterManager.class).activateBoost(station, this);
        }
        API.get(BoosterManager.class).reSimulate();

        GameUI.createOrGetPage(ASMRenovatePage.class).initSlots();
    }

    /**
     * Activates every manager as a boost, and creates place and automate widgets for station
     * managers and a gain widget for card and currency managers. Card and currency managers are
     * cast to TimeManager, so those types must be TimeManager instances.
     */
    private void registerAllManagers() {
        ASMLteState state = getSaveState().state;
        for(Manager manager: state.getManagers()) {
            API.get(BoosterManager.class).activateBoost(manager, this);

            if(manager.getData().getType() == ManagerType.STATION) {
                StationManager stationManager = (StationManager) manager;
                ASMManagerPlaceWidget managerPlaceWidget = new ASMManagerPlaceWidget(stationManager);
                stationManagersPlaceWidgetList.add(managerPlaceWidget);

                ASMManagerAutomateWidget automateWidget = new ASMManagerAutomateWidget((StationManager) manager);
                managersAutomateWidgetList.add(automateWidget);
            }

            if(manager.getData().getType() == ManagerType.CURRENCY || manager.getData().getType() == ManagerType.CARD) {
                ASMManagerGainItemWidget gainItemWidget = new ASMManagerGainItemWidget((TimeManager) manager);
                managersGainItemWidgetMap.put(manager.getData().getName(), gainItemWidget);
            }
        }
        API.get(BoosterManager.class).reSimulate();
    }

    /**
     * Looks for sound-area-1 to sound-area-4 in the scene and skips missing ones. Hyphens become
     * underscores for the reference name, so "sound-area-2" becomes "sound_area_2" and plays
     * "asm_area_play_sound_area_2_" plus the level audio name. disposeAreasAudio builds the stop
     * name from the same reference name.
     */
    private void setupAreasAudio() {
        areaAKGameObjects = new Array<>();
        String gameAudio = API.get(GameData.class).getCurrentLevelData().getGameAudio();
        Scene activeScene = API.get(World.class).getActiveScene();
        for (int i = 1; i <= 4; i++) {
            String areaName = "sound-area-" + i;
            GameObject areaGO = activeScene.root.getChildByName(areaName, true);
            if(areaGO != null) {
                String areaRefName = areaName.replace("-","_");
                AKGameObject akGameObject = AudioManager.controller().obtainAndRegisterAKGameObject(areaRefName);
                TransformComponent component = areaGO.getComponent(TransformComponent.class);
                Vector2 worldPosition = component.worldPosition;
                akGameObject.updatePosition(worldPosition.x, worldPosition.y, 0);
                areaAKGameObjects.add(akGameObject);
                API.get(AudioController.class).postEvent(akGameObject, "asm_area_play_" + areaRefName + "_" + gameAudio);
            }
        }
    }

    /**
     * Starts idle1 once, and the listener queues idle2 after idle1, idle3 after idle2 and idle1
     * after idle3, each with no delay, so the three clips cycle. Spine events are posted as audio
     * events under their own names.
     */
    private void setupBossAnimation() {
        World world = API.get(World.class);
        Scene activeScene = world.getActiveScene();
        GameObject bossGameObject = activeScene.root.getChildByName("boss", true);
        this.bossGameObject = bossGameObject;

        GameObject gameObject = bossGameObject.getChildByName("asm-boss", false);

        SpineRendererComponent component = gameObject.getComponent(SpineRendererComponent.class);
        component.animationState.setAnimation(0, "idle1", false);

        component.animationState.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                super.complete(entry);
                if(entry.getAnimation().getName().equals("idle1")) {
                    component.animationState.addAnimation(0, "idle2", false, 0f);
                } else if(entry.getAnimation().getName().equals("idle2")) {
                    component.animationState.addAnimation(0, "idle3", false, 0f);
                } else if(entry.getAnimation().getName().equals("idle3")) {
                    component.animationState.addAnimation(0, "idle1", false, 0f);
                }
            }

            @Override
            public void event(AnimationState.TrackEntry entry, Event event) {
                super.event(entry, event);
                // The boss audio object is read when the event fires, not when the listener is
                // made, so it uses the object setupBossAudio assigns later in the same entry.
                API.get(AudioController.class).postEvent(bossAKGameObject, event.getData().getName());
            }
        });
    }

    /**
     * Places the boss audio object at the boss's world position. It needs bossGameObject, which
     * the earlier boss setup calls have set.
     */
    private void setupBossAudio() {
        bossAKGameObject = AudioManager.controller().obtainAndRegisterAKGameObject("ASM Boss");
        TransformComponent component = bossGameObject.getComponent(TransformComponent.class);
        Vector2 worldPosition = component.worldPosition;
        bossAKGameObject.updatePosition(worldPosition.x, worldPosition.y, 0f);
    }

    private void setupBossVisuals() {
        setupBossVisuals(getCurrentStage());
    }

    /**
     * Picks the skin "stage-" plus the stage, so stage 3 uses "stage-3". When the skeleton has no
     * such skin, the current skin stays. setSlotsToSetupPose makes the new skin's attachments show
     * at once.
     */
    public void setupBossVisuals(int stage) {
        World world = API.get(World.class);
        Scene activeScene = world.getActiveScene();
        GameObject bossGameObject = activeScene.root.getChildByName("boss", true);
        this.bossGameObject = bossGameObject;

        GameObject gameObject = bossGameObject.getChildByName("asm-boss", false);

        SpineRendererComponent component = gameObject.getComponent(SpineRendererComponent.class);
        String skinName = "stage-" + stage;
        if(component.skeleton.getData().findSkin(skinName) != null) {
            component.skeleton.setSkin(skinName);
            component.skeleton.setSlotsToSetupPose();
        }
    }

    /**
     * The character runs only when the remote config flag is on and the balance gives a non-zero
     * start amount. A scene without the "rw-uc" object leaves the field null, and an existing
     * character object is reused and set up again. Otherwise the field is cleared, its timer
     * removed and the scene object hidden.
     */
    private void setupRWUCCharacter() {
        World world = API.get(World.class);
        Scene activeScene = world.getActiveScene();
        GameObject ucCharacterGameObject = activeScene.root.getChildByName("rw-uc", true);

        boolean featureOn = API.get(PlatformUtils.class).Firebase().getRCBoolean("feature_rw_uc_on");
        if(featureOn && balance.getUcClaimStartAmount() != 0) {
            if(ucCharacterGameObject == null) {
                ucRwCharacter = null;
            } else {
                if(ucRwCharacter == null) {
                    ucRwCharacter = new UcRwCharacter();
                }

                ucRwCharacter.setGameObject(ucCharacterGameObject);
                ucRwCharacter.setup();
            }
        } else {
            ucRwCharacter = null;
            API.get(TimerManager.class).removeTimer("rw_uc_timer_key");

            if(ucCharacterGameObject != null) {
                ucCharacterGameObject.active = false;
                ucCharacterGameObject.getTopParent(null).hierarchyDirty = true;
            }
        }
    }


    /**
     * Adds production widgets only for slots that the player level data lists as built; later
     * slots get theirs from slotMachineEnabled.
     */
    private void setupStations () {
        LevelData levelData = resourceProvider.getLevelData();
        PlayerLevelData playerLevelData = getSaveState().playerLevelData;
        Array<String> slots = levelData.getSlots();

        for( String slotId: slots ) {
            if(playerLevelData.getSlotLevels().contains(slotId)) {
                addProductionWidgetToSlot(slotId);
            }
        }
    }

    /**
     * Asks the calendar for at most one "asm" event starting within ten days. Ten days is
     * 864,000,000 ms, which still fits in an int before it is added to the long clock value. It
     * returns true only when the realm config payload for that entry names a map, and then sets
     * the button's upcoming state with the entry's start time.
     */
    private static boolean showUpcomingAsm(ASMLTEOpenButton asmLteOpenButton) {
        CalendarSystem instance = API.get(CalendarSystem.class);
        Array<String> upcomingEventIdList = CalendarSystem.getUpcomingEventIdList(new Array<>(), "asm", 1, API.get(PlatformUtils.class).Misc().currentTimeMillis() + 10 * 24 * 60 * 60 * 1000);
        if(!upcomingEventIdList.isEmpty()) {
            CalendarEntry scheduledEvent = instance.getEntryFromEventId(upcomingEventIdList.first());
            RealmClient realmClient = API.get(RealmClient.class);
            RealmConfigResponseModel realmConfigCache = realmClient.getRealmConfigCache();
            if (realmConfigCache != null) {
                JsonValue jsonValue = realmConfigCache.getEntryIdPayloadJsonMap().get(scheduledEvent.getSchedulerEntryId());
                if (jsonValue != null) {
                    String mapName = jsonValue.getString("mapName", null);
                    if (mapName != null) {
                        asmLteOpenButton.setUpcomingState(mapName, scheduledEvent.getStartTimestamp());
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Closes all UI first, then travels using the event's level data, saved player level data and
     * the model's map name. The resulting navigation event triggers the entry sequence.
     */
    private void travelToASMWorld() {
        GameUI.get().closeEverything();

        PlayerLevelData playerLevelData = getSaveState().playerLevelData;


        GameLogic.travelToASM(resourceProvider.getLevelData(), playerLevelData, this.getModel().getMapName());
    }

    /**
     * Unlocks a perk only when the current level defines a booster for it, so perk names the level
     * lacks are skipped quietly.
     */
    private void tryUnlockPerk(String perk) {
        if(API.get(GameData.class).getLevelData().getBoosterByLevelPerkName(perk) == null) return;
        API.get(PerkManager.class).unlockLevelPerk(perk);
    }

    /**
     * Deactivates the station boosts registered on entry. It does not re-simulate, unlike the
     * registration path.
     */
    private void unregisterAllASMStations() {
        ASMLteState state = getSaveState().state;
        for(ASMStation station: state.getStations()) {
            API.get(BoosterManager.class).deActivateBoost(station, this);
        }
    }

    /**
     * Deactivates manager boosts and empties the manager widget lists. The next
     * registerAllManagers then builds fresh widgets instead of appending to old ones.
     */
    private void unregisterAllManagers() {
        ASMLteState state = getSaveState().state;
        for(Manager manager: state.getManagers()) {
            API.get(BoosterManager.class).deActivateBoost(manager, this);
        }
        stationManagersPlaceWidgetList.clear();
        managersAutomateWidgetList.clear();
        managersGainItemWidgetMap.clear();
    }

    /**
     * Adds to the saved total in place, then derives the stage again from it. The stage is saved,
     * and the progress event always fires. When the stage changes, analytics fire for each stage
     * between and the stage-change event fires; otherwise only the boss skin is refreshed. Finally
     * the total is reported and the save marked changed.
     */
    public void addToTotalSC(BigNumber TCValue) {
        BigNumber totalSC = getSaveState().state.getTotalSC();
        int stageBefore = getCurrentStage();
        totalSC.add(TCValue);
        int stage = getCurrentStage();

        API.get(SaveData.class).get().setLastLteStage(stage);

        ASMTCAddedEvent.fire(TCValue);
        ASMProgressChangedEvent.fire(getCurrentProgress(), getMaxProgress(), getCurrentTier(), stage, getTierMaxStage(), progressValues instanceof AsmProgressReverseValues);
        if(stageBefore != stage) {
            int maxStage = getGlobalMaxStage();
            String asmFullName = getCurrentAsmFullName();
            // report every stage passed, not only the last one
            for(int i = stageBefore + 1; true; i++) {
                ASMStageChangedAnalyticsEvent.fire(asmFullName, i, maxStage, getSaveState().state.getRankCache());

                if(i == stage) break;
            }

            ASMStageChangedEvent.fire(stage, stageBefore);

            // Fires on every stage change that lands at or past the last stage of the last tier.
            if(stage >= maxStage) {
                ASMFinalStageCompleteEvent.fire(asmFullName, maxStage, getSaveState().state.getRankCache());
            }

        } else {
            setupBossVisuals();
        }
        reportTotalValue(totalSC);

        reportSaveStateChanged();
    }


    /**
     * Adds the value first, then flies five icons, each 120 units (24 times 5), from the given
     * coordinates to the top panel bar. The bar bounces for 0.15 seconds as each icon arrives.
     */
    public void addToTotalSC(BigNumber TCValue, float sourceX, float sourceY) {
        addToTotalSC(TCValue);
        ProgressBar progressBar = GameUI.get().getAsmUILayout().getTopPanel().getProgressWidget().getProgressBar();
        FlyOutSystem.execute(
                FlyOutSystem
                        .make().size(24 * 5,24 * 5).sourceCoords(sourceX, sourceY)
                        .entityGenerator(() -> {
                            return ImageEntity.make(Resources.getDrawable("asm/ui-asm-points-mini-icon"), 24 * 5);
                        })
                        .targetActor(progressBar)
                        .onIndividualComplete(() -> {
                            MiscUtils.boinkActor(progressBar, 0.15f, 0, false);
                        })
                        .count(5)
        );
    }

    /**
     * Uses the actor's center in global coordinates as the fly-out source.
     */
    public void addToTotalSC(BigNumber TCValue, Actor sourceActor) {
        Vector2 globalCenter = MiscUtils.getGlobalCenter(sourceActor);
        addToTotalSC(TCValue, globalCenter.x, globalCenter.y);
    }


    public void addUpgradeCurrency(int amount) {
        ASMLteState state = getSaveState().state;
        state.addUpgradeCurrency(amount);
    }

    /**
     * Same change to the state as the one-argument form, plus a source event carrying the order
     * item and source ids.
     */
    public void addUpgradeCurrency(int amount, String orderItemId, String sourceId) {
        ASMLteState state = getSaveState().state;
        state.addUpgradeCurrency(amount);
        ASMUpgradeCurrencyEvent.fireSource(orderItemId, sourceId, amount);
    }

    /**
     * Sets each station manager's one-shot clip: "idle" when automated and "produce" when not. It
     * is called on entry and after a station manager upgrade.
     */
    public void checkManagerAutoClaimVisual() {
        ASMLteState state = getSaveState().state;
        for(Manager manager: state.getManagers()) {
            if(manager.getData().getType() == ManagerType.STATION) {
                StationManager stationManager = (StationManager) manager;
                GameObject gameObject = getCachedManagerTalosGO(manager.getName());
                SpineRendererComponent component = gameObject.getComponent(SpineRendererComponent.class);
                if(stationManager.isAutomated()) {
                    component.animationState.setAnimation(0, "idle", false);
                } else {
                    component.animationState.setAnimation(0, "produce", false);
                }
            }
        }
    }

    @Override
    protected ASMRushStateModel createEmptyStateModel() {
        ASMRushStateModel emptyModel = new ASMRushStateModel();
        // A fresh state model gets an empty location before it is handed to the base controller.
        emptyModel.initEmptyLocation();
        return emptyModel;
    }

    @Override
    protected ASMRushResourceProvider createResourceInstance() {
        return new ASMRushResourceProvider(model);
    }

    @Override
    public void dispose() {
        // Clears the static reference after the base cleanup, so static helpers see no controller
        // from then on.
        super.dispose();
        instance = null;
    }

    public ASMLteBalance getBalance() {
        return balance;
    }

    public AsmBoostScreen getBoostManagerScreen() {
        return boostManagerScreen;
    }

    public GameObject getBossGameObject() {
        return bossGameObject;
    }

    /**
     * Resolves the scene path "*.managers.<name>.asm-<name>", so "u1" becomes
     * "*.managers.u1.asm-u1", and caches the first match until the next entry. Array.first throws
     * on an empty result, so the manager object must exist in the active scene.
     */
    public GameObject getCachedManagerTalosGO(String managerTalosName) {
        if(managerCacheName.containsKey(managerTalosName)) {
            return managerCacheName.get(managerTalosName);
        }

        String managerName = "*.managers." + managerTalosName + ".asm-" + managerTalosName;

        Array<GameObject> founds = API.get(World.class).getActiveScene().findGameObjects(managerName);
        GameObject gameObject = founds.first();
        managerCacheName.put(managerTalosName, gameObject);
        return gameObject;
    }

    /**
     * Same caching for slots, with the path "*." plus the slot name. The scene must contain a
     * match.
     */
    public GameObject getCachedSlotTalosGO(String slotName) {
        if(slotCacheName.containsKey(slotName)) {
            return slotCacheName.get(slotName);
        }

        String slotPath =  "*." + slotName;

        Array<GameObject> slots = API.get(World.class).getActiveScene().findGameObjects(slotPath);
        GameObject slotGO = slots.first();
        slotCacheName.put(slotName, slotGO);
        return slotGO;
    }

    /**
     * Builds map.balance.rewards names, such as "m.b.r", in a pooled StringBuilder that is cleared
     * first and freed after toString. It reads the static instance, so it needs a live controller.
     */
    public String getCurrentAsmFullName() {
        ASMRushModel model = ASMRushController.get().getModel();
        StringBuilder stringBuilder = Pools.obtain(StringBuilder.class);
        stringBuilder.setLength(0); // clear it first
        stringBuilder.append(model.getMapName()).append(".").append(model.getBalanceName()).append(".").append(model.getRewardsName());
        String asmFullName = stringBuilder.toString();
        Pools.free(stringBuilder);
        return asmFullName;
    }

    /**
     * Both progress getters write into tmpCurrentStageProgress through the progress-values object,
     * which may count up or down.
     */
    public BigNumber getCurrentGlobalProgress() {
        BigNumber totalSC = getSaveState().state.getTotalSC();
        progressValues.getCurrentGlobalProgress(totalSC, tmpCurrentStageProgress);

        return tmpCurrentStageProgress;
    }

    public BigNumber getCurrentProgress() {
        int currentStage = getCurrentStage();
        BigNumber totalSC = getSaveState().state.getTotalSC();
        progressValues.getCurrentProgress(totalSC, tmpCurrentStageProgress, currentStage);

        return tmpCurrentStageProgress;
    }
    /**
     * The stage comes from the balance applied to the saved total, so it changes only through
     * addToTotalSC or a loaded state.
     */
    public int getCurrentStage() {
        BigNumber totalSC = getSaveState().state.getTotalSC();
        return balance.getStageFromTotalSC(totalSC);
    }

    public int getCurrentTier() {
        return getTier(getCurrentStage());
    }

    public BigNumber getMaxGlobalProgress() {
        return getMaxGlobalProgress(getCurrentStage());
    }

    /**
     * The global maximum comes from the balance directly, while getMaxProgress asks the
     * progress-values object. Both write into tmpStageMaxProgress.
     */
    public BigNumber getMaxGlobalProgress(int stage) {
        balance.getMaxProgressionFromStage(stage, tmpStageMaxProgress);

        return tmpStageMaxProgress;
    }

    public BigNumber getMaxProgress() {
        return getMaxProgress(getCurrentStage());
    }

    public BigNumber getMaxProgress(int stage) {
        progressValues.getMaxProgress(tmpStageMaxProgress, stage);

        return tmpStageMaxProgress;
    }

    @Override
    public String getOwnerId() {
        return "asm_lte";
    }

    /**
     * With tier 0 stages [2,5,9] and tier 1 stages [12,15]: stage 14 returns 12, and stage 12 is
     * the first key of tier 1, so it returns 9 from tier 0. Stage 3 returns 2, and stage 2 returns
     * -1 because no earlier tier exists. A stage past every key, such as 20, falls into the last
     * tier and returns 15.
     */
    public int getPreviousRewardedStage(int stage) {
        int tier = getTier(stage);

        Array<OrderedMap<Integer, RewardPayload>> progressionRewards = rewards.getProgressionRewards();
        // This local shadows the rewards field for the rest of the method and holds only the
        // tier's stage map.
        OrderedMap<Integer, RewardPayload> rewards = progressionRewards.get(tier);
        Array<Integer> keys = rewards.orderedKeys();

        int previousStageKey = -1;

        int firstRewardStage = keys.first();

        if(stage <= firstRewardStage) {
            tier--;
            if(tier < 0) return -1;

            rewards = progressionRewards.get(tier);
            keys = rewards.orderedKeys();
            int lastRewardStage = keys.get(keys.size - 1);
            return lastRewardStage;
        }

        for (Integer key : keys) {
            if(stage <= key) {
                return previousStageKey;
            }
            previousStageKey = key;
        }

        return previousStageKey;
    }

    public ASMRenovateSystem getRenovateSystem() {
        return renovateSystem;
    }

    public Color getRenovationBackgroundColor() {
        return renovationBackgroundColor;
    }

    public Color getRenovationBorderColor() {
        return renovationBorderColor;
    }

    public Color getRenovationSpotColor() {
        return renovationSpotColor;
    }

    public Color getRenovationTitleColor() {
        return renovationTitleColor;
    }

    public RewardPayload getLeaderboardRewardByRank(int personalRank) {
        return rewards.getRewardForRank(personalRank);
    }

    public Array<RewardPayload> getLeaderboardRewards() {
        return rewards.getLeaderboardRewards();
    }

    public LevelData getLevelData() {
        return resourceProvider.getLevelData();
    }

    public ASMManagerSystem getManagerSystem() {
        return managerSystem;
    }

    public UnifiedRewardsData getRewards() {
        return rewards;
    }

    public ObjectMap<String, ASMGatheredItemWidget> getSlotGatheredItemsWidgetMap() {
        return slotGatheredItemsWidgetMap;
    }

    public ObjectMap<String, ASMProducingItemWidget> getSlotProductionWidgetMap() {
        return slotProductionWidgetMap;
    }

    /**
     * Returns the first tier whose last stage is at or above the given stage. With the tiers
     * above, 9 gives 0, 10 gives 1, and 20 falls through to the last tier, 1. With no tiers it
     * returns -1.
     */
    public int getTier(int stage) {
        Array<OrderedMap<Integer, RewardPayload>> progressionRewards = rewards.getProgressionRewards();

        for(int i = 0; i < progressionRewards.size; i++) {
            int maxStage = getTierMaxStage(i);
            if(stage <= maxStage) return i;
        }

        return progressionRewards.size - 1;
    }

    /**
     * The last tier's last key is the final stage that addToTotalSC compares against.
     */
    public int getGlobalMaxStage() {
        return getTierMaxStage(rewards.getProgressionRewards().size - 1);
    }

    public int getTierMaxStage() {
        return getTierMaxStage(getCurrentTier());
    }

    /**
     * Takes the tier's last ordered key as its highest stage, so each tier's stages must be
     * inserted in ascending order.
     */
    public int getTierMaxStage(int tier) {
        OrderedMap<Integer, RewardPayload> rewardsList = rewards.getProgressionRewards().get(tier);
        Array<Integer> stages = rewardsList.orderedKeys();
        int lastStage = stages.get(stages.size - 1);

        return lastStage;
    }

    /**
     * The progression reward of the given stage, from whichever tier lists it; null when the stage
     * has none.
     */
    public RewardPayload getStageRewardPayload(int stage) {
        // Index loops: these lookups run inside loops over the same arrays, and libGDX iterators
        // cannot nest.
        Array<OrderedMap<Integer, RewardPayload>> progressionRewards = rewards.getProgressionRewards();
        // When two tiers list the same stage, the lower tier's payload wins.
        for (int tier = 0; tier < progressionRewards.size; tier++) {
            RewardPayload payload = progressionRewards.get(tier).get(stage);
            if(payload != null) return payload;
        }
        return null;
    }

    /**
     * A stage's reward is claimable once the stage is passed (below the current stage, as the
     * reward widgets show it) and while it is not claimed yet.
     */
    public boolean canClaimStageReward(int stage) {
        // With the current stage at 5, stages 0 to 4 can be claimed once each, and stage 5 only
        // after the player moves past it.
        return stage < getCurrentStage()
                && !getSaveState().state.isStageRewardClaimed(stage)
                && getStageRewardPayload(stage) != null;
    }

    /**
     * Stops at the first claimable stage, so it costs at most one full pass over all keys.
     */
    public boolean hasClaimableStageRewards() {
        Array<OrderedMap<Integer, RewardPayload>> progressionRewards = rewards.getProgressionRewards();
        for (int tier = 0; tier < progressionRewards.size; tier++) {
            Array<Integer> stages = progressionRewards.get(tier).orderedKeys();
            for (int i = 0; i < stages.size; i++) {
                if(canClaimStageReward(stages.get(i))) return true;
            }
        }
        return false;
    }

    /**
     * Marks the stage claimed before granting, so a second tap cannot grant it twice, and saves the
     * state at once.
     */
    public void claimStageReward(int stage, Actor sourceActor) {
        if(!canClaimStageReward(stage)) return;

        getSaveState().state.markStageRewardClaimed(stage);

        RewardPayload payload = getStageRewardPayload(stage);
        String origin = "asm_stage_reward";
        String eventName = getCurrentAsmFullName();
        payload.setOrigin(origin);
        payload.setOriginType("reward");
        payload.setContext("asm");
        payload.setLteEventData(getModel().getEventId(), eventName, getBucketId());
        payload.setSourceActor(sourceActor);

        // The grant gets an empty completion callback, and the claim event below fires right after
        // the grant is requested.
        API.get(TransactionManager.class).grantReward(payload, () -> { });

        // Stages are zero-based; analytics count them from 1.
        RewardClaimEvent.fire(origin, "stage_" + (stage + 1), "asm", getModel().getEventId(), eventName, getBucketId());

        // Each claim is flushed to storage at once, then the event's notification badges are
        // refreshed.
        reportSaveStateChanged();
        flushSaveStateNow();
        updateLteNotifications();
    }

    /**
     * Tries every listed stage, and claimStageReward skips stages that are not yet passed or are
     * already claimed. Each successful claim saves on its own, so three claimable stages mean
     * three flushes.
     */
    public void claimAllStageRewards(Actor sourceActor) {
        Array<OrderedMap<Integer, RewardPayload>> progressionRewards = rewards.getProgressionRewards();
        for (int tier = 0; tier < progressionRewards.size; tier++) {
            Array<Integer> stages = progressionRewards.get(tier).orderedKeys();
            for (int i = 0; i < stages.size; i++) {
                claimStageReward(stages.get(i), sourceActor);
            }
        }
    }

    public UcRwCharacter getUcRwCharacter() {
        return ucRwCharacter;
    }

    /**
     * Empties the caller's array before filling it with the balance's star rewards for the level
     * and star count. Each reward is aimed at the upgrade popup's reward image.
     */
    public void injectStarLevelPayloads(Array<ARewardPayload> rewardArray, int slotLevel, int level) {
        rewardArray.clear();

        // BalanceFormulas.getStarUpgradeReward passes the slot's star count here.
        int slotStarLevel = slotLevel;
        Array<ARewardPayload> starRewards = balance.getStarLevelRewardData().getRewardsFor(balance, level, slotStarLevel);

        Image rewardGoTo = TradePopupManager.get(UpgradeTradePopup.class).getRewardsProgressBar().getRewardImage();
        for(ARewardPayload reward: starRewards) {
            reward.setSourceActor(rewardGoTo);
        }

        rewardArray.addAll(starRewards);
    }

    public boolean isAsmButtonPreviewAllowed() {
        return asmButtonPreviewAllowed;
    }

    /**
     * Joining needs the bucket id from the enter response. It runs both after the enter grant and
     * on chat authentication, so the room is joined whichever happens last.
     */
    public void joinAsmRoom() {
        if(bucketId == null) return;
        API.get(ChatManager.class).tryToJoinRoom(getChatRoomName(), ChatRoomType.EVENT);
    }

    @EventHandler
    public void onChatAuthed(ChatAuthedEvent event) {
        joinAsmRoom();
    }

    /**
     * A locked event only refreshes the button and skips the downloads. Otherwise the preview
     * assets and model data download together, and on success, on the render thread, the
     * controller becomes the static instance, is handed to the main dialog and allows preview. A
     * failed download only logs, and the instance stays null.
     */
    @Override
    public void onControllerCreated() {
        if(model.isLocked()) {
            ASMRushUIController.reEvaluateASMButtonsState();
            return;
        }
        super.onControllerCreated();

        putDefaultLoadingStates();

        GdxPromiseAll.make(requestDownload(RushResourceDownloadType.PREVIEW_ASSETS), requestDownload(RushResourceDownloadType.MODEL_DATA))
                .then(new GdxPromise.OnSuccess<Void>() {
                    @Override
                    public void onSuccess(Void data) {
                        Gdx.app.postRunnable(()->{
                            instance = ASMRushController.this;


                            GameUI.getDialog(ASMMainDialog.class).setASMController(ASMRushController.this);
                            asmButtonPreviewAllowed = true;

                            ASMRushUIController.reEvaluateASMButtonsState();
                        });

                    }
                }, new GdxPromise.OnError() {
                    @Override
                    public void onError(Throwable throwable) {
                        System.out.println("failure to download preview and model data");
                    }
                });
    }

    @Override
    public void onControllerInitialized() {
        super.onControllerInitialized();
    }

    /**
     * The order matters here. bucketId must be set before joinAsmRoom.
     * preFirstEnterInitializations loads rewards, which onPersonalRankChanged needs, otherwise it
     * returns early. Travelling last means the resulting NavigationCompletedEvent finds the controller
     * initialized and the balance ready.
     */
    @Override
    public void onEnterRequestGranted(RushClient.EventEnterResponse response) {
        putDefaultLoadingStates();
        GdxPromiseAll.make(requestDownload(RushResourceDownloadType.USER_STATE), requestDownload(RushResourceDownloadType.MAIN_ASSETS))
                .then(new GdxPromise.OnSuccess<Void>() {
                    @Override
                    public void onSuccess(Void data) {
                        Gdx.app.postRunnable(()-> {
                            // The loading dialog closes before the setup steps run, so the steps
                            // run with it already hidden.
                            GameUI.getDialog(LoadingDialog.class).forceHide();
                            bucketId = response.getBucketId();
                            joinAsmRoom();
                            onControllerInitialized();
                            preFirstEnterInitializations();
                            onPersonalRankChanged(response.getRank());
                            travelToASMWorld();
                            ASMLteEvent.quickFire(getModel().getEventId(), getCurrentAsmFullName(), getSaveState().state.getRankCache(), getCurrentStage(), getBucketId());



                        });

                    }
                }, new GdxPromise.OnError() {
                    @Override
                    public void onError(Throwable throwable) {
                        System.out.println("failure to download user state and main assets");
                        // The error path only hides the loading dialog on the render thread; the
                        // controller stays uninitialized.
                        Gdx.app.postRunnable(() -> GameUI.getDialog(LoadingDialog.class).forceHide());
                    }
                });
    }

    /**
     * Cleans up event data, drops the static reference and stops listening. The button is
     * re-evaluated with no instance, so it can only show a delivery or an upcoming event.
     */
    @Override
    public void onEventComplete() {
        super.onEventComplete();

        cleanupTrash();
        instance = null;
        API.get(EventModule.class).removeEventListener(this);
        ASMRushUIController.reEvaluateASMButtonsState();
    }

    @Override
    public void onEventStart() {
        // Counts one more started event in the shared save data and reports it under the full
        // event name, which needs the static instance to be set.
        super.onEventStart();

        API.get(ASaveData.class).get().lteEventCount++;

        LTEStartedEvent.fire(getCurrentAsmFullName());
    }

    @EventHandler
    public void onFeatureUnlockedEvent(FeatureUnlockedEvent event) {
        if(event.getFeature() == UnlockFeaturePayload.Feature.ASM_EVENTS) {
            ASMRushUIController.reEvaluateASMButtonsState();
        }
    }

    @EventHandler
    public void onLevelStartedEvent(NavigationCompletedEvent event) {
        if(!isControllerInitialized()) return;


        if(API.get(Navigation.class).getState() == Navigation.NavigationState.ASM) {
            isInside = true;
            onASMLocationEntered();
        } else {
            if(isInside) {
                onASMLocationExited();
                isInside = false;
                ASMRushUIController.reEvaluateASMButtonsState();
            }
        }
    }

    @EventHandler
    public void onManagersChanged(ManagerCardChangedEvent event) {
        // Any manager card change rebuilds manager visibility and widget placement from the saved
        // state.
        checkManagerGameObjectsVisibility();
    }


    @EventHandler
    public void onManagersUpgraded(ManagerCardUpgradeEvent event) {
        // Compares the upgraded manager at its previous and current level; a manager now at level
        // 3 is compared with level 2. Station managers show one profit row for their slot and
        // refresh the auto-claim clip. Card and currency managers show the count change on their
        // gain widget. Global and speed managers show one row per slot with the same multipliers.
        String managerName = event.getManagerID();

        ASMLteState saveState = getSaveState().state;
        Manager manager = saveState.getManager(managerName);
        ManagerType type = manager.getData().getType();

        LevelData levelData = getLevelData();

        switch (type) {
            case STATION: {
                StationManager stationManager = (StationManager) manager;

                Array<AsmBoostScreen.BoostData> boostDatas = new Array<>();

                String slotName = getLevelData().getSlotNameByIndex(stationManager.getData().getIndex());

                // The pooled numbers are freed right after the row is built, so the same pair
                // never serves two rows.
                BigNumber before = BigNumber.pool();
                BigNumber after = BigNumber.pool();

                stationManager.getData().getMulByLevel(stationManager.getLevel() - 1, before);
                stationManager.getData().getMulByLevel(stationManager.getLevel(), after);

                boostDatas.add(new AsmBoostScreen.BoostData(slotName, before, after, AsmBoostScreen.BoostType.PROFIT));

                before.free();
                after.free();

                getBoostManagerScreen().show(boostDatas);

                checkManagerAutoClaimVisual();
                break;
            }
            case CARD:
            case CURRENCY: {
                TimeManager timeManager = (TimeManager) manager;
                ASMManagerGainItemWidget gainItemWidget = managersGainItemWidgetMap.get(manager.getData().getName());
                float before = timeManager.getData().getCountByLevel(timeManager.getLevel() - 1);
                float after = timeManager.getData().getCountByLevel(timeManager.getLevel());

                getBoostManagerScreen().show(gainItemWidget, before, after);
                break;
            }
            case GLOBAL:
            case SPEED: {
                Array<AsmBoostScreen.BoostData> boostDatas = new Array<>();

                // Speed managers get the speed row type; global managers get profit.
                AsmBoostScreen.BoostType boostType = type.equals(ManagerType.SPEED) ? AsmBoostScreen.BoostType.SPEED : AsmBoostScreen.BoostType.PROFIT;

                for (String slotId : levelData.getSlots()) {
                    String slotName = slotId;

                    BigNumber before = BigNumber.pool();
                    BigNumber after = BigNumber.pool();

                    manager.getData().getMulByLevel(manager.getLevel() - 1, before);
                    manager.getData().getMulByLevel(manager.getLevel(), after);

                    boostDatas.add(new AsmBoostScreen.BoostData(slotName, before, after, boostType));

                    before.free();
                    after.free();
                }

                boostManagerScreen.show(boostDatas);

                break;
            }
        }
    }

    /**
     * Ignored until a controller is live and its rewards are loaded, which is why the enter
     * sequence loads them first. The rank is cached in the state, where analytics events read it.
     */
    @Override
    protected void onPersonalRankChanged(int newRank) {
        if(get() == null) return;
        if(get().getRewards() == null) return;
        GameUI.get().getAsmUILayout().getGlobalRankingButton().getBadge().setRank(newRank);
        getSaveState().state.setRankCache(newRank);
    }

    @Override
    public void onPreviewLoaded() {


    }

    @Override
    public void openDialog() {
        GameUI.showDialog(ASMMainDialog.class);
    }

    /**
     * Only with the throw-sprite mutation, this throws the delivered slot's icon from a point 0.5
     * above the given position toward the boss, using the mutation's offset.
     */
    public void orderDeliveredToCustomer(String slotName, float showX, float showY) {
        if(throwSpriteMutationData != null) {
            LevelData levelData = getLevelData();

            String icon = levelData.getSlotByName(slotName).getIcon();

            GameObject bossGameObject = getBossGameObject();
            ThrowSpriteToASMBoss.throwSprite(Resources.getDrawable(icon), showX, showY + 0.5f, throwSpriteMutationData.getOffset(), bossGameObject, 10, 0.05f);

        }

    }

    /**
     * Accepts only the first state handed in; later states are ignored while one is held.
     */
    @Override
    protected void replaceCurrentSaveStateWithNew(ASMRushStateModel saveState) {
        if(this.saveState == null) {
            this.saveState = saveState;
            saveStateInitialized = true;
        }
    }

    /**
     * Schedules removal once, after a random delay of 0 to 3 seconds. It then reloads the inbox
     * and runs the callback on the first answer.
     */
    @Override
    public void requestRemoval(Runnable callback) {
        if(removalInitiated) return;
        removalInitiated = true;

        float randomSeconds =  MathUtils.random(0F, 3F);

        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                InboxManager.loadInboxMessages((inboxModel, aBoolean) -> {
                    // Each retry of the load answers as a failure before the final answer, so
                    // the removal runs on the first answer only.
                    if (removalDone) return;
                    removalDone = true;
                    callback.run();
                });
            }
        }, randomSeconds);

    }

    /**
     * Runs once per event. It stores a gift promise with this controller's id and the current time
     * in milliseconds and saves at once; reEvaluateASMButtonState later checks that time against
     * the one-day limit. It closes the main dialog, and a player inside the event is sent back to
     * the trade map and shown the delivery dialog.
     */
    @Override
    public void setLocked() {
        if(getModel().isLocked()) return;
        super.setLocked();

        PlayerData playerData = API.get(SaveData.class).get();

        ASMGiftPromise giftPromise = new ASMGiftPromise();
        giftPromise.setEId(this.getId());
        giftPromise.setTm(API.get(PlatformUtils.class).Misc().currentTimeMillis());
        playerData.setAsmGiftPromise(giftPromise);

        API.get(SaveData.class).save();

        ASMMainDialog asmDialog = GameUI.getDialog(ASMMainDialog.class);

        if(asmDialog.isShown()) {
            asmDialog.forceHide();
        }

        if(isInside) {
            GameLogic.travelToCurrentTrade();
            GameUI.get().hideDialogs();
            GameUI.get().getTradeUILayout().showMain();
            // The boost screen exists only after the first entry setup, hence the null check
            // before interrupting it.
            if(boostManagerScreen != null) {
                boostManagerScreen.interrupt();
            }

            GameUI.showDialog(EventRewardsDeliveryDialog.class);

        }

        ASMRushUIController.reEvaluateASMButtonsState();
    }

    /**
     * Looks the boss up in the active scene again and lets the progress-values object play the
     * effect for the amount.
     */
    public void showBossHitOrHeal(BigNumber amount) {
        World world = API.get(World.class);
        Scene activeScene = world.getActiveScene();
        GameObject bossGameObject = activeScene.root.getChildByName("boss", true);

        progressValues.showProgressEffect(bossGameObject, amount, 50);
    }

    /**
     * Finds the station manager whose index matches the slot's index, plays "produce" once
     * followed by a looping "idle", and stops at the first match.
     */
    public void showManagerAutoProduceAnimation(String slotName) {
        LevelData levelData = getLevelData();
        int index = levelData.getSlotIndexByName(slotName);
        ASMLteState saveState = getSaveState().state;
        for(Manager manager: saveState.getManagers()) {
            if(manager.getData().getType() == ManagerType.STATION) {
                if( ((StationManagerData) manager.getData()).getIndex() == index ) {
                    GameObject gameObject = getCachedManagerTalosGO(manager.getName());
                    SpineRendererComponent component = gameObject.getComponent(SpineRendererComponent.class);

                    component.animationState.setAnimation(0, "produce", false);
                    component.animationState.addAnimation(0, "idle", true, 0f);
                    break;
                }
            }
        }

    }

    /**
     * Unbinds the camera and moves it to the manager's y position over one second with pow3
     * easing. On arrival it plays produce then looping idle and starts the auto-claim effect at
     * the manager's position.
     */
    public void showManagerAutomateEffect(StationManager manager) {
        GameObject gameObject = getCachedManagerTalosGO(manager.getName());
        TransformComponent component = gameObject.getComponent(TransformComponent.class);
        Vector2 worldPosition = component.worldPosition;

        API.get(World.class).getCameraController().unBind();
        API.get(World.class).getCameraController().moveTo(worldPosition.y, 1.0f, Interpolation.pow3, new Runnable() {
            @Override
            public void run() {
                SpineRendererComponent component = gameObject.getComponent(SpineRendererComponent.class);

                component.animationState.setAnimation(0, "produce", false);
                component.animationState.addAnimation(0, "idle", true, 0f);

                ASMSlotAutoClaimEffect.play(worldPosition.x, worldPosition.y);
            }
        });
    }

    /**
     * Throws coins from a point offset by 0.5 on both axes from the slot, and adds a heal entity
     * for the value on the slot object.
     */
    public void showProduceCoinAnim(BigNumber value, String slotName) {
        GameObject slotGameObject = this.getCachedSlotTalosGO(slotName);
        TransformComponent component = slotGameObject.getComponent(TransformComponent.class);
        Vector2 worldPosition = component.worldPosition;

        BounceEntity.throwMany(Resources.getDrawable("ui/ui-mini-coin"), worldPosition.x + 0.5f, worldPosition.y+ 0.5f);

        ASMHealEntity.make(slotGameObject, value , 200f);

    }

    /**
     * Converts hours to seconds for the offline earnings dialog: 2 hours gives 7,200. The second
     * value is one day, 86,400 seconds.
     */
    public void skipTime(int hours) {
        GameUI.showDialog(ASMLteOfflineEarningsDialog.class).setData(hours * 60 * 60, 24 * 60 * 60);
    }

    @EventHandler
    public void slotMachineEnabled(SlotMachineEnabled slotMachineEnabled) {
        if(API.get(Navigation.class).getState() == Navigation.NavigationState.ASM) {
            String slotId = slotMachineEnabled.getSlotId();
            addGatheredItemWidgetToSlot(slotId);
            addProductionWidgetToSlot(slotId);
            checkManagerGameObjectsVisibility();

            int survivorCount = getSaveState().playerLevelData.getSlotStateMap().size;
            if(survivorCount > 1) {
                tryUnlockPerk("addSurvivor" + (survivorCount - 1));
                tryUnlockPerk("hireStaff1");
                if(survivorCount > 2) {
                    tryUnlockPerk("hireStaff2");
                }
                if(survivorCount > 3) {
                    tryUnlockPerk("hireStaff3");
                    tryUnlockPerk("hireStaff4");
                }
                if(survivorCount > 4) {
                    tryUnlockPerk("hireStaff5");
                }

            }

            reportSaveStateChanged();
        }
    }
    /**
     * Spending is a negative addition.
     */
    public void spendUpgradeCurrency(ASMStation<?> station, int currencyAmount) {
        // Spending 30 passes -30 to the currency and records 30 as spent on the station's
        // renovation.
        addUpgradeCurrency(-1  * currencyAmount );
        station.addUCSpentForRenovation(currencyAmount);
    }

    /**
     * Walks every registered notification provider and refreshes only the event's own providers.
     */
    public void updateLteNotifications() {
        for(ObjectMap.Entry<?, INotificationProvider> entry : API.get(NotificationsManager.class).getNotificationProviderMap()) {
            INotificationProvider notificationProvider = entry.value;
            if( notificationProvider instanceof IASMLteNotificationProvider) {
                NotificationsManager.updateNotificationState(notificationProvider);
            }
        }
    }
}
