/*
 * Runs the outpost game's session flow. It reacts to engine events, moves the player between the
 * home world, the main trade level and the ASM level, and keeps per-level UI in step with the save
 * data, such as slot notification widgets and bubbles attached to people. Each travel method
 * builds a Navigation.TransitionConfig. Its startLogic cleans up the old level and loads or
 * advances level data, and its endLogic switches the view and unpauses the world. The
 * firstTimeNavigating flag, reset by moveToLevel and cleared by the next trade or ASM
 * NavigationCompletedEvent, triggers initTrading once per entered level. Shared instance state
 * includes the widget map, the person-to-bubble map, the level-progress tracker and the last boost
 * multiplier.
 */
package com.dralevia.zombieoutpost.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.PreloadingEvent;
import com.dralevia.engine.events.PushEvent;
import com.dralevia.engine.events.aq.AnalyticsLevelStartEvent;
import com.dralevia.engine.events.aq.BoostRateEvent;
import com.dralevia.engine.events.aq.GameStartFunnel;
import com.dralevia.engine.events.aq.LevelEvent;
import com.dralevia.engine.events.aq.LevelProgressEvent;
import com.dralevia.engine.events.list.BoosterMultipliersUpdated;
import com.dralevia.engine.events.list.CurrencyUpdated;
import com.dralevia.engine.events.list.GameStartEvent;
import com.dralevia.engine.events.list.GameTickEvent;
import com.dralevia.engine.events.list.QuestCompleteEvent;
import com.dralevia.engine.events.list.billing.MissionGunHackRestore;
import com.dralevia.engine.events.timedresets.DailyResetEvent;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.boosters.IBoosterOwner;
import com.dralevia.engine.logic.quests.AQuest;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.platform.CommonBilling;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.communication.activity.types.LevelPassActivityModel;
import com.dralevia.zombieoutpost.communication.activity.types.ReachedLocationActivityModel;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.LevelData;
import com.dralevia.zombieoutpost.data.LevelPerkData;
import com.dralevia.zombieoutpost.data.LocationData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.PlayerLevelData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.WorkerUnlockState;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.ASMFirstEnteredEvent;
import com.dralevia.zombieoutpost.events.LevelUpEvent;
import com.dralevia.zombieoutpost.events.LootZombieTouchedEvent;
import com.dralevia.zombieoutpost.events.SlotUnlocked;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.events.StartTravelEvent;
import com.dralevia.zombieoutpost.events.devlist.ScreenTime;
import com.dralevia.zombieoutpost.events.devlist.SessionStartEvent;
import com.dralevia.zombieoutpost.events.nav.FirstTimeInTradeEvent;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.events.nav.PostLevelUpEvent;
import com.dralevia.zombieoutpost.farm.world.Farm;
import com.dralevia.zombieoutpost.game.gamelogic.GameLogicFlags;
import com.dralevia.zombieoutpost.game.gamelogic.PeopleSystem;
import com.dralevia.zombieoutpost.game.gamelogic.ScavengerManager;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.game.gamelogic.bubbles.Attachable;
import com.dralevia.zombieoutpost.game.gamelogic.bubbles.BubbleType;
import com.dralevia.zombieoutpost.game.gamelogic.orders.OrderState;
import com.dralevia.zombieoutpost.game.gamelogic.pathing.LocationWithFloat;
import com.dralevia.zombieoutpost.game.gamelogic.people.Customer;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.people.PersonType;
import com.dralevia.zombieoutpost.game.gamelogic.people.Scavenger;
import com.dralevia.zombieoutpost.game.gamelogic.people.Worker;
import com.dralevia.zombieoutpost.game.gamelogic.people.Zombie;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.Task;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.scavenger.ScavengerExitingTask;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.scavenger.ScavengerGoingToWorkTask;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.logic.GameParams;
import com.dralevia.zombieoutpost.logic.OfferSystem;
import com.dralevia.zombieoutpost.logic.TradeLevelManager;
import com.dralevia.zombieoutpost.logic.leaderboard.RemoteSaveDataManager;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.perks.PerkManager;
import com.dralevia.zombieoutpost.logic.quests.AHarborPassQuest;
import com.dralevia.zombieoutpost.logic.quests.MainGameQuest;
import com.dralevia.zombieoutpost.logic.quests.TimeQuest;
import com.dralevia.zombieoutpost.logic.quests.asm.ASMQuest;
import com.dralevia.zombieoutpost.logic.shop.ScalableSCPayload;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.types.SourceType;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.types.SourceTypeSourceIdProvider;
import com.dralevia.zombieoutpost.logic.stat.GlobalStatChangeListener;
import com.dralevia.zombieoutpost.resources.DownloadCallback;
import com.dralevia.zombieoutpost.resources.main.LocationModel;
import com.dralevia.zombieoutpost.resources.main.LocationResources;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.screens.OutpostGameScreen;
import com.dralevia.zombieoutpost.shop.and.offers.descriptors.simple.SimpleOfferDescriptionData;
import com.dralevia.zombieoutpost.shop.and.offers.placements.shop.base.BaseShopPage;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.ANewShopWidget;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items.MissionsItemOfferWidget;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.OrderBubble;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.TradePopupManager;
import com.dralevia.zombieoutpost.ui.cutScenes.CinematicScreen;
import com.dralevia.zombieoutpost.ui.dialogs.offers.ScavengerScreen;
import com.dralevia.zombieoutpost.ui.dialogs.offers.ZombieKillRewardDialog;
import com.dralevia.zombieoutpost.ui.entities.FlyOutCurrency;
import com.dralevia.zombieoutpost.ui.entities.MainGameQuestEntity;
import com.dralevia.zombieoutpost.ui.main.layouts.TradeUILayout;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;
import com.dralevia.zombieoutpost.ui.screens.ConversationScreen;
import com.dralevia.zombieoutpost.ui.screens.LevelCompleteRewardsDropScreen;
import com.dralevia.zombieoutpost.ui.utils.Emojis;
import com.dralevia.zombieoutpost.ui.widgets.InGameNotificationWidget;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;
import com.lorbenia.talos.runtime.scene.utils.propertyWrappers.PropertyWrapper;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameLogic implements EventListener, Disposable {
    private final static Logger log = LoggerFactory.getLogger(GameLogic.class);
    public static int MISSING_TINY_AMOUNT_OF_GEMS_FOR_RW = 5;
    /**
     * Maps each quest class to the strategy that reacts to its completion. The map is filled once
     * in the static block below and is read by getStrategyForQuest, first by exact class and then
     * by assignability.
     */
    private static final ObjectMap<Class<? extends AQuest>, QuestCompleteHandleStrategy> questCompleteHandleStrategyMap = new ObjectMap<>();

    static {
        questCompleteHandleStrategyMap.put(MainGameQuest.class, new MainGameQuestCompleteHandleStrategy());
        questCompleteHandleStrategyMap.put(ASMQuest.class, new ASMQuestCompleteHandleStrategy());
        questCompleteHandleStrategyMap.put(AHarborPassQuest.class, new PassQuestCompleteHandleStrategy());
        questCompleteHandleStrategyMap.put(TimeQuest.class, new TimeQuestCompleteHandleStrategy());
    }

    /**
     * Shared scratch number returned by getPerkUnlockPrice. Every call overwrites it, so a caller
     * that needs to keep a price must copy it before the next call.
     */
    private static final BigNumber tempBigNumber = new BigNumber();

    private ScavengerManager scavengerManager;
    private ScavengerScreen scavengerScreen;

    public ObjectMap<String, InGameNotificationWidget> getNotificationWidgets() {
        return notificationWidgets;
    }

    /**
     * Notification widgets keyed by slot name. The create methods fill it, checkSlotActions and
     * showNotificationOn read it, and reset removes every widget from the stage and clears the
     * map. Between a reset and the next initTrading the map is empty, so slot checks change
     * nothing on screen.
     */
    private ObjectMap<String, InGameNotificationWidget> notificationWidgets = new ObjectMap<>();

    /**
     * Holds at most one bubble per person. The attach methods put entries, the update, hide and
     * remove methods look them up, and reset detaches every bubble and clears the map. A second
     * attach for the same person replaces the entry, so only the newest bubble is reachable
     * afterwards.
     */
    private ObjectMap<Person, Attachable> personAttachableMap = new ObjectMap<>();
    private GameLogicFlags gameLogicFlags = new GameLogicFlags();
    /**
     * Holds the level context that moveToLevel last received. Comparing it by identity with the
     * incoming context decides whether the location scene must be reloaded.
     */
    private PlayerLevelData levelDataContext;

    public GameLogicFlags getGameLogicFlags() {
        return gameLogicFlags;
    }

    /**
     * Seconds accumulated from game ticks since the last ScreenTime event.
     */
    private float timer;

    public int scavengerCount = 0;
    public ObjectIntMap<String> miniOfferCounts = new ObjectIntMap<>();

    /**
     * Registers this object with the EventModule so the handlers below start receiving events. The
     * OrderListener and GlobalStatChangeListener instances are not stored; they are built only for
     * what their constructors do.
     */
    public GameLogic() {
        EventModule eventModule = API.get(EventModule.class);
        eventModule.registerEventListener(this);
        new OrderListener();
        new GlobalStatChangeListener();
    }

    public int getScavengerCount() {
        return scavengerCount;
    }

    public void setScavengerCount(int scavengerCount) {
        this.scavengerCount = scavengerCount;
    }

    public ObjectIntMap<String> getMiniOfferCounts() {
        return miniOfferCounts;
    }

    public ScavengerScreen getScavengerScreen() {
        return scavengerScreen;
    }

    public ScavengerManager getScavengerManager() {
        return scavengerManager;
    }

    /**
     * Starts true and is set back to true by moveToLevel whenever the location must reload. The
     * first trade or ASM navigation after that fires FirstTimeInTradeEvent and clears the flag, so
     * initTrading runs once per entered level and not on every navigation.
     */
    private boolean firstTimeNavigating = true;

    /**
     * Handles NavigationCompletedEvent only for the TRADE and ASM states. The home state never
     * clears the flag, so the one-time trade setup waits until the player actually reaches a
     * level.
     */
    @EventHandler
    public void onLevelStartedEvent(NavigationCompletedEvent event) {
        Navigation.NavigationState state = event.getState();
        if (state == Navigation.NavigationState.TRADE || state == Navigation.NavigationState.ASM) {
            if (firstTimeNavigating) {
                FirstTimeInTradeEvent.quickFire();
                firstTimeNavigating = false;
            }
        }
    }

    /**
     * Runs the one-time level setup using the navigation state current at that moment, so TRADE
     * and ASM get different widget sets. It then plays the level's conversation if this level data
     * has not been seen yet.
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onFirstTimeTradeEvent(FirstTimeInTradeEvent event) {
        initTrading(API.get(Navigation.class).getState());

        checkConversationsAndShow();
    }

    /**
     * Order matters here. Widgets must exist before checkSlotActions can set their visibility.
     * Workers are then brought in line with the save. The progress tracker is rebuilt last, from
     * the saved progress, so analytics do not refire for intervals already passed.
     */
    public void initTrading(Navigation.NavigationState state) {
        createNotificationsWidgets(state);
        checkSlotActions();
        invalidateWorkers();
        resetProgressTracker();
    }

    /**
     * Plays the current level's conversation at most once per main-game level data. Only the
     * main-game level data's flag is read, even when called from ASM.
     */
    private void checkConversationsAndShow() {
        PlayerLevelData levelData = API.get(SaveData.class).get().getMainGameLevelData();
        boolean hasSeen = levelData.isHasSeen();

        if(hasSeen) return;

        // The flag is set before the conversation is scheduled. A level without a conversation id
        // is therefore also marked as seen, and it will not be checked again.
        levelData.setHasSeen(true);

        LevelData currentLevelData = API.get(GameData.class).getCurrentLevelData();
        if(currentLevelData.getConversationId() != null) {

            // Deferred with postRunnable so the conversation starts on a later frame, after the
            // current event dispatch and level setup have finished.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    ConversationScreen.play(currentLevelData.getConversationId());
                }
            });
        }
    }

    /**
     * Unlocking or upgrading a slot changes the costs and the affordability, so both events
     * re-evaluate every slot badge.
     */
    @EventHandler
    public void onSlotUnlocked(SlotUnlocked event) {
        checkSlotActions();
    }

    @EventHandler
    public void onSlotUpgraded(SlotUpgraded event) {
        checkSlotActions();
    }

    /**
     * Only soft-currency changes matter, since checkSlotActions prices unlocks and upgrades in
     * Currency.SC alone.
     */
    @EventHandler
    public void onCurrencyUpdated(CurrencyUpdated event) {
        if (event.getCurrency() == Currency.SC) {
            checkSlotActions();
        }
    }

    /**
     * Creates widgets only for the slots the ASM rush balance leaves active, taking them from the
     * front of the slot list.
     */
    private void createEventNotificationWidgets() {
        ObjectMap.Keys<String> slotList = API.get(GameData.class).getCurrentLevelData().getSlotList();

        int buildingOffset = ASMRushController.get().getBalance().getBuildingOffset();

        Array<String> slots = slotList.toArray();

        // Example: 8 slots with a building offset of 3 gives a count of 5, so slots 0 to 4 get
        // widgets. An offset of 10 gives max(-2, 0), which is 0, so no widgets are made.
        int count = Math.max(slots.size - buildingOffset, 0);

        // Caps a negative offset. With 8 slots and an offset of -2 the count would be 10, and
        // clamping brings it back to 8 so that slots.get stays in range.
        count = MathUtils.clamp(count, 0, slots.size);

        for (int i = 0; i < count; i++) {
            String slotName = slots.get(i);

            createAndRegisterWidget(slotName);
        }
    }

    /**
     * Main trade level: every slot of the current level gets a widget.
     */
    private void createNotificationWidgets() {
        ObjectMap.Keys<String> slotList = API.get(GameData.class).getCurrentLevelData().getSlotList();

        for (String slotName : slotList) {
            createAndRegisterWidget(slotName);
        }
    }

    /**
     * Any navigation state other than TRADE or ASM creates no widgets.
     */
    private void createNotificationsWidgets(Navigation.NavigationState state) {
        if (state == Navigation.NavigationState.TRADE) {
            createNotificationWidgets();
        } else if(state == Navigation.NavigationState.ASM){
            createEventNotificationWidgets();
        }
    }

    /**
     * The widget lives on the trade overlay and is keyed by slot name. reset later relies on this
     * map to remove the actor again.
     */
    private void createAndRegisterWidget(String slotName) {

        InGameNotificationWidget widget = new InGameNotificationWidget(slotName);
        GameUI.get().getTradeOverlay().addActor(widget);

        notificationWidgets.put(slotName, widget);
    }

    /**
     * Recomputes for each slot of the current level whether its badge should show an affordable
     * action. A locked slot is checked against its unlock cost and an unlocked one against its
     * upgrade cost, both in SC. Slots without a registered widget are priced but change nothing on
     * screen.
     */
    public void checkSlotActions() {

        GameData gameData = API.get(GameData.class);
        SaveData saveData = API.get(SaveData.class);

        // A single cost object and a single BigNumber are reused for every slot. Each iteration
        // overwrites the count before calling canAfford, so no value leaks from the previous slot.
        BigNumber cost = BigNumber.make(0);
        Cost<ICurrency> tempCost = Cost.make(Currency.SC, 0, true);

        ObjectMap.Keys<String> slotList = gameData.getCurrentLevelData().getSlotList();

        for (String slotName : slotList) {
            boolean canDo = false;
            // A slot that is absent from the saved slot levels counts as locked. The badge is
            // switched into unlock mode so that it shows the unlock state.
            if (!saveData.getSlotLevels().contains(slotName)) {
                //Locked
                API.get(BalanceFormulas.class).getSlotUnlockCost(slotName, cost);
                tempCost.setCount(cost);
                canDo = saveData.canAfford(tempCost);

                // showNotificationOn makes the badge visible and animates it if it was hidden. The
                // makeVisible(canDo) call after the branch then decides the final visibility, so
                // an unaffordable slot ends up hidden.
                showNotificationOn(slotName, true);

            } else {
                API.get(BalanceFormulas.class).getSlotUpgradeCost(slotName, cost);
                tempCost.setCount(cost);

                // max level
                int level = saveData.getSlotLevels().get(slotName, 0);
                int maxLevel = gameData.getCurrentLevelData().getMaxLevel();

                // Levels count from 0, so the last level is maxLevel - 1. Example: with maxLevel
                // 10 a slot at level 9 counts as maxed and shows no upgrade badge even when the
                // player can afford the cost.
                boolean isMaxLevel = level >= maxLevel - 1;

                canDo = saveData.canAfford(tempCost) && !isMaxLevel;

                showNotificationOn(slotName);
            }

            if (notificationWidgets.containsKey(slotName)) {
                InGameNotificationWidget elem = notificationWidgets.get(slotName);
                elem.makeVisible(canDo);
            }
        }
    }

    private void showNotificationOn(String slotName) {
        showNotificationOn(slotName, false);
    }

    /**
     * Sets the badge mode. It plays the rotate animation only on the hidden-to-visible transition,
     * so repeated checks on a badge that is already visible do not restart the animation.
     */
    private void showNotificationOn(String slotName, boolean unlock) {
        if (notificationWidgets.containsKey(slotName)) {
            InGameNotificationWidget widget = notificationWidgets.get(slotName);
            widget.setUnlock(unlock);

            if (!widget.isVisible()) {
                widget.makeVisible(true);
                widget.rotateAnimation();
            }

        }
    }

    /**
     * Reusable buffers. result is returned by getSetsDifference and overwritten on the next call.
     * workersList is passed to the WorkerUnlockState queries in invalidateWorkers as their output
     * set.
     */
    Array<String> result = new Array<>();
    private ObjectSet<String> workersList = new ObjectSet<>();

    /**
     * Returns the elements of set1 that are missing from set2, in the iteration order of set1.
     * Example: {a, b, c} minus {b} gives a and c. The returned array is the shared field, so
     * callers must copy it to keep it.
     */
    private Array<String> getSetsDifference(ObjectSet<String> set1, ObjectSet<String> set2) {
        result.clear();
        for (String elem1 : set1) {
            if (!set2.contains(elem1)) result.add(elem1);
        }
        return result;
    }

    /**
     * Spawns and removes workers so the world matches the current worker state
     */
    protected void invalidateWorkers() {

        // Reconciles four groups against the save in a fixed order. Default characters are spawned
        // at their spawn positions. Regular and extra characters are then spawned through
        // spawnWorkerBox. Finally, extra workers that are no longer listed are removed, and the
        // customer cap is refreshed from the save.
        SaveData save = API.get(SaveData.class);
        PeopleSystem peopleSystem = API.get(World.class).getPeopleSystem();

        WorkerUnlockState workerStateMap = save.getContext().getWorkerStateMap();

        //Spawn default workers that are not registered yet
        workerStateMap.getWorkersNotRegistered(save.getDefaultLevelCharacters(), workersList);
        // Default workers are registered as working right after they spawn, so the next call to
        // invalidateWorkers does not report them as unregistered and spawn them again.
        for (String workerName: workersList) {
            LocationWithFloat pos = peopleSystem.getSpawnPositionForWorker(workerName);
            peopleSystem.spawnWorker(workerName, false, pos.getWorldX(), pos.getWorldY());

            workerStateMap.registerWorkerWorking(workerName, false);
        }

        //Spawn normal workers
        workerStateMap.getWorkersNotRegistered(save.getLevelCharacters(), workersList);
        // Regular and extra workers differ only in the first flag passed to spawnWorkerBox. Extra
        // workers that are still locked are included too, because the extra query is handed the
        // full set of extra characters.
        for (String worker : workersList) {
            peopleSystem.spawnWorkerBox(worker, workerStateMap, false, true);
        }

        //Spawn Extra workers (locked ones as well)
        ObjectSet<String> extraLevelCharacters = save.getExtraLevelCharacters();
        workerStateMap.getExtraWorkersNotRegistered(extraLevelCharacters, workersList);

        for (String worker : workersList) {
            peopleSystem.spawnWorkerBox(worker, workerStateMap, true, true);
        }

        // All workers that were in the last session and now are not
        workerStateMap.getWorkersToRemove(extraLevelCharacters, workersList);

        //Remove extra workers from the world
        for (String workerName : workersList) {
            removeExtraWorker(workerName, workerStateMap);
        }

        //Notify survivorCount update
        peopleSystem.setMaxCustomers(save.getSurvivorCount());
    }

    /**
     * Marks every live worker with this name for removal and then unregisters the name from the
     * state map. The name is unregistered even when no live worker matched, which keeps the map
     * consistent with the save.
     */
    private void removeExtraWorker(String workerName, WorkerUnlockState workerStateMap) {
        PeopleSystem peopleSystem = API.get(World.class).getPeopleSystem();
        for (Worker worker : peopleSystem.getWorkers()) {
            if (worker.getName().equals(workerName)) {
                if (!worker.isExtraWorker()) {
                    // Only extra workers may be removed this way. A name that belongs to a regular
                    // worker throws and stops the reconciliation.
                    throw new GdxRuntimeException("Shouldn't happen, trying to remove a non extra worker");
                }
                // The worker is only flagged here, not removed. The people system's worker array
                // is being iterated at this point, and the kill happens later.
                worker.setToKill(true);
            }
        }

        workerStateMap.removeExtraWorker(workerName);
    }

    /**
     * The last total profit multiplier seen. -1 means that no multiplier has been recorded yet in
     * this session.
     */
    private float boostRateEventLastValue = -1;

    /**
     * In a level, a booster change can add or remove extra workers, so workers are reconciled
     * first. Analytics fire only when the total profit multiplier rises or is first seen. A drop
     * just records the new value.
     */
    @EventHandler
    public void onBoosterMultipliersUpdated(BoosterMultipliersUpdated event) {
        Navigation.NavigationState state = API.get(Navigation.class).getState();

        if(state == Navigation.NavigationState.TRADE || state == Navigation.NavigationState.ASM) {
            invalidateWorkers();
        }

        BoosterManager boosterManager = API.get(BoosterManager.class);
        float profitMulTotal = boosterManager.getMulValue(GameParams.PROFIT_MUL.get());

        // The -1 comparison works because the field holds exactly -1 until the first assignment
        // below.
        if(boostRateEventLastValue == -1 || boostRateEventLastValue < profitMulTotal) {
            BoosterManager.BoostPayload boostPayload = boosterManager.getLastBoostPayload();
            // The early return skips the assignment at the end of this method, so the field stays
            // -1 and the next update is still treated as the first one.
            if (boostPayload == null) {
                // no boost applied yet
                BoostRateEvent.fire(1, 1, "session_start");
                return;
            }

            IBoosterOwner owner = boostPayload.owner;
            String ownerId;
            if(owner instanceof ItemSaveData) {
                ownerId = ((ItemSaveData) owner).getIdentifier();
            } else {
                ownerId = owner.getOwnerId();
            }

            // Example: the previous total was 2.0 and the new one is 3.0, so the rate is 1.5 and
            // the source is the id of the boost's owner. On the first recorded value the rate is 1
            // and the source is session_start. Item owners report their item identifier rather
            // than their owner id.
            float boostRate = boostRateEventLastValue != -1 ? (profitMulTotal / boostRateEventLastValue) : 1f;
            String source = boostRateEventLastValue != -1 ? ownerId : "session_start";

            BoostRateEvent.fire(profitMulTotal, boostRate, source);
        }

        boostRateEventLastValue = profitMulTotal;
    }

    /**
     * Session start. All scenes are paused and the player is taken home instantly. The block below
     * then runs right away: it may show the looting page, finishes the start funnel, creates the
     * scavenger systems, syncs remote data, refreshes notifications and fires the session events.
     */
    @EventHandler
    public void onGameStartEvent(GameStartEvent event) {
        SaveData saveData = API.get(SaveData.class);

        pauseAllScenes();

        // The looting page is shown only while the global encounter index is below 10.
        final boolean isRushAvailable = LiveFightSystem.getGlobalEncounterIndex() >= 10;

        travelToHomeWorld(true);
        final boolean finalIsRushAvailable = isRushAvailable;
        ((Runnable) () -> {
            if(!finalIsRushAvailable) {
                PageManager.show(LootingPage.class);
            }

            API.get(GameStartFunnel.class).immediatelyFinish("ready_to_play");

            // The scavenger manager and screen only exist from this point on. getScavengerManager,
            // getScavengerScreen and scavengerTapped rely on the game-start event having been
            // handled.
            scavengerManager = new ScavengerManager();
            scavengerScreen = new ScavengerScreen();

            scavengerManager.getMainScavengerScheduler().scheduleIfNeeded();

            // Players at global level 1 or above send all remote data. Players below that only
            // update their username, with an empty callback. Peaceful gear is pushed only above
            // global level 4.
            if(saveData.get().globalLevel >= 1) {
                RemoteSaveDataManager.sendAllData();
            } else {
                RemoteSaveDataManager.updateUsername((t, result) ->{});
            }

            if(saveData.get().globalLevel > 4) {
                RemoteSaveDataManager.updatePeacefulGear();
            }

            NotificationsManager notificationsManager = API.get(NotificationsManager.class);
            notificationsManager.updateAllProviders();
            notificationsManager.updateAllButtonStates();

            PushEvent.checkAndFire();

            SessionStartEvent.fire();

            PreloadingEvent.fire("core_data_game_screen_end");
        }).run();
    }

    /**
     * Fires ScreenTime roughly once a minute of accumulated tick time.
     */
    @EventHandler
    public void GameTickEvent(GameTickEvent event) {
        timer += event.delta;
        // The timer resets to 0 instead of subtracting 60, so any overshoot is dropped. Example:
        // 59.9 plus a delta of 0.2 gives 60.1, which fires and leaves 0 rather than 0.1.
        if (timer >= 60.0f) {
            ScreenTime.fire();
            timer = 0;
        }
    }

    /**
     * forceHide is applied to every registered widget. Visibility comes back through
     * showAllNotifications.
     */
    public void hideAllNotifications() {
        for (String notfication : notificationWidgets.keys()) {
            InGameNotificationWidget current = notificationWidgets.get(notfication);
            current.forceHide();
        }
    }

    /**
     * Each badge's visibility is first recomputed by checkSlotActions and then its show animation
     * is played.
     */
    public void showAllNotifications() {

        for (String slotName : notificationWidgets.keys()) {
            InGameNotificationWidget widget = notificationWidgets.get(slotName);
            checkSlotActions();
            widget.showAnim();
        }
    }

    /**
     * Tears down the current level. Interactables, slot-station collision, level perks and all
     * people are removed from the world when a World is registered. reset then clears bubbles,
     * widgets and entities in every case, and trade popups are hidden.
     */
    public void cleanUpLevel() {
        if(API.get(World.class) != null) {
            API.get(World.class).consumeInteractables();
            API.get(World.class).removeCollisionForSlotsStations();

            // PerkManager is checked separately because it may not be registered during early
            // startup or disposal.
            if(API.get(PerkManager.class) != null) {
                API.get(PerkManager.class).deActivateCurrentLevelPerks();
            }
            API.get(World.class).killEveryone();
        }
        reset();
        TradePopupManager.hideAll();
    }

    /**
     * Advances the saved progress by one level. It moves to the first level of the next location
     * when the current level is the last one in its location. The global level always increases by
     * one.
     */
    private void loadNewLocationForTransition() {
        PlayerData playerData = API.get(SaveData.class).get();
        LocationData currentLocation = TradeLevelManager.getCurrentLocation();
        int maxLevelInLocation = currentLocation.getLevelMetaData().size;
        // Levels are zero-based. Example: a location with 5 levels has indices 0 to 4. Level 3
        // gives 3 + 2 = 5, which is not greater than 5, so the player moves on to level 4. Level 4
        // gives 6 > 5, so the player moves to the next location at level 0.
        if((playerData.level + 2) > maxLevelInLocation) {

            //Check the index of next location and fetch the first level
            Array<LocationData> locationArray = GameData.get().getLocationArray();
            // Assumes that another location follows the current one in the location array. On the
            // last location, index + 1 is past the end and Array.get throws.
            int index = locationArray.indexOf(currentLocation, true);

            index++;
            currentLocation = locationArray.get(index);

            playerData.location = currentLocation.getName();
            playerData.level = 0;

            ReachedLocationActivityModel.report(playerData.getLocation());
        } else {
            // Within one location, a level pass is reported with the global level before it is
            // incremented below. A location change reports the new location name instead.
            playerData.level++;

            LevelPassActivityModel.report(playerData.globalLevel);
        }
        playerData.globalLevel++;
        playerData.resetLevel();

        RemoteSaveDataManager.updateGlobalPlayerLevel();
    }

    /**
     * Loads the given map scene for the location after releasing the camera. The save is then
     * unlocked and written. Level perks, boosters and the progress maximum are recomputed for the
     * new scene, and scavengers are allowed again, after travelToNextTrade switched them off.
     */
    public void reloadLocation(String mapName, String locationName) {


        API.get(World.class).unBindCamera();
        API.get(World.class).loadScene(mapName, locationName);

        SaveData saveData = API.get(SaveData.class);
        saveData.unlock();
        saveData.save();

        // These steps come after loadScene because perks, booster simulation and the progress
        // maximum all depend on the newly loaded level.
        API.get(PerkManager.class).reactivateLevelPerks();
        API.get(BoosterManager.class).reSimulate();
        API.get(SaveData.class).setLevelProgressMax(API.get(BalanceFormulas.class).calcProgressMax());

        gameLogicFlags.setScavengerAllowed(true);
    }

    /**
     * Shows the panic emoji on the game object found under the target property, if there is one.
     */
    private void showEmojiFromEvent(Array<PropertyWrapper<?>> properties) {
        GameObject gameObject = MiscUtils.getGoFromProperties(properties, "target");
        if (gameObject != null) {
            showEmoji(gameObject, "panic");
        }
    }

    private void showEmoji(GameObject go, String name) {
        Emojis.showEmoji(go, name);
    }

    /**
     * Walks the game object tree depth first. Every object that has a Spine renderer is attached
     * as a zombie and counted, and its children are not visited. Objects without a renderer are
     * only descended into. The running count is returned, so the caller threads it through the
     * recursion.
     */
    private int processZombieFromGo(World world, GameObject gameObject, int idCounter) {
        if (gameObject.hasComponent(SpineRendererComponent.class)) {
            world.getPeopleSystem().attachZombie(gameObject, PersonType.ZOMBIE);
            idCounter += 1;
        } else if (gameObject.getGameObjects().size > 0) {
            // The children are copied before iterating, so attaching a zombie cannot disturb the
            // iteration over the original child list.
            Array<GameObject> goArray = new Array<>();
            goArray.addAll(gameObject.getGameObjects());
            for (GameObject go : goArray) {
                idCounter = processZombieFromGo(world, go, idCounter);
            }
        }
        return idCounter;
    }

    /**
     * Clears the per-level presentation state. The audio controller receives a global event, every
     * attached bubble is detached, every notification widget is removed from the stage and from
     * the map, and all entities in the EntitySystem are cleared.
     */
    public void reset() {
        AudioManager audio = API.get(AudioManager.class);

        AudioManager.controller().postGlobalEvent(1747397628);


        // Each bubble is detached before the map is cleared, since the map holds the only
        // reference this class keeps to those bubbles.
        for (ObjectMap.Entry<Person, Attachable> entry : personAttachableMap) {
            entry.value.removeAttachable();
        }
        personAttachableMap.clear();
        for (ObjectMap.Entry<String, InGameNotificationWidget> entry: notificationWidgets) {
            entry.value.remove();
        }
        notificationWidgets.clear();
        API.get(EntitySystem.class).clearAllEntities();
    }

    /**
     * Obtains a pooled instance of the bubble class for this bubble type and attaches it to the
     * person. The cast requires that class to implement Attachable.
     */
    public void attachBubble(Person person, BubbleType type) {
        Attachable bubble = (Attachable) Pools.get(type.getBubbleClazz()).obtain();
        bubble.attachPerson(person);
        personAttachableMap.put(person, bubble);
    }

    /**
     * Order bubbles are pooled like the others, but they carry the order state, so setOrderData
     * runs before the bubble is attached.
     */
    public void attachOrderBubble(Person person, OrderState state) {
        OrderBubble orderBubble = Pools.get(OrderBubble.class).obtain();
        orderBubble.setOrderData(state);
        orderBubble.attachPerson(person);
        personAttachableMap.put(person, orderBubble);
    }

    /**
     * Refreshes the person's bubble. Does nothing when the person has none.
     */
    public void updateBubble(Person person) {
        Attachable remove = personAttachableMap.get(person);
        if (remove == null) return;
        remove.updateData();
    }

    /**
     * Removes the entry first and then detaches the bubble. Removing a person who has no bubble
     * does nothing.
     */
    public void removeBubble(Person person) {
        Attachable remove = personAttachableMap.remove(person);
        if (remove == null) return;
        remove.removeAttachable();
    }

    /**
     * Hides the bubble but keeps the map entry, so updateBubble and removeBubble still find it
     * later.
     */
    public void quickHideBubble(Person person) {
        Attachable remove = personAttachableMap.get(person);
        if (remove == null) return;
        remove.quickHide();
    }

    /**
     * Does nothing when there is no scavenger.
     */
    public void scavengerTapped() {
        Scavenger scavenger = API.get(World.class).getPeopleSystem().getScavenger();
        if (scavenger != null) {
            Task currentTask = scavenger.getTask();
            // A scavenger that is already leaving ignores taps, and no screen opens.
            if (currentTask instanceof ScavengerExitingTask) {
                return;
            }
            // A scavenger still walking to work has its task marked complete at once, so the
            // screen opens as if it had arrived.
            if (currentTask instanceof ScavengerGoingToWorkTask) {
                currentTask.setComplete(API.get(World.class), scavenger, true);
            }
            scavengerScreen.show();
        }
    }

    /**
     * Marks the zombie as hostile before firing the event, so the event's listeners already see
     * the new hostility. The event object comes from the module's pool rather than being newly
     * allocated.
     */
    public void lootZombieHit(Zombie zombie) {
        API.get(World.class).getPeopleSystem().setHostileToZombie(zombie);
        EventModule module = API.get(EventModule.class);
        LootZombieTouchedEvent event = module.obtainFreeEvent(LootZombieTouchedEvent.class);
        event.setZombie(zombie);
        module.fireEvent(event);
    }

    /**
     * Shows the panic emoji over every customer and every worker currently in the world.
     */
    public void panicAround(float x, float y) {
        World world = API.get(World.class);
        Array<Customer> customers = world.getPeopleSystem().getCustomers();
        Array<Worker> workers = world.getPeopleSystem().getWorkers();

        for (Customer customer : customers) {
            showEmoji(customer.getGameObject(), Emojis.Emoji.PANIC.name());
        }
        for (Worker worker : workers) {
            showEmoji(worker.getGameObject(), Emojis.Emoji.PANIC.name());
        }
    }
    private static Vector2 tmp = new Vector2();

    /**
     * Makes the given level data and context current. It resets the balance to default, sets the
     * save context and the level data, drops slot levels that do not belong to the level,
     * recomputes the progress maximum and resets the active offer track. The location scene is
     * reloaded only when the context changed or was never entered.
     */
    public void moveToLevel(LevelData trade, PlayerLevelData context, String customIdentifier) {
        SaveData saveData = API.get(SaveData.class);
        API.get(BalanceFormulas.class).setDefaultBalance();

        // The context is compared by identity. Example: going from the main level to an ASM
        // context, or returning to a main level that is not yet entered, both reload. Re-entering
        // the same entered main context keeps the loaded scene.
        boolean reloadLocationNeeded = context != levelDataContext || !context.isEntered();
        if (reloadLocationNeeded) {
            // Rearms the one-time setup, so the next trade or ASM NavigationCompletedEvent fires
            // FirstTimeInTradeEvent and initTrading runs for the new scene.
            firstTimeNavigating = true;
        }
        levelDataContext = context;

        saveData.setContext(context);
        GameData.get().setCurrentLevelData(trade);

        // clean slot data that does not belong to the current level
        saveData.cleanSlotLevels();
        // The progress maximum depends on the level data and the slot levels, so it is computed
        // after both have been set.
        saveData.setLevelProgressMax(API.get(BalanceFormulas.class).calcProgressMax());
        API.get(OfferSystem.class).setActiveTrack(0);

        // Without a custom identifier, the scene is reloaded under the name of the current trade
        // location.
        if (customIdentifier == null) {
            customIdentifier = TradeLevelManager.getCurrentLocation().getName();
        }

        if (reloadLocationNeeded) {
            reloadLocation(GameData.get().getCurrentLevelData().getMapName(), customIdentifier);
        }
    }

    @Deprecated
    public void moveToCustomLevel(LevelData trade, PlayerLevelData levelData, String customIdentifier) {
    }

    /**
     * Finds the completion strategy for a quest. It tries an exact class match first, then falls
     * back to the first registered type the quest class is assignable to. Example: an unregistered
     * subclass of MainGameQuest gets the MainGameQuest strategy. The fallback order follows
     * ObjectMap iteration order, which is unspecified.
     */
    private QuestCompleteHandleStrategy getStrategyForQuest(AQuest quest) {
        Class<? extends AQuest> questClass = quest.getClass();

        // search by quest implementation class first
        QuestCompleteHandleStrategy strategy = questCompleteHandleStrategyMap.get(questClass);
        if (strategy != null) {
            return strategy;
        }

        // then, try to search by quest superclasses and interfaces
        for (ObjectMap.Entry<Class<? extends AQuest>, QuestCompleteHandleStrategy> entry : questCompleteHandleStrategyMap.entries()) {
            if(entry.key.isAssignableFrom(questClass)) {
                return entry.value;
            }
        }

        // no strategies found
        return null;
    }

    /**
     * Dispatches a completed quest to its strategy. Quests with no matching strategy are only
     * logged as errors.
     */
    @EventHandler
    public void onQuestCompleteEvent(QuestCompleteEvent event) {
        AQuest quest = event.quest;
        QuestCompleteHandleStrategy strategy = getStrategyForQuest(quest);
        if(strategy != null) {
            strategy.handle(quest);
        } else {
            Gdx.app.error("Quest Complete Strategy", "no handle strategy found for quest: "+quest.getName());
        }
    }

    /**
     * A single handler per quest family, called when that family's quest completes.
     */
    private interface QuestCompleteHandleStrategy {
        void handle(AQuest quest);
    }

    /**
     * When the main trade layout is visible, the quests button is bounced. Otherwise the quest
     * entity popup is shown.
     */
    private static final class MainGameQuestCompleteHandleStrategy implements QuestCompleteHandleStrategy {
        @Override
        public void handle(AQuest quest) {
            TradeUILayout tradeUILayout = GameUI.get().getTradeUILayout();
            if (tradeUILayout.isMainShown()) {
                MiscUtils.boinkActor(tradeUILayout.getQuestsButton(), 0.5f, 0, 0.25f, false);
            } else {
                MainGameQuestEntity.show(quest);
            }
        }
    }

    private static final class ASMQuestCompleteHandleStrategy implements QuestCompleteHandleStrategy {
        @Override
        public void handle(AQuest quest) {
            MainGameQuestEntity.show(quest);
        }
    }
    /**
     * Registered so that pass quests are recognised, which keeps onQuestCompleteEvent from logging
     * an error for them. Completion produces no action here.
     */
    private static final class PassQuestCompleteHandleStrategy implements QuestCompleteHandleStrategy {
        @Override
        public void handle(AQuest quest) {

        }
    }
    /**
     * Like the pass strategy, this gives time quests a matching entry and takes no action on
     * completion.
     */
    private static final class TimeQuestCompleteHandleStrategy implements QuestCompleteHandleStrategy {
        @Override
        public void handle(AQuest quest) {

        }
    }


    /**
     * Opens the dialog that shows where the missing currency can be obtained. Currencies with no
     * source type mapped to them are ignored.
     */
    public void onMissionCurrencyTransactionFailed(ICurrency currency) {

        SourceTypeSourceIdProvider source = SourceType.lookupByCurrency(currency);
        if (source == null) {
            return;
        }
        DialogManager.showSourceTarget(source);
    }

    /**
     * Only hard-currency failures lead anywhere. An offer relevancy is reported, and the shop then
     * opens on the hard-currency campaign.
     */
    public void onHCTransactionFailed(Cost<ICurrency> cost, Runnable onFinishCallback) {

        if (!cost.getCurrency().equals(Currency.HC)) {
            return;
        }
        API.get(OfferSystem.class).reportRelevancy(1, 4, 2f);
        ShopManager.showAndNavigateToCampaign("com.shopHCWidget1");
    }

    /**
     * Level progress is tracked in tenths. The tracker array has PROGRESS_INTERVALS + 1 slots, so
     * a progress of 1.0 maps to the last index, 10.
     */
    private final int PROGRESS_INTERVALS = 10;
    private boolean[] progressTracks = new boolean[PROGRESS_INTERVALS + 1];

    /**
     * Rebuilds the tracker from saved progress. The intervals already passed are marked, so
     * onLevelProgressEvent fires only for intervals not reached before.
     */
    private void resetProgressTracker() {
        Arrays.fill(progressTracks, false);
        SaveData saveData = API.get(SaveData.class);
        float progressMax = saveData.getLevelProgressMax();
        float progressCurr = saveData.getLevelProgressCurr();
        float progress = progressCurr / progressMax;

        // Example: current progress 37 with a maximum of 100 gives 0.37, which makes 3, so indices
        // 0 to 2 are marked and index 3 is still open. Progress of 0 marks nothing, so index 0 can
        // still fire the start event.
        int progressCounter = (int) (progress * PROGRESS_INTERVALS);

        for (int i = 0; i < progressCounter; i++) {
            progressTracks[i] = true;
        }
    }

    /**
     * Marks every interval from 0 up to the reported one. The level-start analytics event fires
     * only when index 0 is newly marked, so it fires once per tracker reset. The progress value
     * must stay within 0 to 1 so that the index stays within the array.
     */
    @EventHandler
    public void onLevelProgressEvent(LevelProgressEvent event) {
        float val = event.getProgress();
        int progressCounter = (int) (val * PROGRESS_INTERVALS);

        // The i == 0 clause makes the loop visit index 0 even when the computed counter is
        // negative. Example: 0.25 gives a counter of 2, and indices 0, 1 and 2 are checked.
        for(int i = 0; i <= progressCounter || i == 0; i++) {
            if (!progressTracks[i]) {
                progressTracks[i] = true;

                String currentLevelName;
                if (API.get(Navigation.class).getState() == Navigation.NavigationState.TRADE) {
                    currentLevelName = TradeLevelManager.getCurrentLevelName();
                } else {
                    currentLevelName = "qaq";
                }

                int intervalInd = i;

                // Only the first interval reports, using the trade level name when in TRADE and a
                // fixed label in any other state.
                if (intervalInd == 0) {
                    AnalyticsLevelStartEvent.quickFire(currentLevelName);
                }
            }
        }
    }

    /**
     * Gives a random reward for killing a zombie from global level 2 upward.
     */
    public void zombieKilled(Zombie zombie) {
        SaveData save = API.get(SaveData.class);

        if (save.get().globalLevel < 2) {
            return;
        }

        // MathUtils.random(100) returns an integer from 0 to 100 inclusive, so 0 to 2 (3 of 101
        // outcomes) opens the reward dialog, 3 to 69 (67 outcomes) grants coins, and 70 to 100
        // grants nothing.
        float rollChance = MathUtils.random(100);
        if (rollChance < 2.5f) {
            DialogManager.show(ZombieKillRewardDialog.class);
        } else if (rollChance < 70) {
            BigNumber pooled = BigNumber.pool();
            pooled.setZero();
            BigNumber money = API.get(BalanceFormulas.class).getBaseEarnings(pooled);
            BigNumber comp = BigNumber.make(1);

            // The coin reward is at least 1 before the zombie-tap profit multiplier is applied.
            // Example: base earnings of 0.4 are raised to 1, and a multiplier of 3 grants 3 SC.
            if (money.lessThan(comp)) {
                money.set(1);
            }

            BoosterManager boosterManager = API.get(BoosterManager.class);
            money.multiply(boosterManager.getMulValue(GameParams.ZOMBIE_TAP_PROFIT_MUL.get()));

            save.addSC(money);

            comp.set(10);
            // The number of flying coins follows the reward size, capped at 10. Example: 3 SC
            // gives 3 coins, and 250 SC gives 10.
            int count = money.lessThan(comp) ? money.toNativeInt() : 10;

            FlyOutCurrency.execute(Currency.SC, zombie.getX(), zombie.getY(), GameUI.getCurrencyFlyoutDestination(Currency.SC), Math.min(count, 10));

            money.free();
            comp.free();
        }
    }

    /**
     * Opens the offer dialog for the missions shop item named by the restored purchase's SKU.
     */
    @EventHandler
    public void onMissionGunHack(MissionGunHackRestore event) {

        String sku = event.getSku();

        BaseShopPage shopPage = PageManager.get(BaseShopPage.class);
        // The dot is escaped because String.split takes a regular expression. The last segment is
        // the item id. Example: x.y.item gives item. A SKU without dots is used whole.
        String[] split = sku.split("\\.");
        ANewShopWidget itemById = (ANewShopWidget) shopPage.getItemById(split[split.length - 1]);
        if(itemById instanceof MissionsItemOfferWidget) {
            ((MissionsItemOfferWidget) itemById).showOfferDialogAndFireAnalytics("mission_page", "show");
        }
    }

    /**
     * Computes the perk unlock price: base price × discount multiplier × current trade difficulty
     * multiplier. The general and type-specific upgrade-cost discounts are added together.
     */
    public static BigNumber getPerkUnlockPrice(LevelPerkData levelPerkData) {
        BoosterManager boosterManager = API.get(BoosterManager.class);
        float totalDiscountPercent = boosterManager.getPercentValue(GameParams.UPGRADE_COST_DECREASE.get());
        float totalTypedDiscountPercent = boosterManager.getPercentValue(GameParams.UPGRADE_COST_DECREASE.get(levelPerkData.getType()));

        totalDiscountPercent += totalTypedDiscountPercent;

        // Example: a 20% general plus a 15% typed discount makes 35%, so the multiplier is 0.65,
        // and a base price of 1000 becomes 650 before difficulty. Discounts of 100% or more are
        // floored at 0, which makes the perk free rather than negative.
        float discountMul = Math.max(0, 1 - totalDiscountPercent / 100f);

        BigNumber nativePrice = levelPerkData.getUnlockPrice();

        // The static scratch number is returned, not a new one. See the field note.
        BigNumber totalPrice = tempBigNumber;

        totalPrice.set(nativePrice).multiply(discountMul);
        totalPrice.multiply(TradeLevelManager.getCurrentTradeDifficultyMultiplier());
        return totalPrice;
    }

    /**
     * Exceptions from the cleanup are printed and swallowed so that disposal continues.
     */
    @Override
    public void dispose() {
        try {
            cleanUpLevel();
        } catch (Exception e)  {
            e.printStackTrace();
        }
    }

    /**
     * Stops all player input and simulation: UI touches, world interaction, world updates and
     * camera controls. unfreezeGame reverses exactly these four.
     */
    public void freezeGame() {
        GameUI.get().getRootUI().setTouchable(Touchable.disabled);
        World world = API.get(World.class);
        world.getWorldInteraction().setEnabled(false);
        world.setPaused(true);
        world.getCameraController().setControls(false);
    }

    public void unfreezeGame() {
        GameUI.get().getRootUI().setTouchable(Touchable.enabled);
        World world = API.get(World.class);
        world.getWorldInteraction().setEnabled(true);
        world.setPaused(false);
        world.getCameraController().setControls(true);
    }

    public static void setToTradeView() {
        API.get(OutpostGameScreen.class).setToTrade();
    }

    /**
     * Uses the trade screen setup and then switches the game UI into its ASM layout.
     */
    private static void setToAsmView() {
        API.get(OutpostGameScreen.class).setToTrade();
        GameUI.get().setAsmUI();
    }

    public static void setToHomeView() {
        API.get(OutpostGameScreen.class).setToHome();
    }

    /**
     * Restores the current level from the saved location and level. It becomes both the current
     * and the current trade level data, with the main-game context. Slot levels that do not belong
     * to it are dropped.
     */
    public static void loadCurrentTradeData() {
        SaveData saveData = API.get(SaveData.class);

        String location = saveData.get().location;
        int level = saveData.get().level;

        LevelData levelData = GameData.get().fetchLevelData(location, level);

        GameData.get().setCurrentLevelData(levelData);
        GameData.get().setCurrentTradeLevelData(levelData);

        saveData.setContext(saveData.get().getMainGameLevelData());

        // clean slot data that does not belong to the current level
        saveData.cleanSlotLevels();
    }

    /**
     * Writes into outCoins how many coins one gem buys, based on the quick-cash offer's first
     * reward and its cost.
     */
    public static void getOneGemWorthOfCoins(BigNumber outCoins) {

        // one gem to coins dynamic
        SimpleOfferDescriptionData des = (SimpleOfferDescriptionData) API.get(OffersManager.class).getDescriptorManager().getData("des.quickCash1");

        ScalableSCPayload payload = (ScalableSCPayload) des.getRewardPayload().getRewards().first();
        BigNumber costCount = des.getCost().getCount();

        BigNumber count = BigNumber.pool();
        payload.getRealCount(count);
        // Coins per gem = reward count ÷ gem cost. Example: an offer that gives 1000 coins for 20
        // gems yields 50. The pooled number is freed after the result has been copied into
        // outCoins.
        outCoins.set(count).divide(costCount);

        count.free();
    }

    /**
     * Finishes the current trade level. It grants the level reward, fires the travel and level
     * events, prepares the reward screen to show on arrival, stops scavengers, and then travels
     * home with a level-up, after any cutscene.
     */
    public static void travelToNextTrade() {
        RewardPayload rewardPayload = GameData.get().getCurrentLevelData().getRewardPayload();
        rewardPayload.setOriginType("reward");
        rewardPayload.setOrigin("level_up");
        // The reward is granted here. The returned runnable below only displays the same payload
        // on the drop screen once travel has completed.
        API.get(TransactionManager.class).grantReward(rewardPayload, () -> {}, true);

        API.get(EventModule.class).quickFire(StartTravelEvent.class);
        LevelEvent.quickFire(TradeLevelManager.getCurrentLevelName(), 1);

        Runnable rewardsRunnable = levelUpRewardPayloadDisplay();

        // Scavengers are blocked until reloadLocation allows them again. This relies on
        // onGameStartEvent having created the scavenger manager.
        API.get(GameLogic.class).getScavengerManager().resetMainTradeScavengerState();
        API.get(GameLogic.class).gameLogicFlags.setScavengerAllowed(false);

        String cutScene = GameData.get().getCurrentLevelData().getCutScene();
        // A null cut scene or one named dummy-cutscene (case ignored) counts as none, and travel
        // starts right away.
        boolean hasCutScene = cutScene != null && !cutScene.equalsIgnoreCase("dummy-cutscene");
        if (hasCutScene) {
            API.get(World.class).bindCameraToSceneCamera();

            // For conversational cutscenes only a hide callback is registered, so travel starts
            // when the ConversationScreen hides. Cinematic cutscenes start travel from the
            // cinematic's completion callback.
            if (GameData.get().getCurrentLevelData().isCutsceneIsConversational()) {
                Runnable onHide = new Runnable() {
                    @Override
                    public void run() {
                        if (true) {
                            travelToHomeWorld(false, true, rewardsRunnable);
                        } else {
                            levelUpAndTravelToNextTrade(rewardsRunnable);
                        }
                    }
                };
                CustomScreenManager.get(ConversationScreen.class).setOnHide(onHide);
            } else {
                CinematicScreen.play(cutScene, () -> {
                    if (true) {
                        travelToHomeWorld(false, true, rewardsRunnable);
                    } else {
                        levelUpAndTravelToNextTrade(rewardsRunnable);
                    }
                });
            }
        } else {
            travelToHomeWorld(false, true, rewardsRunnable);
        }
    }

    /**
     * Transition that advances the saved level and enters the next trade directly. startLogic
     * cleans up, advances the save, moves to the new level data and fires LevelUpEvent. endLogic
     * shows the trade view and unpauses the world.
     */
    private static void levelUpAndTravelToNextTrade(Runnable completeCallback) {
        Navigation.TransitionConfig transitionConfig = new Navigation.TransitionConfig() {

            @Override
            public void startLogic() {
                pauseAllScenes();

                SaveData saveData = API.get(SaveData.class);
                GameLogic gameLogic = API.get(GameLogic.class);

                gameLogic.cleanUpLevel();
                gameLogic.loadNewLocationForTransition();

                PlayerData playerData = saveData.get();
                gameLogic.moveToLevel(GameData.get().fetchLevelData(playerData.location, playerData.level), saveData.get().getMainGameLevelData(), null);

                String mapName = GameData.get().getCurrentLevelData().getMapName();
                API.get(BalanceFormulas.class).movedToLevelInTheCurrentRun = true;
                LevelUpEvent.fireLevelUp(playerData.level, playerData.globalLevel, mapName);

                super.startLogic();
            }

            @Override
            protected void progressIndicator(float progress) {
                super.progressIndicator(progress);
            }

            @Override
            public void endLogic() {
                setToTradeView();

                API.get(World.class).setPaused(false);
                API.get(World.class).getCameraController().levelAcknowledged();

                super.endLogic();
            }
        };
        transitionConfig.completeCallback = completeCallback;
        API.get(Navigation.class).goToTrade(transitionConfig, true);
    }

    /**
     * Sets the payload's origin fields now. The returned runnable shows the rewards drop screen
     * later, using the screen's confirmation button as the reward source actor.
     */
    private static Runnable levelUpRewardPayloadDisplay() {
        RewardPayload rewardPayload = GameData.get().getCurrentLevelData().getRewardPayload();
        rewardPayload.setOrigin("level_up");
        rewardPayload.setOriginType("reward");

        return () -> {
            LevelCompleteRewardsDropScreen screen = CustomScreenManager.get(LevelCompleteRewardsDropScreen.class);
            rewardPayload.setSourceActor(screen.getConfirmationButton());
            screen.setData(rewardPayload.getRewards(), () -> {});
            CustomScreenManager.show(LevelCompleteRewardsDropScreen.class);
        };
    }

    /**
     * In ASM, travel always counts as continuing. Otherwise it continues only when the main level
     * data exists and has already been entered. A missing main level counts as a fresh entry.
     */
    public static void travelToCurrentTrade() {
        if (Navigation.currentState() == Navigation.NavigationState.ASM) {
            travelToCurrentTrade(true);
        } else {

            PlayerLevelData mainGameLevelData = API.get(SaveData.class).get().getMainGameLevelData();
            if (mainGameLevelData == null) {
                travelToCurrentTrade(false);
                return;
            }
            travelToCurrentTrade(mainGameLevelData.isEntered());
        }
    }
    public static void travelToCurrentTrade(boolean continuing) {
        travelToCurrentTrade(continuing, null);
    }
    /**
     * Enters the saved main trade level. When the current location is not ready to play, its data
     * is downloaded first behind a progress-driven transition. Otherwise any missing injection is
     * done synchronously, and at most the next location downloads in the background. continuing
     * disables the transition screen.
     */
    public static void travelToCurrentTrade(boolean continuing, final Runnable completeCallback) {

        String currentLocation = API.get(SaveData.class).get().getLocation();

        /*
         * Logic of trade screen initialisation:
         *  0. Check if current location is present and unpacked.
         *  0.1 IF NOT: Show "downloading locations" screen with progress bar, start downloading location and unpacking afterwards, notify user in case of errors, disconnects, retry options.
         *  1. Check if next location is present.
         *
         *  1.1 IF NOT: Show "Fetching next locations" in the background while unpacking current location.
         *              Start downloading next location data, (unpack optionally)
         *              After prev location is unpacked, continue to the trade screen.
         *  1.2 IF YES: If next location is downloaded and unpacked, proceed to show trade screen. Otherwise, start the unpacking process...
         */
        LocationModel locationModel = new LocationModel();
        locationModel.setLocationIdentifier(currentLocation);

        LocationResources locationResources = API.get(LocationResources.class);
        locationResources.locationIsInjected(locationModel);

        // The choice between the two paths depends only on whether the current location is ready
        // to play.
        boolean willShowLoadingScreen = !locationResources.locationIsReadyToPlay(locationModel);

        // Looks up the location after the current one; it is null when there is none. Both paths
        // prefetch it so that the next level-up does not need to wait.
        LocationData nextLocation = API.get(SaveData.class).getNextLocation(1);



        /* Current location is not ready to play yet */
        if(willShowLoadingScreen) {
            Navigation.TransitionConfig transitionConfig = new Navigation.TransitionConfig() {

                @Override
                public void startLogic() {
                    pauseAllScenes();

                    SaveData saveData = API.get(SaveData.class);
                    GameLogic gameLogic = API.get(GameLogic.class);

                    PlayerData playerData = saveData.get();
                    String location = playerData.location;
                    int level = playerData.level;

                    LevelData trade = GameData.get().fetchLevelData(location, level);

                    final PlayerLevelData context = saveData.get().getMainGameLevelData();

                    // Cleans up when the main context is not the active one, when it was never
                    // entered, or when the player is leaving ASM. Re-entering an entered main
                    // level keeps its world.
                    boolean needsToCleanUp = context != saveData.getContext() || !context.isEntered();
                    boolean leavingASM = API.get(Navigation.class).isLeavingASM();
                    if (needsToCleanUp || leavingASM) {
                        gameLogic.cleanUpLevel();
                    }

                    gameLogic.moveToLevel(trade, context, null);

                    super.startLogic();
                }

                @Override
                protected void progressIndicator(float progress) {
                    super.progressIndicator(progress);

                }

                @Override
                public void endLogic() {
                    setToTradeView();

                    API.get(World.class).setPaused(false);
                    API.get(World.class).getCameraController().levelAcknowledged();

                    super.endLogic();
                }
            };
            // logicDrivenProgress means the download callbacks below set the progress and call
            // endLogic themselves.
            transitionConfig.useTransitionScreen = !continuing; /* When continuing, there's no transitioning */
            transitionConfig.logicDrivenProgress = true; /* When downloading, we drive the progress */

            final boolean[] firstFailed = {false};

            DownloadCallback downloadCallback = new DownloadCallback() {
                @Override
                public void downloadMessageCallback(int downloadInfo, int total) {
                    float current = downloadInfo;
                    float totalValue = total;

                    // The download fills 0 to 0.8 of the bar, and injection later jumps to 0.9.
                    // Example: 30 of 60 MB shows 0.4.
                    transitionConfig.progressIndicator(current / totalValue * 0.8f);
                    // Megabytes are rounded to one decimal. Example: 1,300,000 bytes is about
                    // 1.2398 MB, times 10 is 12.398, rounded to 12, which shows as 1.2MB.
                    String totalMBString = (float)Math.round((totalValue / 1024f / 1024f) * 10f) / 10f + "MB";
                    String downloadedMBString = (float)Math.round((current / 1024f / 1024f) * 10f) / 10f + "MB";
                    String string = downloadedMBString + " / " + totalMBString;

                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            transitionConfig.progressText("Downloading: " + string);
                        }
                    });
                }

                // Downloads report on a background thread, so resource injection is posted to the
                // GL thread. The transition ends only after the next location has been handled, or
                // right away when there is none.
                @Override
                public void onComplete() {
                    //Doing all injections delayed from the GL thread
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            transitionConfig.progressIndicator(0.9f);
                            transitionConfig.progressText("Injecting resources");
                            locationResources.injectAllResources(locationModel); //This needs to be done on main thread

                            locationResources.setDownloadingLocationInBackground(false);

                            if (nextLocation == null) {
                                transitionConfig.endLogic();
                            }
                            if (nextLocation != null) {
                                LocationModel model = new LocationModel();
                                model.setLocationIdentifier(nextLocation.getName());

                                // The next location is either injected at once when its data is
                                // present, or downloaded. After a download, injection and endLogic
                                // are posted to the GL thread.
                                boolean ready = locationResources.locationIsReadyToPlay(model);
                                if (ready) {
                                    boolean injected = locationResources.locationIsInjected(model);
                                    if (!injected) {
                                        //We can do injections from main thread here, next location is already in place
                                        locationResources.injectAllResources(model);
                                        transitionConfig.endLogic();
                                    } else {
                                        //Nothing to do here, close this screen
                                        transitionConfig.endLogic();
                                    }
                                } else {
                                    //Starting the update process for next location data

                                    locationResources.startDownloadingLocationData(model, new DownloadCallback() {
                                        @Override
                                        public void downloadMessageCallback(int downloadInfo, int total) {
                                            float current = downloadInfo;
                                            float totalValue = total;

                                            transitionConfig.progressIndicator((current) / totalValue * 0.8f);
                                            transitionConfig.progressText("Downloading next Location data: " + (current) / 1024f / 1024f + "MB / " + (totalValue) / 1024f / 1024f + "MB");
                                        }

                                        @Override
                                        public void onComplete() {
                                            Gdx.app.postRunnable(new Runnable() {
                                                @Override
                                                public void run() {
                                                    locationResources.injectAllResources(model);
                                                    transitionConfig.endLogic();
                                                }
                                            });

                                        }

                                        @Override
                                        public void failed(String failureReason) {
                                            Gdx.app.postRunnable(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // A failure to get the next location shows its error
                                                    // only after a 5-second timer. The transition is not
                                                    // ended on this path.
                                                    Timer.schedule(new Timer.Task() {
                                                        @Override
                                                        public void run() {
                                                            transitionConfig.errorText("Failure to download next Location data: " + failureReason);
                                                        }
                                                    }, 5);
                                                }
                                            });
                                        }

                                        @Override
                                        public void retrying(int retryCount) {
                                            Gdx.app.postRunnable(new Runnable() {
                                                @Override
                                                public void run() {
                                                    transitionConfig.progressText("Retrying to download next Location data... Attempt " + retryCount);
                                                }
                                            });
                                        }
                                    }, false);
                                }
                            }
                        }
                    });
                }

                @Override
                public void failed(String failureReason) {
                    if (false) {
                        if (firstFailed[0]) {
                            return;
                        }
                        firstFailed[0] = true;
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                transitionConfig.progressIndicator(0.9f);
                                transitionConfig.progressText("Injecting Resources");
                                locationResources.injectAllResources(locationModel);

                                locationResources.setDownloadingLocationInBackground(false);

                                transitionConfig.endLogic();
                            }
                        });
                    } else {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                transitionConfig.errorText(failureReason);
                            }
                        });
                    }
                }

                // Retries of the current location's download are shown through errorText, with a
                // reminder to check the connection.
                @Override
                public void retrying(int count) {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            transitionConfig.errorText("Retrying: " + count + ". Make sure you have internet connection");
                        }
                    });
                }

            };

            // The download starts before goToTrade, so callbacks may arrive while the transition
            // is still starting. All of them post their UI work to the GL thread.
            locationResources.startDownloadingLocationData(locationModel, downloadCallback, false);

            transitionConfig.completeCallback = completeCallback;

            API.get(Navigation.class).goToTrade(transitionConfig);

        } else {
            // The current location is ready to play but may not be injected yet. Injection is done
            // here on the calling thread, before the transition starts.
            if (!locationResources.locationIsInjected(locationModel)) {
                locationResources.injectAllResources(locationModel);
            }

            Navigation.TransitionConfig transitionConfig = new Navigation.TransitionConfig() {
                // Set in startLogic and read in endLogic. The camera's levelAcknowledged runs only
                // for entries that rebuilt the level.
                boolean needsToCleanUp;

                @Override
                public void startLogic() {
                    pauseAllScenes();

                    SaveData saveData = API.get(SaveData.class);
                    GameLogic gameLogic = API.get(GameLogic.class);

                    PlayerData playerData = saveData.get();
                    String location = playerData.location;
                    int level = playerData.level;

                    LevelData trade = GameData.get().fetchLevelData(location, level);

                    final PlayerLevelData context = saveData.get().getMainGameLevelData();

                    // Same cleanup rule as the download path. This path also records the level as
                    // the current trade level data.
                    needsToCleanUp = context != saveData.getContext() || !context.isEntered();
                    boolean leavingASM = API.get(Navigation.class).isLeavingASM();
                    if (leavingASM) {
                        needsToCleanUp = true;
                    }

                    if (needsToCleanUp) {
                        gameLogic.cleanUpLevel();
                    }

                    gameLogic.moveToLevel(trade, context, null);

                    GameData.get().setCurrentTradeLevelData(trade);

                    super.startLogic();
                }

                @Override
                protected void progressIndicator(float progress) {
                    super.progressIndicator(progress);

                }

                @Override
                public void endLogic() {
                    setToTradeView();

                    API.get(World.class).setPaused(false);

                    if (needsToCleanUp) {
                        API.get(World.class).getCameraController().levelAcknowledged();
                    }

                    super.endLogic();
                }
            };
            transitionConfig.useTransitionScreen = !continuing;

            // The progress bar is logic-driven only when the next location must be downloaded. In
            // that case the download's onComplete ends the transition after injecting it.
            if (nextLocation != null) {
                LocationModel model = new LocationModel();
                model.setLocationIdentifier(nextLocation.getName());

                boolean ready = locationResources.locationIsReadyToPlay(model);
                transitionConfig.logicDrivenProgress = !ready;

                if (ready) {
                    boolean injected = locationResources.locationIsInjected(model);
                    if (!injected) {
                        //We can do injections from main thread here, next location is already in place
                        locationResources.injectAllResources(model);
                    }
                } else {
                    //Starting the update process for next location data
                    locationResources.startDownloadingLocationData(model, new DownloadCallback() {
                        @Override
                        public void downloadMessageCallback(int downloadInfo, int total) {
                            float current = downloadInfo;
                            float totalValue = total;

                            transitionConfig.progressIndicator((current) / totalValue * 0.8f);
                            transitionConfig.progressText("Downloading next Location data: " + (current) / 1024f / 1024f + "MB / " + (totalValue) / 1024f / 1024f + "MB");
                        }

                        @Override
                        public void onComplete() {
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    locationResources.injectAllResources(model);
                                    transitionConfig.endLogic();
                                }
                            });

                        }

                        @Override
                        public void failed(String failureReason) {
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    Timer.schedule(new Timer.Task() {
                                        @Override
                                        public void run() {
                                            transitionConfig.errorText("Failure to download next Location data: " + failureReason);
                                        }
                                    }, 5);
                                }
                            });
                        }

                        @Override
                        public void retrying(int retryCount) {
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    transitionConfig.progressText("Retrying to download next Location data... Attempt " + retryCount);
                                }
                            });
                        }
                    }, false);
                }
            }

            transitionConfig.completeCallback = completeCallback;

            API.get(Navigation.class).goToTrade(transitionConfig);
        }
    }

    /**
     * The overloads default to instant travel with no level-up. Only the full form can request a
     * level-up.
     */
    public static void travelToHomeWorld(Runnable completeCallback) {
        travelToHomeWorld(true, false, completeCallback);
    }
    public static void travelToHomeWorld() {
        travelToHomeWorld(true, false, null);
    }
    public static void travelToHomeWorld(Runnable completeCallback, boolean instant) {
        travelToHomeWorld(instant, false, completeCallback);
    }

    public static void travelToHomeWorld(boolean instant) {
        travelToHomeWorld(instant, false, null);
    }
    /**
     * Moves to the home world. startLogic cleans up the trade level on level-up or when leaving
     * ASM, loads the home scene, and on level-up advances the saved level and fires LevelUpEvent.
     * endLogic reloads the trade data from the save and switches to the home view. instant
     * disables the transition screen.
     */
    public static void travelToHomeWorld(boolean instant, boolean levelUp, Runnable completeCallback) {
        Navigation.TransitionConfig transitionConfig = new Navigation.TransitionConfig() {

            @Override
            public void startLogic() {
                if(levelUp) {
                    API.get(GameLogic.class).cleanUpLevel();
                }

                if(API.get(Navigation.class).isLeavingASM()) {
                    API.get(GameLogic.class).cleanUpLevel();
                }

                API.get(HomeWorld.class).loadScene();

                // The saved level is advanced after the home scene loads. GameData's current level
                // is refreshed only in endLogic, so the map name sent with LevelUpEvent is read
                // before that refresh.
                if(levelUp) {
                    API.get(GameLogic.class).loadNewLocationForTransition();

                    PlayerData playerData = API.get(SaveData.class).get();
                    String mapName = GameData.get().getCurrentLevelData().getMapName();
                    LevelUpEvent.fireLevelUp(playerData.level, playerData.globalLevel, mapName);
                }

                TradePopupManager.hideAll();
                super.startLogic();
            }

            @Override
            protected void progressIndicator(float progress) {
                super.progressIndicator(progress);
            }

            @Override
            public void endLogic() {

                // Brings GameData and the save context back in line with the saved location and
                // level, which a level-up has just changed.
                loadCurrentTradeData();

                setToHomeView();
                String currentLocation = TradeLevelManager.getCurrentLocation().getName();
                // After a level-up, PostLevelUpEvent fires, and the new current location is
                // injected if its data is present but not yet injected.
                if(levelUp) {
                    LocationModel locationModel = new LocationModel();
                    locationModel.setLocationIdentifier(currentLocation);

                    LocationResources locationResources = API.get(LocationResources.class);
                    API.get(EventModule.class).quickFire(PostLevelUpEvent.class);
                    boolean injected = locationResources.locationIsInjected(locationModel);
                    if (!injected) {
                        //We can do injections from main thread here, next location is already in place
                        locationResources.injectAllResources(locationModel);
                    }
                }

                super.endLogic();
            }
        };
        transitionConfig.useTransitionScreen = !instant;
        transitionConfig.completeCallback = completeCallback;
        API.get(Navigation.class).goToHome(transitionConfig, levelUp);
    }
    /**
     * Enters the given ASM level without a transition screen. The previous level is always cleaned
     * up before moveToLevel, and ASMFirstEnteredEvent fires only on the first ASM entry ever
     * recorded by the rush controller.
     */
    public static void travelToASM(LevelData trade, PlayerLevelData context, String customIdentifier) {

        Navigation.TransitionConfig transitionConfig = new Navigation.TransitionConfig() {

            @Override
            public void startLogic() {
                pauseAllScenes();

                GameLogic gameLogic = API.get(GameLogic.class);
                gameLogic.cleanUpLevel();

                gameLogic.moveToLevel(trade, context, customIdentifier);

                ASMRushController controller = ASMRushController.get();
                if(!controller.isAsmLevelEntered()) {
                    ASMFirstEnteredEvent.fire();
                    controller.setAsmLevelEntered(true);
                }
                super.startLogic();
            }

            @Override
            protected void progressIndicator(float progress) {
                super.progressIndicator(progress);
            }

            @Override
            public void endLogic() {
                setToAsmView();

                API.get(World.class).getCameraController().levelAcknowledged();

                API.get(World.class).setPaused(false);
                GameUI.get().setAsmUI();

                super.endLogic();
            }
        };

        transitionConfig.useTransitionScreen = false;
        API.get(Navigation.class).goToASM(transitionConfig);
    }

    /**
     * Pauses the trade world, the home world and the farm together. Transitions unpause only the
     * scene they arrive in.
     */
    public static void pauseAllScenes() {
        API.get(World.class).setPaused(true);
        API.get(HomeWorld.class).setPaused(true);
        API.get(Farm.class).setPaused(true);
    }


    /**
     * After every navigation the billing queue is reset and restarted. Reaching TRADE marks the
     * main level as entered, which later decides whether moveToLevel reloads the scene and whether
     * trade travel counts as continuing.
     */
    @EventHandler
    public void onNavComplete(NavigationCompletedEvent event) {
        CommonBilling billing = (CommonBilling) API.get(PlatformUtils.class).Billing();
        billing.resetAllAndStartProcessing();

        if (event.getState() == Navigation.NavigationState.TRADE) {
            PlayerData playerData = API.get(SaveData.class).get();
            playerData.getMainGameLevelData().setEntered(true);
        }
    }

    /**
     * Starts each day with zero tip-currency seconds collected.
     */
    @EventHandler
    public void onDailyReset(DailyResetEvent event) {
        SaveData saveData = API.get(SaveData.class);
        saveData.get().setTipCurrencySecondsCollectedToday(0.0f);
    }



}
