/*
 * Runs the "asm" limited-time event location as a lazily created singleton. setStarted(model,
 * false) loads the balance, rewards and map XML for the running model, restores or recreates the
 * saved event data, and fills balance, levelData, questSystem and progressValues; the level-start
 * handler needs all of these. When a level starts outside the main game, the class wires stations,
 * managers, quests, the boss, audio and progress widgets into the active scene, and it undoes most
 * of that on the way back. Progress is one total SC BigNumber in the saved state, from which
 * stage, tier and progress values are derived. Two nested helpers handle manager cards and levels
 * and station renovation, reaching the state through get().
 */
package com.dralevia.zombieoutpost.logic.lte.awesome;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.OrderedMap;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.XmlReader;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skin;
import com.dralevia.engine.api.API;
import com.dralevia.engine.audio.AKGameObject;
import com.dralevia.engine.audio.AudioController;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Rarity;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.GameStartEvent;
import com.dralevia.engine.events.list.LTEActivatedEvent;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.boosters.IBoosterOwner;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.lte.ALimitedTimeEvent;
import com.dralevia.engine.logic.lte.LTEData;
import com.dralevia.engine.logic.lte.LTEDescriptor;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.Checker;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.CharacterData;
import com.dralevia.zombieoutpost.data.ChestData;
import com.dralevia.zombieoutpost.data.LevelData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.PlayerLevelData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.SurvivorData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.ASMStationCardsChangedEvent;
import com.dralevia.zombieoutpost.events.LevelStartedEvent;
import com.dralevia.zombieoutpost.events.ManagerCardChangedEvent;
import com.dralevia.zombieoutpost.events.ManagerCardUpgradeEvent;
import com.dralevia.zombieoutpost.events.SlotMachineEnabled;
import com.dralevia.zombieoutpost.events.awesome.ASMCompleteEvent;
import com.dralevia.zombieoutpost.events.awesome.ASMFinalStageCompleteEvent;
import com.dralevia.zombieoutpost.events.awesome.ASMProgressChangedEvent;
import com.dralevia.zombieoutpost.events.awesome.ASMStageChangedAnalyticsEvent;
import com.dralevia.zombieoutpost.events.awesome.ASMStageChangedEvent;
import com.dralevia.zombieoutpost.events.awesome.ASMTCAddedEvent;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.entities.ASMSlotAutoClaimEffect;
import com.dralevia.zombieoutpost.game.gamelogic.Prefabs;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.logic.OfferSystem;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.ASMStationData;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.ManagerData;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.ManagerType;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.StationManagerData;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.Manager;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.StationManager;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.TimeManager;
import com.dralevia.zombieoutpost.logic.lte.awesome.monetization.LTEOfferSystem;
import com.dralevia.zombieoutpost.logic.lte.awesome.mutations.ThrowSpriteMutationData;
import com.dralevia.zombieoutpost.logic.lte.awesome.stations.ASMStation;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.awesome.ASMManagerUnlockNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.awesome.ASMManagerUpgradeNotificationProvider;
import com.dralevia.zombieoutpost.logic.perks.PerkManager;
import com.dralevia.zombieoutpost.logic.shop.ManagerCardPayload;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;
import com.dralevia.zombieoutpost.resources.asm.ASMResources;
import com.dralevia.zombieoutpost.ui.ASMLteOfflineEarningsDialog;
import com.dralevia.zombieoutpost.ui.AsmBoostScreen;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.ASMSpineLeaderboardButton;
import com.dralevia.zombieoutpost.ui.buttons.BottomPanelButton;
import com.dralevia.zombieoutpost.ui.dialogs.lte.awesome.ASMMainDialog;
import com.dralevia.zombieoutpost.ui.entities.BounceEntity;
import com.dralevia.zombieoutpost.ui.entities.FlyOutSystem;
import com.dralevia.zombieoutpost.ui.entities.ImageEntity;
import com.dralevia.zombieoutpost.ui.entities.ThrowSpriteToASMBoss;
import com.dralevia.zombieoutpost.ui.main.MainLayout;
import com.dralevia.zombieoutpost.ui.pages.ShopPage;
import com.dralevia.zombieoutpost.ui.pages.lte.awesome.ASMManagersPage;
import com.dralevia.zombieoutpost.ui.pages.lte.awesome.ASMRenovatePage;
import com.dralevia.zombieoutpost.ui.pages.lte.awesome.ASMShopPage;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.ASMBossProgressBar;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.ASMGatheredItemWidget;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.ASMManagerAutomateWidget;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.ASMManagerGainItemWidget;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.ASMManagerPlaceWidget;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.ASMProducingItemWidget;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.ASMProgressWidget;
import com.dralevia.zombieoutpost.ui.widgets.popup.UpgradePopup;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.ProgressBar;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

/**
 * Registers itself as an event listener on construction and acts as the booster owner "asm_lte"
 * for every manager and station boost it activates.
 */
public class ASMLocationLte extends ALimitedTimeEvent<ASMLteData> implements EventListener, IBoosterOwner {

    public static final float SCAVENGER_VALUE_MIN = 10;

    /**
     * Created by get() and cleared by dispose(); the nested helpers reach all event state through
     * it.
     */
    private static ASMLocationLte instance;

    /**
     * Assigned by setStarted; its hash decides whether the saved data belongs to the event now
     * running.
     */
    private ASMLteSystem.AsmLteModel modelRunning;

    /**
     * Production widgets keyed by slot name. They are added to the game overlay as slots open and
     * removed from it when the player returns to the main game; put replaces an entry with the
     * same slot name.
     */
    private ObjectMap<String, ASMProducingItemWidget> slotProductionWidgetMap = new ObjectMap<>();
    private ObjectMap<String, ASMGatheredItemWidget> slotGatheredItemsWidgetMap = new ObjectMap<>();
    /**
     * Read by station-manager index in checkManagerGameObjectsVisibility, so the order in which
     * registerAllManagers adds station managers has to match those indices; the same holds for
     * managersAutomateWidgetList.
     */
    private Array<ASMManagerPlaceWidget> stationManagersPlaceWidgetList = new Array<>();
    private Array<ASMManagerAutomateWidget> managersAutomateWidgetList = new Array<>();
    /**
     * Only CARD and CURRENCY managers get an entry, keyed by manager name; onManagersUpgraded and
     * checkManagerGameObjectsVisibility look widgets up here.
     */
    private ObjectMap<String, ASMManagerGainItemWidget> managersGainItemWidgetMap = new ObjectMap<>();

    /**
     * Scene objects cached by slot id. They are cleared in setStarted and on every level start,
     * because a new scene holds new objects under the same names.
     */
    private ObjectMap<String, GameObject> slotCacheName = new ObjectMap<>();
    private ObjectMap<String, GameObject> managerCacheName = new ObjectMap<>();

    /**
     * Hash of the model last fully set up; a non-preview setStarted with the same hash and no
     * reset flag reloads nothing.
     */
    private String initializationHash = "";
    private ASMLteBalance balance;
    private LevelData levelData;
    /**
     * Fill color for the boss and top-panel progress bars, read from the map XML or a widget
     * default.
     */
    private Color progressColor;
    /**
     * Audio object that setupBossAudio places at the boss; the boss Spine listener posts its
     * sounds on it.
     */
    private AKGameObject bossAKGameObject;
    /**
     * Remembered on entry so that the exit event name matches the enter event name.
     */
    private String currentMusicName;
    private ManagerCardPayload managerWildcardPayload;
    /**
     * Non-null only when the map has mutations/throwSprite; while it is null,
     * orderDeliveredToCustomer throws nothing.
     */
    private ThrowSpriteMutationData throwSpriteMutationData;

    /**
     * Stays null when the remote flag is off, the balance UC start amount is zero, or the scene
     * has no "rw-uc" object.
     */
    private UcRwCharacter ucRwCharacter;

    public ASMRewardsData getRewards() {
        return rewards;
    }

    private ASMRewardsData rewards;

    public LevelData getLevelData() {
        return levelData;
    }

    /**
     * Rebuilt for each full load, and the previous instance is disposed first; the quest panel's
     * claim callback reads this field at click time.
     */
    private ASMQuestSystem questSystem;

    /**
     * Null until the first level start, where setupBossAnimation and setupBossVisuals look it up
     * under the scene root.
     */
    private GameObject bossGameObject;

    public GameObject getBossGameObject() {
        return bossGameObject;
    }

    /**
     * Created anew on each full non-preview setStarted; finish() and the upgrade handlers rely on
     * it being set.
     */
    private AsmBoostScreen boostManagerScreen;

    public AsmBoostScreen getBoostManagerScreen() {
        return boostManagerScreen;
    }

    private final ASMManagerSystem managerSystem;

    /**
     * Registering here means the event handlers can run before setStarted has loaded anything;
     * most of them use lteData or levelData, so they depend on that order.
     */
    public ASMLocationLte() {
        API.get(EventModule.class).registerEventListener(this);

        // These buffers are allocated once and then reused as outputs by the progress getters
        // instead of allocating per call.
        tmpBigNumber = BigNumber.make(0);
        tmpStageMaxProgress = BigNumber.make(0);
        tmpCurrentStageProgress = BigNumber.make(0);

        managerSystem = new ASMManagerSystem();
    }

    public ObjectMap<String, ASMProducingItemWidget> getSlotProductionWidgetMap() {
        return slotProductionWidgetMap;
    }

    public ObjectMap<String, ASMGatheredItemWidget> getSlotGatheredItemsWidgetMap() {
        return slotGatheredItemsWidgetMap;
    }

    public UcRwCharacter getUcRwCharacter() {
        return ucRwCharacter;
    }

    public ASMManagerSystem getManagerSystem() {
        return managerSystem;
    }

    public ASMLteSystem.AsmLteModel getModelRunning () {
        return modelRunning;
    }

    private Color renovationBackgroundColor;
    private Color renovationBorderColor;
    private Color renovationSpotColor;
    private Color renovationTitleColor;

    public Color getRenovationBackgroundColor () {
        return this.renovationBackgroundColor;
    }

    public Color getRenovationBorderColor () {
        return this.renovationBorderColor;
    }

    public Color getRenovationSpotColor () {
        return this.renovationSpotColor;
    }

    public Color getRenovationTitleColor () {
        return this.renovationTitleColor;
    }

    /**
     * The first call for a slot id searches the active scene for "*.managers.<id>.asm-<id>" (for
     * "u1" that is "*.managers.u1.asm-u1") and caches the first match. The pattern must match at
     * least once, since Array.first() throws on an empty array.
     */
    public GameObject getCachedManagerTalosGO (String slotId) {
        if (managerCacheName.containsKey(slotId)) {
            return managerCacheName.get(slotId);
        } else {
            World world = API.get(World.class);
            Array<GameObject> manager = world.getActiveScene().findGameObjects("*.managers." + slotId + ".asm-" + slotId);
            managerCacheName.put(slotId, manager.first());
            return manager.first();
        }
    }

    /**
     * Same lookup-and-cache scheme as the manager version, using the pattern "*.<id>"; there must
     * be at least one match.
     */
    public GameObject getCachedSlotTalosGO (String slotId) {
        if (slotCacheName.containsKey(slotId)) {
            return slotCacheName.get(slotId);
        } else {
            World world = API.get(World.class);
            Array<GameObject> slot = world.getActiveScene().findGameObjects("*." + slotId);
            slotCacheName.put(slotId, slot.first());
            return slot.first();
        }
    }

    /**
     * Creates the single instance on first use, stores it before setting its descriptor, and gives
     * it the descriptor name "asm". Every later call returns that instance until dispose().
     */
    public static ASMLocationLte get() {
        if(instance == null) {
            ASMLocationLte asmLocationLte = new ASMLocationLte();
            XmlReader xmlReader = new XmlReader();
            instance = asmLocationLte;
            asmLocationLte.setDescriptor(new LTEDescriptor("asm", ASMLocationLte.class));
        }
        return instance;
    }

    public ASMLteBalance getBalance() {
        return balance;
    }

    /**
     * Switches to the main layout and closes dialogs before the system decides whether to show the
     * event's main dialog.
     */
    @Override
    public void mainUIButtonClicked () {
        GameUI.get().getMainLayout().showMain();
        GameUI.get().hideDialogs();
        API.get(ASMLteSystem.class).checkAndShowMainDialog();
    }

    /**
     * Saved data is taken as it is; its state is filled later, in setStarted, by initFromBalance
     * and injectLevelData.
     */
    @Override
    protected void initFrom (ASMLteData lteData) {

    }

    /**
     * Reports a non-fatal record, then builds fresh location data tagged with the running model's
     * hash and clears leftovers from any earlier event.
     */
    @Override
    protected ASMLteData initEmpty () {
        // Wrapped so that a failing report can never stop fresh data from being created.
        try {
            API.get(PlatformUtils.class).Firebase().recordNonFatal(new Exception("initEmpty called for ASMLocationLte"));
        } catch (Exception e) {
            // ignore
        }

        ASMLteData lteData = new ASMLteData();

        // modelRunning can still be null here; initFromData then sets the name once this returns.
        if (modelRunning != null) {
            lteData.setUniqueLteName(modelRunning.getHash());
        }

        lteData.initEmptyLocation();

        cleanupTrash();

        return lteData;
    }

    /**
     * Zeroes the offline earnings buffer, cancels three named timers, resets ASM shop offers and
     * empties both slot widget maps, so nothing from an earlier event leaks into new data.
     */
    private void cleanupTrash () {
        API.get(SaveData.class).get().getLteOfflineEarningsBuffer().setZero();
        API.get(TimerManager.class).removeTimer("asm-tmtpcurrency");
        API.get(TimerManager.class).removeTimer("asm-tmtpcards");
        API.get(TimerManager.class).removeTimer("rw_uc_timer_key");

        API.get(ShopManager.class).resetASMOffers();

        slotProductionWidgetMap.clear();
        slotGatheredItemsWidgetMap.clear();
    }

    /**
     * Both XML files are parsed on every call. A preview builds only balance and rewards for the
     * main dialog and touches neither save data nor the shop. A real start reloads everything only
     * when the model changed or asks for a reset.
     */
    public void setStarted (ASMLteSystem.AsmLteModel model, boolean preview) {
        this.modelRunning = model;

        slotCacheName.clear();
        managerCacheName.clear();

        XmlReader xmlReader = new XmlReader();
        FileHandle balanceHandle = ASMResources.Instance().getBalanceHandle(model);
        FileHandle rewardsHandle = ASMResources.Instance().getRewardsHandle(model);
        XmlReader.Element balanceElement = xmlReader.parse(balanceHandle);
        XmlReader.Element rewardsElement = xmlReader.parse(rewardsHandle);

        if (preview) {
            balance = new ASMLteBalance();
            balance.loadFromXml(balanceElement);
            rewards = new ASMRewardsData();
            rewards.loadFromXml(rewardsElement);

            GameUI.getDialog(ASMMainDialog.class).setLte(this);
        } else {
            // Example: the same hash again with isResetLteData false skips the whole block and
            // keeps the existing balance, rewards, level data and quests.
            if (!model.getHash().equals(initializationHash) || model.isResetLteData()) {
                initializationHash = model.getHash();

                // Must run after modelRunning is assigned, because it compares saved data against
                // that hash, and before initFromBalance below, which needs lteData.
                initFromData();

                boostManagerScreen = new AsmBoostScreen();

                balance = new ASMLteBalance();
                balance.loadFromXml(balanceElement);
                // Chests are injected here because the chestInfo loop in loadNonPreviewResources
                // looks these chests up in the same chest map.
                GameData.get().injectChests(balance.getChestsXml());

                API.get(LTEOfferSystem.class).load(balance.getOffersXml());

                API.get(ShopManager.class).setASMBalance(balance);

                rewards = new ASMRewardsData();
                rewards.loadFromXml(rewardsElement);

                GameUI.getDialog(ASMMainDialog.class).setLte(this);

                ((ASMLteData) lteData).state.initFromBalance(balance);

                // contains level data and other assets
                loadNonPreviewResources(model);

                // Fired only after the balance, rewards and map resources are in place.
                LTEActivatedEvent.fire(getDescriptor().getName());

                ASMRenovateSystem.updateRenovationState();
            }
        }
    }

    /**
     * There are three cases. With no saved data, fresh data is created and force-saved. With saved
     * data whose name differs from the running hash (saved "A", running "B"), it is replaced the
     * same way. Otherwise the saved data is kept. Data without a name then adopts the running
     * hash.
     */
    @Override
    public void initFromData () {
        PlayerData data = API.get(SaveData.class).get();
        ASMLteData asmLTEData = (ASMLteData) data.getAsmLTEData();

        if(asmLTEData == null) {
            // create, new one
            lteData = initEmpty();
            data.setAsmLTEData(lteData);

            API.get(SaveData.class).forceSave();

        } else {
            // modelRunning is dereferenced here, so this path needs setStarted to have assigned it
            // first.
            if (asmLTEData.getUniqueLteName() != null && !asmLTEData.getUniqueLteName().isEmpty() && !asmLTEData.getUniqueLteName().equals(modelRunning.getHash())) {
                lteData = initEmpty();
                data.setAsmLTEData(lteData);
                API.get(SaveData.class).forceSave();
            } else {
                lteData = asmLTEData;
                initFrom(lteData);
            }
        }
        if (lteData.getUniqueLteName() == null || lteData.getUniqueLteName().isEmpty()) {
            lteData.setUniqueLteName(modelRunning.getHash());
        }
    }

    /**
     * Falls back to the save's copy while the field is null, for example after cleanData. This can
     * return null when nothing is saved, which getCurrentStage and getCurrentTier check for.
     */
    @Override
    public ASMLteData getLteData () {
        if (lteData == null) {
            return (ASMLteData) API.get(SaveData.class).get().getAsmLTEData();
        }
        return lteData;
    }

    /**
     * Parses the map XML into level data, feeds it into the state, and then reads optional
     * sections. Missing progressColor, renovation or progressDescending sections fall back to
     * defaults, while managers and chestInfo are required. It also rebuilds the quest system,
     * picks the progress strategy, and loads survivors and characters.
     */
    private void loadNonPreviewResources (ASMLteSystem.AsmLteModel modelRunning) {
        XmlReader xmlReader = new XmlReader();
        XmlReader.Element root = xmlReader.parse(ASMResources.Instance().getMapHandle(modelRunning));
        levelData = new LevelData(root);

        ((ASMLteData)lteData).state.injectLevelData(levelData);

        if(questSystem != null) {
            questSystem.dispose();
        }
        questSystem = new ASMQuestSystem(balance.getAsmQuestsData(), getLteData().state);

        if (root.hasChild("progressColor")) {
            progressColor = Color.valueOf(root.getChildByName("progressColor").getText());
        } else {
            // default color if not provided
            progressColor = ASMProgressWidget.DEFAULT_PROGRESS_FILL_COLOR;
        }

        // Managers named in the map but absent from the state are skipped. Icons get the "asm/"
        // prefix, and short and long descriptions default to an empty string.
        XmlReader.Element managersElement = root.getChildByName("managers");
        Array<XmlReader.Element> managerElementList = managersElement.getChildrenByName("manager");
        for (XmlReader.Element managerElement: managerElementList) {
            String managerId = managerElement.getAttribute("name");
            Manager manager = ((ASMLteData)lteData).state.getManager(managerId);
            if(manager == null) continue;

            ManagerData managerData = manager.getData();
            String managerTitle = managerElement.getAttribute("title");
            String managerDescription = managerElement.getAttribute("short", "");
            String managerLongDescription = managerElement.getAttribute("description", "");

            manager.setIconOverride("asm/" + managerData.getIcon());
            manager.setTitleOverride(managerTitle);

            managerData.setDescription(managerLongDescription);
            managerData.setShortDescription(managerDescription);
            managerData.setTitle(managerTitle);
        }

        // Every chest named here must already be in the chest map, since its entry is updated
        // without a null check.
        XmlReader.Element chestInfoElement = root.getChildByName("chestInfo");
        ObjectMap<String, ChestData> chestMap = GameData.get().getChestMap();
        Array<XmlReader.Element> chestXmlList = chestInfoElement.getChildrenByName("chest");
        for (XmlReader.Element chestXml: chestXmlList) {
            String chestId = chestXml.getAttribute("name");
            String chestTitle = chestXml.getAttribute("title");
            String chestSpine = chestXml.getAttribute("spine");
            String chestIcon = chestXml.getAttribute("icon");
            String chestMiniIcon = chestXml.getAttribute("miniIcon");

            ChestData chestData = chestMap.get(chestId);
            chestData.setTitle(chestTitle);
            chestData.setSpineName(chestSpine);
            chestData.setIconPath(chestIcon);
            chestData.setMiniIconPath(chestMiniIcon);
        }

        // Reset first so that a map without throwSprite turns off throwing left from an earlier
        // event.
        throwSpriteMutationData = null;

        if(root.hasChild("mutations")) {
            XmlReader.Element mutationsXml = root.getChildByName("mutations");
            if (mutationsXml.hasChild("throwSprite")) {
                throwSpriteMutationData = new ThrowSpriteMutationData(mutationsXml);
            }
        }

        // Each renovation attribute falls back on its own to the same defaults the else branch
        // uses, so a partial section still yields four colors.
        if (root.hasChild("renovation")) {
            XmlReader.Element renovationElement = root.getChildByName("renovation");
            this.renovationBackgroundColor = Color.valueOf(renovationElement.get("backgroundColor", "#81756c"));
            this.renovationBorderColor = Color.valueOf(renovationElement.get("borderColor", "#584f47"));
            this.renovationSpotColor = Color.valueOf(renovationElement.get("backgroundSpotColor", "#6f655c"));
            this.renovationTitleColor = Color.valueOf(renovationElement.get("titleColor", ColorLibrary.WHITE.getColor().toString()));
        } else {
            this.renovationBackgroundColor = Color.valueOf("#81756c");
            this.renovationBorderColor = Color.valueOf("#584f47");
            this.renovationSpotColor = Color.valueOf("#6f655c");
            this.renovationTitleColor = ColorLibrary.WHITE.getColor();
        }

        // Parsed with Boolean.parseBoolean, so any text other than "true" (ignoring case) picks
        // the normal ascending values; the reverse strategy also makes ASMProgressChangedEvent
        // report descending progress.
        if (root.hasChild("progressDescending")) {
            boolean reverseProgress = Boolean.parseBoolean(root.getChildByName("progressDescending").getText());
            if (reverseProgress) {
                progressValues = new AsmProgressReverseValues(balance);
            } else {
                progressValues = new AsmProgressNormalValues(balance);
            }
        } else {
            progressValues = new AsmProgressNormalValues(balance);
        }

        GameUI.createOrGetPage(ASMManagersPage.class).initManagers();

        // Each slot's checker looks up its production widget only when it is called. A slot with
        // no widget yet reports false, and a widget added later is picked up without rebuilding
        // the map.
        ObjectMap<String, Checker> checkerObjectMap = new ObjectMap<>();
        Array<String> ids = get().getLevelData().getSlots();
        for (String id :ids) {
            Checker checker = () -> {
                ASMProducingItemWidget widget = get().getSlotProductionWidgetMap().get(id);
                if (widget == null) return false;
                return widget.isReadyToClaim();
            };

            checkerObjectMap.put(id, checker);
        }
        GameUI.get().getStationSuggestionArrowSystem().setStationAvailabilityCheckerMap(checkerObjectMap);

        // Only an existing shop page is remade; a page created later is built with the new balance
        // anyway.
        if(GameUI.pageExists(ASMShopPage.class)) {
            GameUI.createOrGetPage(ASMShopPage.class).remake();
        }

        FileHandle survivorsHandle = ASMResources.Instance().getSurvivorsHandle(modelRunning);
        FileHandle charactersHandle = ASMResources.Instance().getCharactersHandle(modelRunning);
        loadSurvivorsAndCharacters(survivorsHandle, charactersHandle);
    }

    /**
     * Each file is optional. Every entry is stored in GameData by name, replacing any entry with
     * the same name, and only entries flagged as asm are registered with Prefabs.
     */
    private void loadSurvivorsAndCharacters(FileHandle survivorsHandle, FileHandle charactersHandle) {
        if (survivorsHandle.exists()) {
            ObjectSet<SurvivorData> forReinjection = new ObjectSet<>();

            XmlReader xmlReader = new XmlReader();
            XmlReader.Element survivorsXml = xmlReader.parse(survivorsHandle);

            Array<XmlReader.Element> children = survivorsXml.getChildrenByName("survivor");

            for (XmlReader.Element child: children) {
                SurvivorData survivorData = new SurvivorData(child);
                if (survivorData.isAsm()) forReinjection.add(survivorData);
                GameData.get().getSurvivorMap().put(survivorData.getName(), survivorData);
            }

            for (SurvivorData injectable: forReinjection) {
                Prefabs prefabs = API.get(Prefabs.class);
                prefabs.registerExternalSurvivor(injectable);
            }
        }


        if (charactersHandle.exists()) {
            ObjectSet<CharacterData> forReinjection = new ObjectSet<>();

            XmlReader xmlReader = new XmlReader();
            XmlReader.Element survivorsXml = xmlReader.parse(charactersHandle);

            Array<XmlReader.Element> children = survivorsXml.getChildrenByName("character");

            for (XmlReader.Element child: children) {
                CharacterData characterData = new CharacterData(child);
                if (characterData.isAsm()) forReinjection.add(characterData);
                GameData.get().getCharacterMap().put(characterData.getName(), characterData);
            }

            for (CharacterData injectable: forReinjection) {
                Prefabs prefabs = API.get(Prefabs.class);
                prefabs.registerExternalCharacter(injectable);
            }
        }

    }

    /**
     * Converts hours to seconds for the dialog and passes one day in seconds beside it. For
     * example, 2 hours gives 7200 and 86400.
     */
    public void skipTime (int hours) {
        // utilise the offline earnings dialog
        ASMLteOfflineEarningsDialog dialog = GameUI.showDialog(ASMLteOfflineEarningsDialog.class);

        dialog.setData(hours * 60 * 60, 24 * 60 * 60);
    }

    public PlayerLevelData getPlayerDataContext () {
        return lteData.getPlayerLevelData();
    }

    /**
     * getCurrentProgress and getCurrentGlobalProgress both return tmpCurrentStageProgress, and
     * both max getters return tmpStageMaxProgress. Copy a result before calling another getter
     * that shares its buffer.
     */
    private BigNumber tmpBigNumber;
    private BigNumber tmpStageMaxProgress;
    private BigNumber tmpCurrentStageProgress;
    /**
     * Handles both directions of a level switch. Entering the event sets overrides, rebuilds
     * widgets, boosts, the boss and audio; returning to the main game removes widgets, unbinds the
     * bar and deactivates boosts.
     */
    @EventHandler
    public void onLevelStartedEvent (LevelStartedEvent levelStartedEvent) {
        GameLogic gameLogic = API.get(GameLogic.class);
        if (!gameLogic.isInMainGame()) {
            BalanceFormulas.setCustomBalance(balance);
            ShopPage.current = ASMShopPage.class;
            API.get(LTEOfferSystem.class).activate();

            API.get(OfferSystem.class).clearOffers();
            // Shop, offers and balance formulas are switched to the event before any station or
            // manager setup reads them.
            API.get(OfferSystem.class).setActiveTrack(1);

            ASMLteSystem lteSystem = API.get(ASMLteSystem.class);
            int localRank = lteSystem.getRank();
            ASMSpineLeaderboardButton leaderboardButton = (ASMSpineLeaderboardButton)GameUI.get().getMainLayout().getBottomPanel().getGlobalRankingButton();
            leaderboardButton.setRank(localRank);

            // The new scene has new objects under the same names, so the cached lookups must be
            // dropped before the setup below uses them.
            slotCacheName.clear();
            managerCacheName.clear();

            World world = API.get(World.class);
            world.getPeopleSystem().spawnAutoWorker();

            setupStations();
            registerAllManagers();
            // Manager and station boosts are activated together, and each call re-simulates the
            // booster manager once.
            registerAllASMStations();

            // Must follow registerAllManagers, because it reads the place, automate and gain
            // widgets that method creates.
            checkManagerGameObjectsVisibility();
            checkManagerAutoClaimVisual();


            // The callback reads the questSystem field when a claim happens, so a quest system
            // rebuilt later still receives claims.
            GameUI.get().getMainLayout().getAsmQuestPanel().setClaimCallback(new ASMQuestSystem.IClaimCallback() {
                @Override
                public void claim(int questID) {
                    questSystem.tryClaim(questID);
                }
            });

            questSystem.loadCurrentQuests();

            // Progress and max progress come back in different buffers, so both can be passed to
            // the event together.
            BigNumber progress = getCurrentProgress();
            BigNumber maxProgress = getMaxProgress();
            int currentTier = getCurrentTier();
            int currentStage = getCurrentStage();

            int tierMaxStage = getTierMaxStage();

            ASMProgressChangedEvent.fire(progress, maxProgress, currentTier, currentStage, tierMaxStage, progressValues instanceof AsmProgressReverseValues);

            // setupBossAnimation assigns bossGameObject, which setupBossAudio and progressBar.bind
            // below both use.
            setupBossAnimation();
            setupBossVisuals();
            setupRWUCCharacter();

            setupBossAudio();

            // The bar is created once and reused across entries, then bound again to the boss
            // object of the new scene.
            if (progressBar == null) {
                progressBar = new ASMBossProgressBar();
            }
            progressBar.setOverrideColor(progressColor);
            GameUI.getTopPanel().getAwesomeProgressWidget().getProgressBar().setFillColor(progressColor);
            progressBar.setOffset(0, 5.2f);
            progressBar.bind(bossGameObject);

            GameUI.getDialog(ASMLteOfflineEarningsDialog.class).tryShowingRegular();

            handleEnterAudio();
            GameUI.get().getStationSuggestionArrowSystem().setActive(true);

            lteSystem.updateLteNotifications();
        } else {
            // The slot widget maps keep their entries after their actors are removed;
            // setupStations replaces them by slot name on the next entry.
            ShopPage.current = ShopPage.class;
            API.get(LTEOfferSystem.class).deActivate();
            if(questSystem != null) questSystem.deactivateQuests();

            for (ASMProducingItemWidget widget : slotProductionWidgetMap.values()) {
                widget.remove();
            }
            for (ASMGatheredItemWidget widget: slotGatheredItemsWidgetMap.values()) {
                widget.remove();
            }
            for (ASMManagerPlaceWidget widget: stationManagersPlaceWidgetList) {
                widget.remove();
            }
            for (ASMManagerAutomateWidget widget: managersAutomateWidgetList) {
                widget.remove();
            }
            for (ASMManagerGainItemWidget widget: managersGainItemWidgetMap.values()) {
                widget.remove();
            }

            if (ucRwCharacter != null) {
                ucRwCharacter.onSwitchToMainGame();
            }

            if (progressBar != null) {
                progressBar.unbind();
            }

            handleExitAudio();

            // Boosts owned by this object are switched off here; the manager widget lists are
            // cleared, while station boosts are only deactivated.
            unregisterAllManagers();
            unregisterAllASMStations();
            GameUI.get().getStationSuggestionArrowSystem().setActive(false);
        }
    }

    /**
     * A new audio object is obtained and registered on each entry and placed at the boss world
     * position with z set to 0.
     */
    private void setupBossAudio () {
        bossAKGameObject = AudioManager.controller().obtainAndRegisterAKGameObject("ASM Boss");

        TransformComponent bossTransform = bossGameObject.getComponent(TransformComponent.class);
        Vector2 bossPosition = bossTransform.worldPosition;
        bossAKGameObject.updatePosition(bossPosition.x, bossPosition.y, 0);
    }

    /**
     * The level's audio name is stored so that the matching exit event can be posted. An audio
     * name "forest" would post "asm_level_entered_forest".
     */
    private void handleEnterAudio () {
        currentMusicName = API.get(GameData.class).getCurrentLevelData().getGameAudio();
        // numeric audio event id
        AudioManager.controller().postGlobalEvent(1980380449L);
        API.get(AudioController.class).postGlobalEvent("asm_level_entered_" + currentMusicName);
    }

    private void handleExitAudio () {
        // numeric audio event id
        AudioManager.controller().postGlobalEvent(3157717131L);
        API.get(AudioController.class).postGlobalEvent("asm_level_exited_" + currentMusicName);
    }

    /**
     * Only slots already in the player's slot levels get widgets; slots opened later get theirs
     * through slotMachineEnabled.
     */
    private void setupStations() {
        for (String slotName: levelData.getSlots()) {
            if (((ASMLteData) lteData).playerLevelData.getSlotLevels().contains(slotName)) {
                addGatheredItemWidgetToSlot(slotName);
                addProductionWidgetToSlot(slotName);
            }
        }
    }

    private void addGatheredItemWidgetToSlot(String slotName) {
    }

    /**
     * Added to the overlay and mapped by slot name, replacing any widget stored for that name.
     */
    private void addProductionWidgetToSlot(String slotName) {
        ASMProducingItemWidget producingItemWidget = new ASMProducingItemWidget(slotName);

        GameUI.get().getGameOverlay().addActor(producingItemWidget);

        slotProductionWidgetMap.put(slotName, producingItemWidget);
    }

    /**
     * Shows a 100x100 image centred on the source at scale 0.75. For 0.4 s it grows to 1.3 while
     * moving its corner to 200 units above the target. For 0.3 s it shrinks back while moving to
     * the centred target spot, then removes itself.
     */
    private void flyOutItem (Vector2 sourceCoords, Vector2 targetCoords, Drawable drawable) {
        Image image = new Image(drawable, Scaling.fit);
        image.setSize(100, 100);
        image.setPosition(sourceCoords.x - image.getWidth() / 2f, sourceCoords.y - image.getHeight() / 2f);
        image.setOrigin(Align.center);
        GameUI.get().getGameOverlay().addActor(image);
        image.setScale(0.75f);
        image.addAction(Actions.sequence(
                Actions.parallel(
                        Actions.scaleTo(1.3f, 1.3f, 0.4f, Interpolation.pow2),
                        Actions.moveTo(targetCoords.x, targetCoords.y + 200, 0.4f, Interpolation.pow2)
                ),
                Actions.parallel(
                        Actions.scaleTo(0.75f, 0.75f, 0.3f, Interpolation.slowFast),
                        Actions.moveTo(targetCoords.x - image.getWidth() / 2f, targetCoords.y - image.getHeight() / 2f, 0.3f, Interpolation.slowFast)
                ),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        image.remove();
                    }
                })
                ));
    }

    /**
     * Unbinds the camera from whatever it was following and moves it to the boss height over one
     * second; it needs a level start to have set bossGameObject.
     */
    public void navigateToBoss () {
        TransformComponent bossTransform = bossGameObject.getComponent(TransformComponent.class);
        Vector2 topCenter = bossTransform.worldPosition;
        World world = API.get(World.class);
        world.getCameraController().unBind();
        world.getCameraController().moveTo(topCenter.y, 1, Interpolation.pow3);
    }

    /**
     * Looks the boss up by name again rather than using the cached field, and leaves it to the
     * progress strategy whether the effect shows as a hit or a heal.
     */
    public void showBossHitOrHeal (BigNumber heal) {
        World world = API.get(World.class);
        GameObject root = world.getActiveScene().root;
        GameObject bossGO = root.getChildByName("boss", true);

        progressValues.showProgressEffect(bossGO, heal, 50);
    }

    /**
     * Coins burst from half a unit up and right of the slot's world position, and the amount shows
     * as a heal entity on the same slot.
     */
    public void showProduceCoinAnim (BigNumber amount, String localId) {
        GameObject slotGameObject = getCachedSlotTalosGO(localId);
        TransformComponent transformComponent = slotGameObject.getComponent(TransformComponent.class);
        Vector2 position = transformComponent.worldPosition;

        BounceEntity.throwMany(Resources.getDrawable("ui/ui-mini-coin"), position.x + 0.5f, position.y + 0.5f);

        ASMHealEntity.make(slotGameObject, amount, 200f);

    }

    private ASMProgressValues progressValues;

    /**
     * The character is set up only when the remote flag is on, the balance UC claim start amount
     * is non-zero, and the scene has "rw-uc"; one instance is reused across entries. When the
     * feature is off, its timer is cancelled and the object is deactivated. Its top parent is
     * marked dirty so the scene applies the change.
     */
    private void setupRWUCCharacter() {
        World world = API.get(World.class);
        GameObject root = world.getActiveScene().root;

        GameObject ucComponent = root.getChildByName("rw-uc", true);

        if(API.get(PlatformUtils.class).Firebase().getRCBoolean("feature_rw_uc_on") && balance.getUcClaimStartAmount() != 0) {
            if (ucComponent != null) {
                if (ucRwCharacter == null) {
                    ucRwCharacter = new UcRwCharacter();
                }
                ucRwCharacter.setGameObject(ucComponent);
                ucRwCharacter.setup();
            } else {
                ucRwCharacter = null;
            }
        } else {
            ucRwCharacter = null;
            API.get(TimerManager.class).removeTimer("rw_uc_timer_key");
            if(ucComponent != null) {
                ucComponent.active = false;
                ucComponent.getTopParent(null).hierarchyDirty = true;
            }
        }
    }

    /**
     * Derives the stage from the total SC through the balance, and returns 0 while no event data
     * exists.
     */
    public int getCurrentStage() {
        if (getLteData() == null) return 0;
        BigNumber currentTotalSc = getLteData().getState().getTotalSC();
        return balance.getStageFromTotalSC(currentTotalSc);
    }

    public int getCurrentTier() {
        if (getLteData() == null) return 0;
        int currentStage = getCurrentStage();
        return getTier(currentStage);
    }

    /**
     * Returns the first tier whose last rewarded stage is at or above the stage. With tiers ending
     * at 5, 10 and 15, stage 7 gives tier 1 and stage 20 falls through to the last tier, 2. With
     * no tiers at all it returns -1.
     */
    public int getTier(int stage) {
        Array<OrderedMap<Integer, RewardPayload>> progressionRewards = rewards.getProgressionRewards();
        for (int i = 0; i < progressionRewards.size; i++) {
            if (stage <= getTierMaxStage(i)) {
                return i;
            }
        }
        return progressionRewards.size - 1;
    }

    /**
     * The last key of the tier's ordered reward map, so keys must be inserted in ascending stage
     * order.
     */
    public int getTierMaxStage(int tier) {
        OrderedMap<Integer, RewardPayload> stageRewardMap = rewards.getProgressionRewards().get(tier);
        Array<Integer> stages = stageRewardMap.orderedKeys();
        return stages.get(stages.size - 1);
    }

    public int getTierMaxStage() {
        return getTierMaxStage(getCurrentTier());
    }

    public int getGlobalMaxStage() {
        int maxTier = rewards.getProgressionRewards().size - 1;
        return getTierMaxStage(maxTier);
    }

    /**
     * Finds the rewarded stage before the given one, crossing into the previous tier when needed.
     * With tier 0 = {3,5} and tier 1 = {8,10}: stage 9 gives 8, stage 8 is at tier 1's first key
     * and gives 5, stage 4 gives 3, and stage 2 gives -1. A stage past every tier, such as 12,
     * gives 10.
     */
    public int getPreviousRewardedStage(int stage) {
        int tier = getTier(stage);
        Array<OrderedMap<Integer, RewardPayload>> progressionRewards = rewards.getProgressionRewards();

        Array<Integer> stageRewardMap = progressionRewards.get(tier).orderedKeys();
        int smallestStageWithReward = stageRewardMap.first();

        if (stage <= smallestStageWithReward) {
            tier--;
            // does not exist for first tier
            if (tier < 0) return -1;
            stageRewardMap = progressionRewards.get(tier).orderedKeys();
            return stageRewardMap.get(stageRewardMap.size - 1);
        }
        int previous = -1;
        for (Integer current: stageRewardMap) {
            if (stage <= current) {
                return previous;
            }
            previous = current;
        }
        return previous;
    }

    /**
     * Writes into the same buffer as getCurrentProgress, so the value is overwritten by the next
     * call of either.
     */
    public BigNumber getCurrentGlobalProgress() {
        BigNumber currentTotalSc;
        currentTotalSc = getLteData().getState().getTotalSC();

        progressValues.getCurrentGlobalProgress(currentTotalSc, tmpCurrentStageProgress);
        return tmpCurrentStageProgress;
    }

    /**
     * Asks the progress strategy for progress within the current stage, which may count up or down
     * depending on the map setting.
     */
    public BigNumber getCurrentProgress() {
        BigNumber currentTotalSc;
        currentTotalSc = getLteData().getState().getTotalSC();

        progressValues.getCurrentProgress(currentTotalSc, tmpCurrentStageProgress, getCurrentStage());
        return tmpCurrentStageProgress;
    }


    public BigNumber getMaxProgress () {
        return getMaxProgress(getCurrentStage());
    }

    /**
     * Filled by the progress strategy into the shared max buffer.
     */
    public BigNumber getMaxProgress (int stage) {
        progressValues.getMaxProgress(tmpStageMaxProgress, stage);
        return tmpStageMaxProgress;
    }

    public BigNumber getMaxGlobalProgress() {
        return getMaxGlobalProgress(getCurrentStage());
    }

    /**
     * Reads the balance directly instead of the progress strategy, and writes into the same buffer
     * as getMaxProgress.
     */
    public BigNumber getMaxGlobalProgress(int stage) {
        balance.getMaxProgressionFromStage(stage, tmpStageMaxProgress);
        return tmpStageMaxProgress;
    }

    private int getMaxRankForLeaderboardRewards() {
        return getRewards().getMaxRewardedRank();
    }


    public RewardPayload getLeaderboardRewardByRank(int rank) {
        return rewards.getRewardForRank(rank);
    }

    public Array<RewardPayload> getLeaderboardRewards() {
        return rewards.getLeaderboardRewards();
    }

    /**
     * The entries from the superclass are discarded. The slot's level becomes a star level, the
     * balance supplies the rewards for that slot and star level, and each payload uses the upgrade
     * popup's reward image as its source actor.
     */
    @Override
    public void injectStarLevelPayloads (Array<ARewardPayload> payloads, int level, int slot) {
        super.injectStarLevelPayloads(payloads, level, slot);
        payloads.clear();

        int starLevel = BalanceFormulas.getSlotStarLevel(level);
        Array<ARewardPayload> rewardPayloads = balance.getStarLevelRewardData().getRewardsFor(balance, slot, starLevel);

        Image rewardImage = GameUI.getPopup(UpgradePopup.class).getRewardsProgressBar().getRewardImage();
        for (ARewardPayload payload : rewardPayloads) {
            payload.setSourceActor(rewardImage);
        }

        payloads.addAll(rewardPayloads);
    }

    /**
     * Ignored in the main game. Otherwise it adds the slot's widgets, refreshes manager visuals
     * and unlocks perks by opened-slot count. Three opened slots unlock addSurvivor2, hireStaff1
     * and hireStaff2, and five unlock addSurvivor4 and hireStaff1 to 5. One slot unlocks nothing.
     * Unlocks repeat on every call.
     */
    @EventHandler
    public void slotMachineEnabled (SlotMachineEnabled event) {
        if (API.get(GameLogic.class).isInMainGame()) return;

        addGatheredItemWidgetToSlot(event.getSlotId());
        addProductionWidgetToSlot(event.getSlotId());
        checkManagerGameObjectsVisibility();

        int openedSlots = ((ASMLteData) lteData).playerLevelData.getSlotStateMap().size;
        if (openedSlots > 1) {
            tryUnlockPerk("addSurvivor" + (openedSlots - 1));
            tryUnlockPerk("hireStaff1");
            if (openedSlots > 2) {
                tryUnlockPerk("hireStaff2");
            }
            if (openedSlots > 3) {
                tryUnlockPerk("hireStaff3");
                tryUnlockPerk("hireStaff4");
            }
            if (openedSlots > 4) {
                tryUnlockPerk("hireStaff5");
            }
        }

        API.get(ASaveData.class).save();
    }

    /**
     * Unlocks only perks that the current level data defines as boosters, so names missing from a
     * map are skipped quietly.
     */
    private void tryUnlockPerk (String perkName) {
        if (API.get(GameData.class).getLevelData().getBoosterByLevelPerkName(perkName) == null) return;
        API.get(PerkManager.class).unlockLevelPerk(perkName);
    }

    /**
     * Card changes, including the unlock done in addCards, can change which manager objects and
     * widgets should show.
     */
    @EventHandler
    public void onManagersChanged (ManagerCardChangedEvent event) {
        checkManagerGameObjectsVisibility();
    }

    /**
     * Builds boost screen data comparing the multiplier or count at the previous level with the
     * new level. SPEED and GLOBAL managers list every slot, shown as speed or profit respectively.
     * A STATION manager lists only its own slot. CARD and CURRENCY managers show the count change
     * on their gain widget.
     */
    @EventHandler
    public void onManagersUpgraded (ManagerCardUpgradeEvent event) {
        String managerId = event.getManagerID();
        Manager<?> manager = getLteData().getState().getManager(managerId);
        ManagerType type = manager.getData().getType();
        switch (type) {
            case SPEED:
            case GLOBAL: {
                ASMLocationLte lte = get();
                Array<AsmBoostScreen.BoostData> datas = new Array<>();
                AsmBoostScreen.BoostType boostType = type.equals(ManagerType.SPEED) ? AsmBoostScreen.BoostType.SPEED : AsmBoostScreen.BoostType.PROFIT;
                for (String slotName : levelData.getSlots()) {
                    // Pooled numbers are returned to the pool right after each BoostData is
                    // constructed.
                    BigNumber oldMul = BigNumber.pool();
                    BigNumber newMul = BigNumber.pool();
                    manager.getData().getMulByLevel(manager.getLevel() - 1, oldMul);
                    manager.getData().getMulByLevel(manager.getLevel(), newMul);
                    datas.add(new AsmBoostScreen.BoostData(slotName, oldMul, newMul, boostType));
                    oldMul.free();
                    newMul.free();
                }
                lte.getBoostManagerScreen().show(datas);
                break;
            }
            case STATION: {
                StationManager stationManager = (StationManager) manager;
                Array<AsmBoostScreen.BoostData> datas = new Array<>();
                String slotName = levelData.getSlotNameByIndex(stationManager.getData().getIndex());
                BigNumber oldMul = BigNumber.pool();
                BigNumber newMul = BigNumber.pool();
                stationManager.getData().getMulByLevel(stationManager.getLevel() - 1, oldMul);
                stationManager.getData().getMulByLevel(stationManager.getLevel(), newMul);
                datas.add(new AsmBoostScreen.BoostData(slotName, oldMul, newMul, AsmBoostScreen.BoostType.PROFIT));
                oldMul.free();
                newMul.free();
                getBoostManagerScreen().show(datas);
                // An upgrade can change a station manager's automation, so the idle or produce
                // pose is set again.
                checkManagerAutoClaimVisual();
                break;
            }
            case CARD:
            case CURRENCY: {
                TimeManager timeManager = (TimeManager) manager;
                ASMManagerGainItemWidget widget = managersGainItemWidgetMap.get(manager.getData().getName());
                float oldCount = timeManager.getData().getCountByLevel(timeManager.getLevel() - 1);
                float newCount = timeManager.getData().getCountByLevel(timeManager.getLevel());
                getBoostManagerScreen().show(widget, oldCount, newCount);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Adds to the state, where negative amounts spend, and copies the resulting total into the
     * player's save field; no lower bound is checked here.
     */
    public void addUpgradeCurrency (int amount) {
        ASMLteState state = get().getLteData().getState();
        state.addUpgradeCurrency(amount);
        API.get(SaveData.class).get().setLastASMEventUC(state.getUpgradeCurrency());
    }

    /**
     * Spending 30 is passed on as adding -30.
     */
    public void spendUpgradeCurrency (int amount) {
        addUpgradeCurrency(-amount);
    }

    /**
     * Only with the throwSprite mutation: the delivered slot's icon flies from half a unit above
     * the delivery point toward the boss.
     */
    public void orderDeliveredToCustomer (String slotName, float x, float y) {
        if (throwSpriteMutationData != null) {
            String icon = getLevelData().getSlotByName(slotName).getIcon();
            ThrowSpriteToASMBoss.throwSprite(Resources.getDrawable(icon), x, y + 0.5f, throwSpriteMutationData.getOffset(), bossGameObject, 10, 0.05f);
        }
    }

    /**
     * Re-posts the enter audio when the game starts inside the event, and refreshes the renovate
     * button in either case.
     */
    @EventHandler
    public void onGameStartEvent (GameStartEvent event) {
        if (!API.get(GameLogic.class).isInMainGame()) {
            handleEnterAudio();
        }
        ASMRenovateSystem.updateRenovationState();
    }

    /**
     * Picks the boss skin named after the stage, so stage 3 uses "stage-3". If the skeleton has no
     * such skin the current one stays; otherwise slots are reset to the setup pose so the new
     * skin's attachments show.
     */
    private void setupBossVisuals () {
        World world = API.get(World.class);
        GameObject root = world.getActiveScene().root;
        this.bossGameObject = root.getChildByName("boss", true);
        GameObject bossSpine = bossGameObject.getChildByName("asm-boss", false);
        SpineRendererComponent spineRendererComponent = bossSpine.getComponent(SpineRendererComponent.class);

        String currentSkin = "stage-" + getCurrentStage();
        Skin skin = spineRendererComponent.skeleton.getData().findSkin(currentSkin);
        if (skin != null) {
            spineRendererComponent.skeleton.setSkin(currentSkin);
            spineRendererComponent.skeleton.setSlotsToSetupPose();
        }
    }

    private ASMBossProgressBar progressBar;
    /**
     * Plays idle1 once. On completion, the listener queues idle2 after idle1, idle3 after idle2
     * and idle1 after idle3, which loops the three idles. Each Spine event posts two audio events
     * on the boss audio object. The first is named after the skin with hyphens turned to
     * underscores ("stage-3" becomes "asm_boss_skin_set_stage_3"). The second uses the Spine
     * event's own name.
     */
    private void setupBossAnimation () {
        World world = API.get(World.class);
        GameObject root = world.getActiveScene().root;
        this.bossGameObject = root.getChildByName("boss", true);
        GameObject bossSpine = bossGameObject.getChildByName("asm-boss", false);
        SpineRendererComponent spineRendererComponent = bossSpine.getComponent(SpineRendererComponent.class);

        spineRendererComponent.animationState.setAnimation(0, "idle1", false);

        spineRendererComponent.animationState.addListener(new AnimationState.AnimationStateAdapter(){

            @Override
            public void complete (AnimationState.TrackEntry entry) {
                super.complete(entry);

                if (entry.getAnimation().getName().equals("idle1")) {
                    spineRendererComponent.animationState.addAnimation(0, "idle2", false, 0f);
                } else if (entry.getAnimation().getName().equals("idle2")) {
                    spineRendererComponent.animationState.addAnimation(0, "idle3", false, 0f);
                } else if (entry.getAnimation().getName().equals("idle3")) {
                    spineRendererComponent.animationState.addAnimation(0, "idle1", false, 0f);
                }
            }

            @Override
            public void event (AnimationState.TrackEntry entry, Event event) {
                super.event(entry, event);

                String skinName = spineRendererComponent.skeleton.getSkin().getName().replaceAll("-", "_");
                API.get(AudioController.class).postEvent(bossAKGameObject, "asm_boss_skin_set_" + skinName);
                API.get(AudioController.class).postEvent(bossAKGameObject, event.getData().getName());
            }
        });
    }

    /**
     * The Vector2 is the transform's own worldPosition object, read when the camera arrives. On
     * arrival the manager plays "produce" once, then loops "idle", and the auto-claim effect plays
     * at that point.
     */
    public void showManagerAutomateEffect(final StationManager managerBase) {
        GameObject manager = getCachedManagerTalosGO(managerBase.getName());
        TransformComponent transformComponent = manager.getComponent(TransformComponent.class);
        Vector2 vector2 = transformComponent.worldPosition;

        World world = API.get(World.class);

        world.getCameraController().unBind();
        world.getCameraController().moveTo(vector2.y, 1, Interpolation.pow3, new Runnable() {
            @Override
            public void run() {
                SpineRendererComponent spine = manager.getComponent(SpineRendererComponent.class);
                spine.animationState.setAnimation(0, "produce", false);
                spine.animationState.addAnimation(0, "idle", true, 0f);

                ASMSlotAutoClaimEffect.play(vector2.x, vector2.y);
            }
        });
    }


    /**
     * Maps the slot to its index and plays the produce-then-idle sequence on the first station
     * manager with that index; if no manager matches, nothing happens.
     */
    public void showManagerAutoProduceAnimation(String slotName) {
        final int idx = levelData.getSlotIndexByName(slotName);
        Array<? extends Manager> managerList = ((ASMLteData) lteData).state.getManagers();
        for (Manager managerBase: managerList) {
            if (managerBase.getData().getType() == ManagerType.STATION) {
                StationManagerData stationManagerData = (StationManagerData) managerBase.getData();
                if (stationManagerData.getIndex() == idx) {
                    GameObject manager = getCachedManagerTalosGO(managerBase.getName());
                    SpineRendererComponent spine = manager.getComponent(SpineRendererComponent.class);
                    spine.animationState.setAnimation(0, "produce", false);
                    spine.animationState.addAnimation(0, "idle", true, 0f);
                    break;
                }
            }
        }
    }

    /**
     * Automated station managers get "idle" and the others "produce", both set without looping.
     */
    private void checkManagerAutoClaimVisual() {
        Array<? extends Manager> managerList = ((ASMLteData) lteData).state.getManagers();
        for (Manager managerBase: managerList) {
            if (managerBase.getData().getType() == ManagerType.STATION) {
                StationManager manager = (StationManager) managerBase;
                GameObject managerGO = getCachedManagerTalosGO(managerBase.getName());
                SpineRendererComponent spine = managerGO.getComponent(SpineRendererComponent.class);
                if (manager.isAutomated()) {
                    spine.animationState.setAnimation(0, "idle", false);
                } else {
                    spine.animationState.setAnimation(0, "produce", false);

                }
            }
        }
    }

    /**
     * Removes every place widget, hides the fixed manager objects, and then shows only unlocked
     * managers. Each station manager gets its automate widget whether locked or not. Locked ones
     * whose slot is open also get a place widget, and unlocked ones mark their slot as
     * auto-managed in the world. CARD and CURRENCY managers get their gain widget.
     */
    private void checkManagerGameObjectsVisibility() {
        ASMLteState state = getLteData().getState();
        Array<? extends Manager> managerList = state.getManagers();

        World world = API.get(World.class);
        GameObject root = world.getActiveScene().root;
        GameObject managers = root.getChildByName("managers", true);
        for (ASMManagerPlaceWidget widget: stationManagersPlaceWidgetList) {
            widget.remove();
        }
        // Searched recursively, and names missing from the scene are skipped.
        String[] managerObjectNames = new String[]{"u1", "u2", "u3", "u4", "u5", "global1", "global2", "speed", "currency", "cards"};
        for (String childName : managerObjectNames) {
            GameObject managerGO = managers.getChildByName(childName, true);
            if (managerGO != null) {
                managerGO.active = false;
            }
        }

        for (Manager manager : managerList) {
            // Each manager in the state must have a direct child of "managers" with its name,
            // since the result is used without a null check.
            GameObject managerGO = managers.getChildByName(manager.getData().getName(), false);
            // Visible only when unlocked; marking the top parent dirty makes the scene apply the
            // change.
            managerGO.active = !manager.isLocked();
            managerGO.getTopParent(null).hierarchyDirty = true;
            TransformComponent transformComponent = managerGO.getComponent(TransformComponent.class);

            if (manager.getData().getType() == ManagerType.STATION) {
                StationManagerData tmd = (StationManagerData) manager.getData();
                managersAutomateWidgetList.get(tmd.getIndex()).setWorldPosition(transformComponent.position);
                GameUI.get().getGameOverlay().addActor(managersAutomateWidgetList.get(tmd.getIndex()));
                if (manager.isLocked()) {
                    String slotName = levelData.getSlotNameByIndex(tmd.getIndex());
                    if (((ASMLteData) lteData).playerLevelData.getSlotLevels().contains(slotName)) {
                        stationManagersPlaceWidgetList.get(tmd.getIndex()).setWorldPosition(transformComponent.position);
                        GameUI.get().getGameOverlay().addActor(stationManagersPlaceWidgetList.get(tmd.getIndex()));
                    }
                } else {
                    world.setSlotAutoManagerEnabled(levelData.getSlotNameByIndex(tmd.getIndex()));
                }
            } else if (manager.getData().getType() == ManagerType.CARD || manager.getData().getType() == ManagerType.CURRENCY) {
                ASMManagerGainItemWidget widget = managersGainItemWidgetMap.get(manager.getData().getName());
                widget.setWorldPosition(transformComponent.position);
                GameUI.get().getGameOverlay().addActor(widget);
            }
        }
    }

    /**
     * Lets the exit path skip deactivation when managers were never registered.
     */
    private boolean areManagersRegistered = false;
    /**
     * Deactivates each manager's boost owned by this object and drops the widget lists; the actors
     * have already been removed from the overlay by the caller.
     */
    private void unregisterAllManagers() {
        if (!areManagersRegistered) return;
        ASMLteState state = getLteData().getState();
        Array<? extends Manager> managerList = state.getManagers();
        for (Manager manager: managerList) {
            API.get(BoosterManager.class).deActivateBoost(manager, this);
        }

        stationManagersPlaceWidgetList.clear();
        managersAutomateWidgetList.clear();
        managersGainItemWidgetMap.clear();

        areManagersRegistered = false;
    }

    private boolean areASMStationsRegistered = false;
    /**
     * Deactivates every station boost owned by this object.
     */
    private void unregisterAllASMStations() {
        if (!areASMStationsRegistered) return;
        ASMLteState state = getLteData().getState();
        Array<? extends ASMStation> stationList = state.getStations();
        for (ASMStation station: stationList) {
            API.get(BoosterManager.class).deActivateBoost(station, this);
        }
    }

    /**
     * Activates one boost per manager and builds its widgets by type, then re-simulates boosters
     * once after all managers are added.
     */
    private void registerAllManagers() {
        ASMLteState state = getLteData().getState();
        Array<? extends Manager> managerList = state.getManagers();
        for (Manager manager: managerList) {
            API.get(BoosterManager.class).activateBoost(manager, this);

            if (manager.getData().getType() == ManagerType.STATION) {
                StationManager stationManager = (StationManager) manager;
                ASMManagerPlaceWidget widget = new ASMManagerPlaceWidget(stationManager);
                stationManagersPlaceWidgetList.add(widget);

                ASMManagerAutomateWidget automateWidget = new ASMManagerAutomateWidget(stationManager);
                managersAutomateWidgetList.add(automateWidget);
            }
            if (manager.getData().getType() == ManagerType.CURRENCY || manager.getData().getType() == ManagerType.CARD) {
                ASMManagerGainItemWidget widget = new ASMManagerGainItemWidget((TimeManager) manager);
                managersGainItemWidgetMap.put(manager.getData().getName(), widget);
            }
        }
        API.get(BoosterManager.class).reSimulate();
        areManagersRegistered = true;
    }

    /**
     * Activates one boost per station and re-simulates, then initializes the renovate page slots.
     */
    private void registerAllASMStations() {
        ASMLteState state = getLteData().getState();
        Array<? extends ASMStation> stationList = state.getStations();
        for (ASMStation station: stationList) {
            API.get(BoosterManager.class).activateBoost(station, this);
        }
        API.get(BoosterManager.class).reSimulate();
        areASMStationsRegistered = true;
        GameUI.createOrGetPage(ASMRenovatePage.class).initSlots();
    }

    /**
     * Adds to the state's total SC in place and compares the stage before and after. It fires the
     * added and progress events, announces any stage change, updates the event system and saves.
     */
    public void addToTotalSC(BigNumber amount) {
        BigNumber totalSC = getLteData().getState().getTotalSC();
        int stageBefore = getCurrentStage();
        totalSC.add(amount);
        int stageAfter = getCurrentStage();
        API.get(SaveData.class).get().setLastLteStage(stageAfter);

        ASMTCAddedEvent.fire(amount);

        BigNumber progress = getCurrentProgress();
        BigNumber maxProgress = getMaxProgress();
        int currentTier = getCurrentTier();
        int currentStage = stageAfter;

        int tierMaxStage = getTierMaxStage();

        ASMProgressChangedEvent.fire(progress, maxProgress, currentTier, currentStage, tierMaxStage, progressValues instanceof AsmProgressReverseValues);

        if (stageBefore != stageAfter) {
            // stage changed;
            int max = getGlobalMaxStage();
            String currentLTEName = API.get(SaveData.class).getCurrentLTEFullName();
            // One analytics event per stage gained: going from stage 2 to 5 fires for 3, 4 and 5.
            do {
                ASMStageChangedAnalyticsEvent.fire(currentLTEName, ++stageBefore, max);
            } while (stageBefore != stageAfter);

            ASMStageChangedEvent.fire(stageAfter);

            // Fires on every stage change that reaches or passes the global maximum, not only the
            // first.
            if (stageAfter >= max) {
                ASMFinalStageCompleteEvent.fire(currentLTEName, max);
            }
        } else {
            // On the same stage, the boss skin is reapplied from the current stage.
            setupBossVisuals();
        }

        API.get(ASMLteSystem.class).updateProgress(totalSC);
        API.get(SaveData.class).save();

    }

    public void addToTotalSC(BigNumber amount, Actor from) {
        Vector2 vector2 = MiscUtils.getGlobalCenter(from);
        addToTotalSC(amount, vector2.x, vector2.y);
    }

    /**
     * Progress is added at once, and the animation is only visual: five 120-pixel point icons fly
     * from the given point to the top progress bar, which bounces on each arrival.
     */
    public void addToTotalSC(BigNumber amount, float fromX, float fromY) {
        addToTotalSC(amount);
        ProgressBar progressBar = GameUI.getTopPanel().getAwesomeProgressWidget().getProgressBar();
        FlyOutSystem.execute(FlyOutSystem.make().size(120, 120).sourceCoords(fromX, fromY).entityGenerator(
                () -> ImageEntity.make(Resources.getDrawable("asm/ui-asm-points-mini-icon"), 120)
        ).targetActor(progressBar).onIndividualComplete(
                () -> {
                    MiscUtils.boinkActor(progressBar, 0.15f, 0, false);
                }
        ).count(5));
    }

    /**
     * Needs a full setStarted to have run, since boostManagerScreen is dereferenced.
     */
    @Override
    public void finish () {
        GameUI.get().hideDialogs();
        GameUI.get().getMainLayout().showMain();
        boostManagerScreen.interrupt();
    }

    @Override
    public void setScheduled () {

    }

    @Override
    public void setStarted () {
    }

    /**
     * Owner id that every manager and station boost is activated and deactivated under.
     */
    @Override
    public String getOwnerId () {
        return "asm_lte";
    }

    /**
     * Drops the singleton and its event listener. The next get() builds a new instance, which
     * registers for events again.
     */
    public static void dispose() {
        if(instance != null) API.get(EventModule.class).removeEventListener(instance);
        instance = null;
    }

    /**
     * Clears only the event offer timers; saved data is left for cleanupAfterItsMurdered.
     */
    public void cleanupBeforeItsMurdered () {
        API.get(LTEOfferSystem.class).clearTimers();
    }

    /**
     * Without saved ASM data it just wipes. Otherwise it derives the reached stage from the total
     * SC, and unless the event was claimed fires a completion event with rank, friendly total and
     * stage before wiping. Needs a loaded balance.
     */
    public void cleanupAfterItsMurdered (boolean lteHasBeenClaimed) {
        final LTEData lteData = API.get(SaveData.class).get().getAsmLTEData();
        if(lteData == null || !(lteData instanceof ASMLteData)) {
            cleanData();
            cleanupTrash();
            return;
        }
        BigNumber totalSC = ((ASMLteData) lteData).getState().getTotalSC();
        int maxStage = balance.getStageFromTotalSC(totalSC);
        if (!lteHasBeenClaimed) {
            String bigNumber = totalSC.getFriendlyString().toString();

            ASMCompleteEvent.fire(API.get(ASMLteSystem.class).getRank(), bigNumber, maxStage);
        }

        cleanData();
        cleanupTrash();
    }

    /**
     * Reports a non-fatal record, removes the event data from the save and this object, and
     * force-saves; getLteData returns null until initFromData runs again.
     */
    @Override
    public void cleanData () {
        try {
            API.get(PlatformUtils.class).Firebase().recordNonFatal(new Exception("ASMLocationLte cleanupData called"));
        } catch (Exception e) {
            // ignore
        }
        API.get(SaveData.class).get().setAsmLTEData(null);
        lteData = null;
        API.get(ASaveData.class).forceSave();
    }

    /**
     * Static card and level helpers over the singleton's manager state, plus two instance
     * collections: the managers just unlocked and a rarity cache.
     */
    public static class ASMManagerSystem {
        /**
         * addCards adds a manager here when its first card unlocks it; nothing in this class
         * removes entries.
         */
        private final ObjectSet<Manager<?>> justUnlockedManagerNames = new ObjectSet<>();

        public ObjectSet<Manager<?>> getJustUnlockedManagerNames() {
            return justUnlockedManagerNames;
        }

        public static Array<Manager<?>> getManagers() {
            final ASMLteState state = ASMLocationLte.get().getLteData().getState();
            return state.getManagers();
        }

        public static Manager<?> getManager(String managerName) {
            return ASMLocationLte.get().getLteData().getState().getManager(managerName);
        }

        public static void upgradeManager(String managerName) {
            final Manager<?> manager = getManager(managerName);
            upgradeManager(manager);
        }

        /**
         * Raises the level by one without checking cost or spending cards or currency. It
         * re-simulates boosters, fires the upgrade event that drives the boost screen, and
         * refreshes upgrade notifications.
         */
        public static void upgradeManager(final Manager<?> manager) {
            manager.setLevel(manager.getLevel() + 1);
            final BoosterManager boosterManager = API.get(BoosterManager.class);
            boosterManager.reSimulate();

            ManagerCardUpgradeEvent.fireLevelUp(manager.getName());

            NotificationsManager.updateNotificationState(ASMManagerUpgradeNotificationProvider.class);
        }

        /**
         * Filled per rarity on the first request and reused after that.
         */
        private final ObjectMap<Rarity, Array<Manager<?>>> rarityManagerMap = new ObjectMap<>();

        public Array<Manager<?>> getManagersByRarity(Rarity rarity) {
            if (!rarityManagerMap.containsKey(rarity)) {
                final Array<Manager<?>> managers = new Array<>();
                for (Manager<?> manager : getManagers()) {
                    if (manager.getRarity() == rarity) {
                        managers.add(manager);
                    }
                }
                rarityManagerMap.put(rarity, managers);
            }
            return rarityManagerMap.get(rarity);
        }

        /**
         * Simulates repeated upgrades with cards only, ignoring currency. With cardToLevel
         * [2,4,8], max level 3, level 0 and 7 cards: 2 cards give level 1 with 5 left, 4 cards
         * give level 2 with 1 left, and 8 cards cannot be paid, so it returns 2.
         */
        public static int getPossibleLevelAfterUpgrades(ManagerData managerData, int level, int cards) {
            final int maxLevel = managerData.getMaxPossibleLevel();
            int possibleLevel = level;

            while(possibleLevel < maxLevel) {
                final int requiredCardsForUpgrade = getRequiredCardsForUpgrade(managerData, possibleLevel);
                if(cards < requiredCardsForUpgrade) {
                    break;
                }
                possibleLevel += 1;
                cards -= requiredCardsForUpgrade;
            }
            return possibleLevel;
        }

        public static void addCards(String managerName, int cards) {
            addCards(getManager(managerName), cards);
        }

        /**
         * A locked manager (level -1) receiving positive cards is unlocked at level 0, boosters
         * are re-simulated, and it is recorded as just unlocked. The cards are then added,
         * negative amounts included, and the change event fires in every case.
         */
        public static void addCards(Manager<?> manager, int cards) {
            if (isLocked(manager) && cards > 0) {
                manager.setLevel(0);
                API.get(BoosterManager.class).reSimulate();
                ASMLocationLte.get().getManagerSystem().getJustUnlockedManagerNames().add(manager);
                NotificationsManager.updateNotificationState(ASMManagerUnlockNotificationProvider.class);
            }

            manager.setCards(manager.getCards() + cards);

            if (canAffordUpgrade(manager)) {
                NotificationsManager.updateNotificationState(ASMManagerUpgradeNotificationProvider.class);
            }

            ManagerCardChangedEvent.fireLevelUp(manager.getName());
        }

        public static void spendCards(String managerName, int cards) {
            spendCards(getManager(managerName), cards);
        }

        /**
         * The card count is floored at zero, so spending more than held leaves 0.
         */
        public static void spendCards(Manager<?> manager, int cards) {
            manager.setCards(Math.max(manager.getCards() - cards, 0));

            NotificationsManager.updateNotificationState(ASMManagerUpgradeNotificationProvider.class);

            ManagerCardChangedEvent.fireLevelUp(manager.getName());
        }

        public boolean isLocked(String managerName) {
            return isLocked(getManager(managerName));
        }

        /**
         * Level -1 marks a locked manager; level 0 and above count as unlocked.
         */
        public static boolean isLocked(Manager<?> manager) {
            return manager.getLevel() == -1;
        }

        public static boolean canAffordUpgrade(String managerName) {
            return canAffordUpgrade(getManager(managerName));
        }

        /**
         * Requires enough cards, enough currency and an unlocked manager; the maximum level is not
         * checked here.
         */
        public static boolean canAffordUpgrade(Manager<?> manager) {
            boolean canAffordCards = canAffordCardsForUpgrade(manager);

            ASMLteState state = ASMLocationLte.get().getLteData().getState();
            boolean canAffordCurrency = state.canAffordCurrency(getRequiredCurrencyForUpgrade(manager));

            boolean locked = isLocked(manager);

            return canAffordCards && canAffordCurrency && !locked;
        }

        public static boolean canAffordCardsForUpgrade(Manager<?> manager) {
            return manager.getCards() >= getRequiredCardsForUpgrade(manager);
        }

        public static int getRequiredCardsForUpgrade(Manager<?> manager) {
            final int level = manager.getLevel();
            return getRequiredCardsForUpgrade(manager.getData(), level);
        }

        /**
         * The length check comes first: levels past the table reuse its last entry and negative
         * levels cost nothing. With [2,4,8], level 1 needs 4, level 5 needs 8 and level -1 needs
         * 0.
         */
        public static int getRequiredCardsForUpgrade(ManagerData managerData, int level) {
            if(level >= managerData.getCardToLevel().length) {
                return managerData.getCardToLevel()[managerData.getCardToLevel().length -1];
            }

            if(level < 0) {
                return 0;
            }

            return managerData.getCardToLevel()[level];
        }

        /**
         * Unlike cards, a negative level costs the first entry. With [100,200], level -1 needs 100
         * and level 3 needs 200.
         */
        public static int getRequiredCurrencyForUpgrade(Manager<?> manager) {
            final int level = manager.getLevel();
            final ManagerData managerData = manager.getData();

            if(level >= managerData.getCurrToLevel().length) {
                return managerData.getCurrToLevel()[managerData.getCurrToLevel().length -1];
            }

            if(level < 0) {
                return managerData.getCurrToLevel()[0];
            }

            return managerData.getCurrToLevel()[level];
        }
    }

    public static class ASMRenovateSystem {
        /**
         * idx is the position in the state's station list. It refuses at max level (a negative
         * level counts as 0) or when unaffordable. Otherwise it spends currency and cards,
         * upgrades, saves, fires the renovate event and animates, returning true.
         */
        public static boolean renovateStation(final int idx) {
            ASMStation<?> station = (ASMStation<?>) ASMLocationLte.get().getLteData().getState().getStations().get(idx);
            if(Math.max(station.getLevel(), 0) >= station.getData().getMaxLevel()) {
                return false;
            }

            if(!station.canAffordUpgrade()) {
                return false;
            }

            final ASMLocationLte asmLocationLte = ASMLocationLte.get();

            asmLocationLte.spendUpgradeCurrency(station.getRequiredCurrencyForLevelUp());
            station.spendCards(station.getRequiredCardsForLevelUp());

            station.upgrade();

            final SaveData saveData = API.get(SaveData.class);
            saveData.save();

            ASMRenovateSlotEvent.fire(idx);

            animateRenovation(idx);

            return true;
        }

        /**
         * Runs after the upgrade, so level - 1 is the level before it. Only speed or profit
         * multipliers that actually changed are shown, and all four pooled numbers are freed after
         * the screen gets its data.
         */
        private static void animateRenovation(int idx) {
            ASMStation<?> station = (ASMStation<?>) ASMLocationLte.get().getLteData().getState().getStations().get(idx);
            final ASMLocationLte asmLocationLte = ASMLocationLte.get();
            final String stationLocalSlot = asmLocationLte.getLevelData().getSlotNameByIndex(idx);

            final int currentLevel = station.getLevel() - 1;
            final int newLevel = station.getLevel();

            final ASMStationData stationData = station.getData();
            final BigNumber oldSpeed = BigNumber.pool().set(stationData.getSpeedMulByLevel(currentLevel));
            final BigNumber newSpeed = BigNumber.pool().set(stationData.getSpeedMulByLevel(newLevel));

            final Array<AsmBoostScreen.BoostData> datas = new Array<>();
            if(!oldSpeed.equals(newSpeed)) {
                datas.add(new AsmBoostScreen.BoostData(stationLocalSlot, oldSpeed, newSpeed, AsmBoostScreen.BoostType.SPEED));
            }

            final BigNumber oldProfit = stationData.getProfitMulByLevel(currentLevel, BigNumber.pool());
            final BigNumber newProfit = stationData.getProfitMulByLevel(newLevel, BigNumber.pool());
            if(!oldProfit.equals(newProfit)) {
                datas.add(new AsmBoostScreen.BoostData(stationLocalSlot, oldProfit, newProfit, AsmBoostScreen.BoostType.PROFIT));
            }
            asmLocationLte.getBoostManagerScreen().show(datas);

            asmLocationLte.checkManagerAutoClaimVisual();

            oldSpeed.free();
            newSpeed.free();
            oldProfit.free();
            newProfit.free();
        }

        public static boolean isMaxed(int idx) {
            return isMaxed((ASMStation<?>) ASMLocationLte.get().getLteData().getState().getStations().get(idx));
        }

        public static boolean isMaxed(ASMStation<?> station) {
            return station.getLevel() >= station.getData().getMaxLevel();
        }

        /**
         * Negative counts are allowed and not floored; the change event carries the station's data
         * index.
         */
        public static void addCards(ASMStation<?> station, int cards) {
            station.setCards(station.getCards() + cards);

            ASMStationCardsChangedEvent.fire(station.getData().getIndex());
        }

        public static void spendCards(ASMStation<?> station, int cards) {
            ASMRenovateSystem.addCards(station, -cards);
        }

        /**
         * Returns quietly while the balance or main layout is not ready. A balance with no
         * stations labels and locks the renovate button; otherwise the button is unlocked.
         */
        public static void updateRenovationState() {
            final ASMLocationLte asmLocationLte = ASMLocationLte.get();

            if(asmLocationLte == null) {
                return;
            }

            final ASMLteBalance balance = asmLocationLte.getBalance();

            if(balance == null) {
                return;
            }

            final MainLayout mainLayout = GameUI.get().getMainLayout();

            if(mainLayout == null) {
                return;
            }

            final BottomPanelButton asmRenovateButton = mainLayout.getBottomPanel().getAsmRenovateButton();

            if(balance.getStationsData().isEmpty()) {
                asmRenovateButton.setButtonName(I18NKeys.NO_RENOVATIONS_FOR_THIS_EVENT.getKey());
                asmRenovateButton.lockWithName();
            } else {
                asmRenovateButton.unlock();
            }
        }

        /**
         * Same card-only simulation as for managers. With cardToLevel [3,5], max level 2, level 0
         * and 9 cards: 3 cards give level 1 with 6 left, 5 cards give level 2, and it stops at the
         * maximum, returning 2.
         */
        public static int getPossibleLevelAfterUpgrades(ASMStationData stationData, int level, int cards) {
            final int maxLevel = stationData.getMaxLevel();
            int possibleLevel = level;

            while(possibleLevel < maxLevel) {
                final int requiredCardsForUpgrade = getRequiredCardsForUpgrade(stationData, possibleLevel);
                if(cards < requiredCardsForUpgrade) {
                    break;
                }
                possibleLevel += 1;
                cards -= requiredCardsForUpgrade;
            }
            return possibleLevel;
        }

        /**
         * Indexes the table directly, so level must lie between 0 and its length minus one.
         */
        public static int getRequiredCardsForUpgrade(ASMStationData stationData, int level) {
            return stationData.getCardToLevel()[level];
        }
    }
}
