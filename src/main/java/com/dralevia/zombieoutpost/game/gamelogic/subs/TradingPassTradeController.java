/*
 * Holds the trade-screen state of the trading-pass worker: its character mode, whether it is
 * active, and the set of slot names it may act on. It registers itself for engine events on
 * construction. While navigation is in the TRADE state, it spawns or removes the worker as the
 * trading-pass subscription changes and resets the inference controller's timing. Game start and
 * level-up refill the slot set with every slot of the current level. Action queries and purchase
 * attempts are forwarded to the inference controller, which is built with this instance's quest
 * priority policy; quest-preferred worker boxes and unlock crates come from that same policy.
 */
package com.dralevia.zombieoutpost.game.gamelogic.subs;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.BUILD_CONFIG_DATA;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.list.GameStartEvent;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.Subscription;
import com.dralevia.zombieoutpost.data.subs.SubscriptionExpiredEvent;
import com.dralevia.zombieoutpost.data.subs.SubscriptionPurchasedEvent;
import com.dralevia.zombieoutpost.events.TradeTradingPassWorkerModeChangedEvent;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.events.nav.PostLevelUpEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.data.StationData;
import com.dralevia.zombieoutpost.game.gamelogic.PeopleSystem;
import com.dralevia.zombieoutpost.game.gamelogic.SubscriptionSystem;
import com.dralevia.zombieoutpost.game.gamelogic.people.TradingPassWorker;
import com.dralevia.zombieoutpost.game.gamelogic.people.WorkerBox;

public class TradingPassTradeController implements EventListener {
    private static final String LOG_TAG = "RICK-LOG";

    /**
     * Mode of the worker. A change made through setCurrentMode fires
     * TradeTradingPassWorkerModeChangedEvent.
     */
    public enum CharacterMode {
        SLOT_UPGRADE, TIP_COLLECTION
    }

    private CharacterMode currentMode;
    private boolean workerActive;
    /**
     * Slot names the worker may act on. The set starts empty until a game start or level-up fills
     * it with the current level's slots.
     */
    private final ObjectSet<String> selectedSlots;
    /**
     * The same instance is handed to the inference controller, so its quest preferences and those
     * of the two resolve methods below come from one policy.
     */
    private final TradingPassRickQuestPriorityPolicy questPriorityPolicy;
    private final TradingPassRickInferenceController rickInferenceController;

    /**
     * Starts active and in TIP_COLLECTION mode. Registering with the event module here means each
     * instance receives events from construction on.
     */
    public TradingPassTradeController() {
        this.currentMode = CharacterMode.TIP_COLLECTION;
        this.workerActive = true;

        API.get(EventModule.class).registerEventListener(this);
        this.selectedSlots = new ObjectSet<>();
        this.questPriorityPolicy = new TradingPassRickQuestPriorityPolicy();
        this.rickInferenceController = new TradingPassRickInferenceController(questPriorityPolicy);
    }

    public CharacterMode getCurrentMode() {
        return currentMode;
    }

    /**
     * Returns the live set, so changes a caller makes alter which slots are selected.
     */
    public ObjectSet<String> getSelectedSlots() {
        return selectedSlots;
    }

    public TradingPassRickInferenceController getRickInferenceController() {
        return rickInferenceController;
    }

    public boolean isWorkerActive() {
        return workerActive;
    }

    /**
     * This public path never logs the mode change; only the private overload called with logMode
     * true does.
     */
    public void setCurrentMode(CharacterMode currentMode) {
        setCurrentMode(currentMode, false);
    }

    public void enableSlot(String slotName) {
        selectedSlots.add(slotName);
    }

    public void disableSlot(String slotName) {
        selectedSlots.remove(slotName);
    }

    /**
     * Acts only when the completed navigation landed on the trade screen. It then spawns or
     * removes the worker to match the subscription and restarts inference timing.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onLevelStartedEvent(NavigationCompletedEvent event) {
        Navigation navigation = API.get(Navigation.class);
        if (navigation.getState() == Navigation.NavigationState.TRADE) {
            reEvaluateTipCollector();
            rickInferenceController.resetTiming();
            if (!rickInferenceController.isEnabled()) {
                logRick("strict inference mode active: policy unavailable, trade Rick will stay idle");
            }
        }
    }

    /**
     * Reacts only to the trading pass and only on the trade screen. The active flag is set
     * directly here, so unlike setWorkerActive, no mode-changed event fires.
     */
    @EventHandler
    public void onSubscriptionPurchased(SubscriptionPurchasedEvent event) {
        Navigation navigation = API.get(Navigation.class);
        if (navigation.getState() == Navigation.NavigationState.TRADE && event.getSubscription() == Subscription.TRADING_PASS) {
            reEvaluateTipCollector();
            workerActive = true;
            rickInferenceController.resetTiming();
            if (!rickInferenceController.isEnabled()) {
                logRick("strict inference mode active: policy unavailable, trade Rick will stay idle");
            }
        }
    }

    /**
     * Same handling as a purchase, minus the idle warning. Whether the worker is removed depends
     * on what SubscriptionSystem reports at that moment.
     */
    @EventHandler
    public void onSubscriptionExpired(SubscriptionExpiredEvent event) {
        Navigation navigation = API.get(Navigation.class);
        if (navigation.getState() == Navigation.NavigationState.TRADE && event.getSubscription() == Subscription.TRADING_PASS) {
            reEvaluateTipCollector();
            workerActive = true;
            rickInferenceController.resetTiming();
        }
    }

    @EventHandler
    public void onGameStart(GameStartEvent event) {
        enableAllSlots();
    }

    @EventHandler
    public void onLevelChanged(PostLevelUpEvent event) {
        // Reset slot selection on level change
        enableAllSlots();
        // Inference timing is reset as well, so the previous level's progress does not carry over.
        resetAutomationProgressForLevelChange();
    }

    /**
     * Clears the set first so a previous level's slots do not stay selected, then adds each slot
     * of the current level. Duplicate names collapse in the set.
     */
    public void enableAllSlots() {
        selectedSlots.clear();
        Array<String> slots = GameData.get().getCurrentLevelData().getSlots();
        for (String s : slots) {
            enableSlot(s);
        }
    }

    /**
     * Spawns a worker only when none exists, so repeated calls while subscribed add no duplicates.
     * While the subscription is inactive, removeTradingPassWorker is called whatever the current
     * count. Returns quietly when there is no world or people system.
     */
    private void reEvaluateTipCollector() {
        World world = API.get(World.class);
        if(world == null) return;
        PeopleSystem peopleSystem = world.getPeopleSystem();
        if(peopleSystem == null) return;
        Array<TradingPassWorker> tradingPassWorkers = peopleSystem.getTradingPassWorkers();

        if(SubscriptionSystem.isActive(Subscription.TRADING_PASS)) {
            if(tradingPassWorkers.isEmpty()) {
                peopleSystem.spawnTradingPassWorker();
                logRick("spawned trade Rick worker (subscription active)");
            }
        } else {
            peopleSystem.removeTradingPassWorker();
            logRick("removed trade Rick worker (subscription inactive)");
        }
    }

    /**
     * This and the queries and commands below pass their arguments unchanged to the inference
     * controller.
     */
    public boolean upgradeIsAvailableOn(String slotName) {
        return rickInferenceController.upgradeIsAvailableOn(slotName);
    }

    public boolean unlockIsAvailableOn(String slotName) {
        return rickInferenceController.unlockIsAvailableOn(slotName);
    }

    public boolean isInferenceReady() {
        return rickInferenceController.isEnabled();
    }

    public int inferNextActionId(World world) {
        return rickInferenceController.inferNextActionId(world);
    }

    public int resolveStationIndexFromAction(int actionId) {
        return rickInferenceController.toStationIndex(actionId);
    }

    public boolean isCollectTipsAction(int actionId) {
        return rickInferenceController.isCollectTipsAction(actionId);
    }

    public boolean isBuyPerkAction(int actionId) {
        return rickInferenceController.isBuyPerkAction(actionId);
    }

    public boolean isUnlockStationAction(int actionId) {
        return rickInferenceController.isUnlockStationAction(actionId);
    }

    public boolean isUpgradeStationAction(int actionId) {
        return rickInferenceController.isUpgradeStationAction(actionId);
    }

    public String resolveSlotNameByStationIndex(int stationIndex) {
        return rickInferenceController.resolveSlotNameByStationIndex(stationIndex);
    }

    public boolean tryBuyNextPerk() {
        return rickInferenceController.tryBuyNextPerk();
    }

    public boolean tryUnlockStation(String slotName) {
        return rickInferenceController.tryUnlockStation(slotName);
    }

    public boolean tryUpgradeStation(String slotName) {
        return rickInferenceController.tryUpgradeStation(slotName);
    }

    public void onInferenceActionExecuted() {
        rickInferenceController.onActionExecuted();
    }

    public WorkerBox resolveQuestPriorityWorkerBox(World world) {
        return questPriorityPolicy.resolvePreferredWorkerBox(world);
    }

    public StationData resolveQuestPriorityStationUnlockCrate(World world) {
        return questPriorityPolicy.resolvePreferredStationUnlockCrate(world);
    }

    /**
     * Fixed answers: automation is always inference-driven and always allowed to run, and the
     * worker never tires.
     */
    public boolean isInferenceDriven() {
        return true;
    }

    public boolean canRunTradeAutomationNow() {
        return true;
    }

    public boolean isRickTired() {
        return false;
    }

    /**
     * Writes zero into all three caller-owned outputs. If any of them is null, none is touched.
     */
    public void fillRickTiredRecoveryProgress(BigNumber progress, BigNumber regainRate, BigNumber workingTimeNeeded) {
        if (progress == null || regainRate == null || workingTimeNeeded == null) {
            return;
        }
        progress.setZero();
        regainRate.setZero();
        workingTimeNeeded.setZero();
    }

    private void resetAutomationProgressForLevelChange() {
        rickInferenceController.resetTiming();
        if (BUILD_CONFIG_DATA.isDebugMode()) {
            logRick("reset trade Rick automation progress for level change");
        }
    }

    /**
     * Returns early when the value is unchanged, so the mode-changed event fires only on a real
     * transition.
     */
    public void setWorkerActive(boolean workerActive) {
        if (this.workerActive == workerActive) {
            return;
        }

        this.workerActive = workerActive;
        API.get(EventModule.class).quickFire(TradeTradingPassWorkerModeChangedEvent.class);
        if (workerActive) {
            logRick("trade Rick toggled active by user");
        } else {
            logRick("trade Rick toggled inactive by user");
        }
    }

    /**
     * A null mode is ignored. The event fires only when the mode actually changes, and the debug
     * log additionally needs logMode.
     */
    private void setCurrentMode(CharacterMode mode, boolean logMode) {
        if (mode == null) {
            return;
        }

        CharacterMode previousMode = currentMode;
        boolean changed = previousMode != mode;
        this.currentMode = mode;

        if (changed) {
            API.get(EventModule.class).quickFire(TradeTradingPassWorkerModeChangedEvent.class);

            if (logMode && BUILD_CONFIG_DATA.isDebugMode()) {
                logRick("mode changed: " + previousMode + " -> " + mode);
            }
        }
    }

    private void logRick(String message) {
        if (!BUILD_CONFIG_DATA.isDebugMode()) {
            return;
        }
    }
}
