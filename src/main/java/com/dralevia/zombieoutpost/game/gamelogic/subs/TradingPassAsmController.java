/*
 * Ties the trading-pass subscription to ASM rush mode. A single worker can be assigned to one
 * station-manager slot, marking that manager externally automated until an expiry timestamp. A
 * TimerManager timer, keyed by a prefix plus the rush controller id, runs for the same span.
 * assignToAutomateSlot starts an assignment. Time skips and worker upgrades shift the expiry and
 * restart the timer together; purchased regular automation and subscription expiry clear it; timer
 * completion sends the worker back. The worker object is spawned, removed or placed at scene
 * markers on navigation and subscription events. No assignment state is stored here: the assigned
 * slot is always found by scanning managers for the first externally automated one.
 */
package com.dralevia.zombieoutpost.game.gamelogic.subs;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.CharArray;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.TimerData;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.list.TimerFinishedEvent;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.game.Subscription;
import com.dralevia.zombieoutpost.data.subs.SubscriptionExpiredEvent;
import com.dralevia.zombieoutpost.data.subs.SubscriptionPurchasedEvent;
import com.dralevia.zombieoutpost.events.awesome.ASMManagerAutomatedEvent;
import com.dralevia.zombieoutpost.events.awesome.ASMTimeSkipEvent;
import com.dralevia.zombieoutpost.events.awesome.ASMTradingPassWorkerStateChangeEvent;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.events.sub.TradingPassWorkerUpgradedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.SubscriptionSystem;
import com.dralevia.zombieoutpost.game.gamelogic.people.TradingPassAsmWorker;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskType;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.StationManager;
import com.dralevia.zombieoutpost.rush.asmrush.ASMManagerSystem;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradingPassAsmController implements EventListener {

    /**
     * Timer keys are this prefix followed by the rush controller id, so each rush run gets its own
     * timer. onAutomationFinished uses the prefix to filter timer events.
     */
    private  static final String TIMER_PREFIX = "trading_pass_asm_automation_";

    private static final Logger log = LoggerFactory.getLogger(TradingPassAsmController.class);

    public enum WorkerState {
        SUBSCRIPTION_INACTIVE,
        NOT_ASSIGNED,
        ASSIGNED
    }

    @SuppressWarnings("this-escape")
    public TradingPassAsmController () {
        API.get(EventModule.class).registerEventListener(this);
    }

    /**
     * The subscription check comes first, so an inactive pass reports SUBSCRIPTION_INACTIVE even
     * if a manager is still marked automated. A missing controller or save state counts as
     * NOT_ASSIGNED.
     */
    public static WorkerState getWorkerState () {
        if (!SubscriptionSystem.isActive(Subscription.TRADING_PASS)) {
            return WorkerState.SUBSCRIPTION_INACTIVE;
        }

        ASMRushController asmRushController = ASMRushController.get();

        if (asmRushController == null || asmRushController.getSaveState() == null) {
            return WorkerState.NOT_ASSIGNED;
        }

        Array<StationManager> managers = asmRushController.getManagerSystem().getStationManagers();
        for (StationManager stationManager : managers) {
            if (stationManager.isExternalAutomated()) {
                return WorkerState.ASSIGNED;
            }
        }

        return WorkerState.NOT_ASSIGNED;
    }

    /**
     * Pulls both the expiry and the timer earlier by the skipped time. Example: expiry at now plus
     * 600000 ms and 120 s skipped gives a stamp of now plus 480000 and a restarted 480 s timer.
     * The manager is updated before the key is checked, so it still moves even when no key can be
     * built.
     */
    @EventHandler
    public void onAsmTimeSkip(ASMTimeSkipEvent event) {
        float subtractSeconds = event.getSecondsSkipped();

        StationManager sm = getAssignedStationManager();

        if (sm == null) return;

        long currentTime = API.get(PlatformUtils.class).Misc().currentTimeMillis();

        long newStamp = sm.getExternalAutomateExpiryTimestamp() - ((long) (subtractSeconds * 1000L));

        float newDuration = (newStamp - currentTime) / 1000f;

        sm.externalAutomate(newStamp);

        String key = getCurrentAsmTimerKey();
        if (key == null) return;

        // The old timer is removed and a new one started with the remaining seconds, so its end
        // lines up with the new stamp.
        API.get(TimerManager.class).removeTimer(key);
        API.get(TimerManager.class).startTimer(key, newDuration, false, false);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onLevelStartedEvent(NavigationCompletedEvent event) {
        // Acts on every completed navigation, but only when the resulting state is ASM.
        if (API.get(Navigation.class).getState() == Navigation.NavigationState.ASM) {
            reEvaluateWorker();
        }
    }


    /**
     * Recomputes the end from the existing timer's start plus the upgraded duration. Example:
     * timer started at T, new duration 30 min, now T+600000 ms. The end is T+1800000, timeLeft is
     * 1200000, the expiry becomes T+1800000 and the timer restarts for 1200 s. Nothing happens
     * without a running timer or an assigned manager.
     */
    @EventHandler
    public void onWorkerUpgradedEvent(TradingPassWorkerUpgradedEvent event) {
        ASMRushController asmRushController = ASMRushController.get();

        if (asmRushController == null || asmRushController.getSaveState() == null) {
            return;
        }

        String key = getCurrentAsmTimerKey();
        TimerData timerData = API.get(TimerManager.class).getTimer(key);

        StationManager sm = getCurrentStationManager();

        if (timerData == null || sm == null) {
            return;
        }

        long newDuration = (long) (API.get(SubscriptionSystem.class).getTradingPassWorkerStats().getAutomationDurationMins() * 60f * 1000L);

        long timerStartTime = timerData.getStartTime();
        long timerEndTime = newDuration + timerStartTime;

        long now = System.currentTimeMillis();

        long timeLeft = timerEndTime - now;

        sm.externalAutomate(now + timeLeft);

        API.get(TimerManager.class).removeTimer(key);
        API.get(TimerManager.class).startTimer(key, (float) timeLeft / 1000f, false, false);
        API.get(EventModule.class).quickFire(ASMTradingPassWorkerStateChangeEvent.class);
    }

    @EventHandler
    public void onSubscriptionPurchased (SubscriptionPurchasedEvent event) {
        // Worker placement only matters inside ASM; purchases seen elsewhere are handled when
        // onLevelStartedEvent next fires in ASM.
        if (API.get(Navigation.class).getState() == Navigation.NavigationState.ASM) {
            if (event.getSubscription() == Subscription.TRADING_PASS) {
                reEvaluateWorker();
            }
        }
    }

    @EventHandler
    public void onSubscriptionExpired (SubscriptionExpiredEvent event) {
        if (API.get(Navigation.class).getState() == Navigation.NavigationState.ASM) {
            if (event.getSubscription() == Subscription.TRADING_PASS) {
                // Re-evaluates first, which removes the worker if the subscription now reports
                // inactive. It then clears external automation on every manager of the current
                // rush.
                reEvaluateWorker();

                ASMRushController asmRushController = ASMRushController.get();

                if (asmRushController == null || asmRushController.getSaveState() == null) {
                    return;
                }

                resetAllSlotAutomations(asmRushController.getManagerSystem().getStationManagers());
            }
        }
    }

    /**
     * Assigns the worker to one slot for the full automation duration taken from the current
     * worker stats. Example: a 15 min duration gives 900 s, an expiry of now plus 900000 ms and a
     * 900 s timer. Does nothing without a controller or a manager for the slot.
     */
    public static void assignToAutomateSlot (int slotIndex) {
        ASMRushController asmRushController = ASMRushController.get();

        if (asmRushController == null) {
            return;
        }

        ASMManagerSystem managerSystem = asmRushController.getManagerSystem();

        // find correct station manager for slot index

        StationManager stationManager = managerSystem.getStationManagerBySlotIndex(slotIndex);

        if (stationManager == null) {
            return;
        }

        float durationInSeconds = API.get(SubscriptionSystem.class).getTradingPassWorkerStats().getAutomationDurationMins() * 60f;

        long durationInMilliseconds = ((long) (1000f * durationInSeconds));

        long now = System.currentTimeMillis();

        long expiryStamp = now + durationInMilliseconds;

        // Clearing every slot first keeps at most one manager externally automated, which the
        // first-match scans elsewhere rely on.
        resetAllSlotAutomations(managerSystem.getStationManagers());

        stationManager.externalAutomate(expiryStamp);

        API.get(TimerManager.class).removeTimer(getCurrentAsmTimerKey());

        // The timer gets whole seconds while the expiry keeps milliseconds. For example, 0.21 min
        // is 12.6 s, so the expiry lies 12600 ms ahead but the timer runs 12 s.
        int timerDuration =  ((int) durationInSeconds);
        String key = getCurrentAsmTimerKey();

        if (key != null) {
            API.get(TimerManager.class).startTimer(key, timerDuration, false, false);
        }


        API.get(EventModule.class).quickFire(ASMTradingPassWorkerStateChangeEvent.class);
        asmRushController.reportSaveStateChanged();

        // The camera pans to where the worker stands now, and only then is the worker sent toward
        // the slot.
        moveCameraToWorker();

        moveWorkerToSlot(slotIndex);
    }

    private static void moveCameraToWorker() {
        TradingPassAsmWorker worker = getWorker();

        if (worker == null) return;

        Vector2 position = worker.getPosition();

        // Unbinds the camera before moving it, and passes only the worker's y coordinate with pow3
        // interpolation.
        API.get(World.class).getCameraController().unBind();
        API.get(World.class).getCameraController().moveTo(position.y, 0.5f, Interpolation.pow3);
    }

    private static void resetAllSlotAutomations(Array<StationManager> stationManagers) {
        Iterator<StationManager> itr = stationManagers.iterator();

        while (itr.hasNext()) {
            StationManager stationManager = itr.next();
            stationManager.resetExternalAutomation();
        }
    }


    /**
     * Builds the key in the shared MiscUtils.builder2 buffer after resetting its length. Returns
     * null when no rush controller exists, which callers check.
     */
    private static String getCurrentAsmTimerKey() {
        ASMRushController asmRushController = ASMRushController.get();

        if (asmRushController == null) {
            return null;
        }

        CharArray charArray = MiscUtils.builder2;
        charArray.setLength(0);
        charArray.append(TIMER_PREFIX);
        charArray.append(asmRushController.getId());

        return charArray.toString();
    }

    @EventHandler
    public void onAutomationFinished(TimerFinishedEvent event) {
        String key = event.key;

        if (!key.startsWith(TIMER_PREFIX)) {
            return;
        }

        String currentTimerKey = getCurrentAsmTimerKey();

        if (currentTimerKey == null) {
            return;
        }

        // Timers from other rush ids that share the prefix are ignored. Only the current rush's
        // timer notifies listeners and sends the worker back to its start marker.
        if (key.equals(currentTimerKey)) {
            API.get(EventModule.class).quickFire(ASMTradingPassWorkerStateChangeEvent.class);
            moveWorkerToInitialPoint();
        }
    }

    /**
     * Returns null outside ASM or when the scene has no "trw-initial" object. The returned vector
     * is the transform's worldPosition field, which callers copy through setPosition or set.
     */
    private static Vector2 getWorkerInitialPosition () {
        if (Navigation.currentState() != Navigation.NavigationState.ASM) {
            return null;
        }

        GameObject spawnPoint = API.get(World.class).getActiveScene().root.getChildByName("trw-initial", true);

        if (spawnPoint == null) {
            log.error("couldn't find trading worker spawn game object in scene");
            return null;
        }

        TransformComponent component = spawnPoint.getComponent(TransformComponent.class);

        return component.worldPosition;
    }

    private void removeWorker () {
        API.get(World.class).getPeopleSystem().removeTradingPassAsmWorker();
    }

    /**
     * Uses the list index of the first externally automated manager. Index 0 maps to the marker
     * "trw-1" through the one-argument overload below.
     */
    private static Vector2 getWorkerAssignedPosition () {
        ASMRushController asmRushController = ASMRushController.get();

        if (asmRushController == null) {
            return null;
        }

        Array<StationManager> managers = asmRushController.getManagerSystem().getStationManagers();
        for (int i = 0; i < managers.size; i++) {
            StationManager stationManager = managers.get(i);
            if (stationManager.isExternalAutomated()) {
                return getWorkerAssignedPosition(i);
            }
        }

        return null;
    }

    private static Vector2 getWorkerAssignedPosition (int slotIndex) {
        if (Navigation.currentState() != Navigation.NavigationState.ASM) {
            return null;
        }

        // Marker names are one-based: slot index 2 looks for "trw-3" anywhere under the scene
        // root.
        String str = MiscUtils.append("trw-", slotIndex + 1).toString();
        GameObject spawnPoint = API.get(World.class).getActiveScene().root.getChildByName(str, true);

        if (spawnPoint == null) {
            return null;
        }

        TransformComponent component = spawnPoint.getComponent(TransformComponent.class);

        if (component == null) {
            return null;
        }

        return component.worldPosition;
    }

    /**
     * Outside ASM, or with the subscription inactive, the worker is removed. Otherwise one is
     * spawned if none exists, and it is then placed according to its state.
     */
    private void reEvaluateWorker() {

        if (Navigation.currentState() != Navigation.NavigationState.ASM) {
            removeWorker();
            return;
        }

        WorkerState workerState = getWorkerState();

        if (workerState == WorkerState.SUBSCRIPTION_INACTIVE) {
            removeWorker();
            return;
        }



        if (getWorker() == null) {
            API.get(World.class).getPeopleSystem().spawnTradingPassAsmWorker();
        }

        reEvaluateWorkerPosition();
    }

    /**
     * Snaps the worker directly with setPosition rather than walking it. If the needed marker
     * cannot be found, the worker stays where it is.
     */
    private void reEvaluateWorkerPosition () {
        WorkerState workerState = getWorkerState();

        TradingPassAsmWorker worker = getWorker();

        Vector2 targetPosition = null;

        switch (workerState) {

            case NOT_ASSIGNED:
            case SUBSCRIPTION_INACTIVE: {
                targetPosition = getWorkerInitialPosition();
                if (targetPosition == null) return;
                worker.setPosition(targetPosition.x, targetPosition.y);
                break;
            }

            case ASSIGNED: {
                targetPosition = getWorkerAssignedPosition();
                if (targetPosition == null) return;
                worker.setPosition(targetPosition.x, targetPosition.y);
                break;
            }
        }
    }

    /**
     * Sets the target marker and the next task type, then completes the current task so the worker
     * takes up the move task toward the slot. Logs and returns if the slot marker is missing.
     */
    private static void moveWorkerToSlot (int slotIndex) {
        TradingPassAsmWorker worker = getWorker();

        if (worker == null) return;

        Vector2 workerAssignedPosition = getWorkerAssignedPosition(slotIndex);

        if (workerAssignedPosition == null) {
            log.error("couldn't find worker assigned position for slot index {}", slotIndex);
            return;
        }

        worker.setTargetLocation(workerAssignedPosition);
        worker.setNextTaskType(TaskType.TRADING_PASS_ASM_WORKER_MOVE);
        worker.getTask().setComplete(API.get(World.class), worker, true);
    }

    @EventHandler
    public void onAutomationPurchased (ASMManagerAutomatedEvent event) {
        // The index comes from the manager that just received regular automation, compared against
        // the slot the worker currently holds.
        int slotIndex = event.getManager().getData().getIndex();
        StationManager sm = getAssignedStationManager();

        if (sm == null) return;


        // Only a purchase on the worker's own slot frees it: automation is cleared, the worker
        // walks back and listeners are notified.
        if (sm.getData().getIndex() == slotIndex) {
            sm.resetExternalAutomation();

            moveWorkerToInitialPoint();

            API.get(EventModule.class).quickFire(ASMTradingPassWorkerStateChangeEvent.class);
        }
    }

    private StationManager getAssignedStationManager () {
        ASMRushController asmRushController = ASMRushController.get();

        if (asmRushController == null) {
            return null;
        }

        Iterator<StationManager> itr = asmRushController.getManagerSystem().getStationManagers().iterator();

        while (itr.hasNext()) {
            StationManager stationManager = itr.next();

            if (stationManager.isExternalAutomated()) {
                return stationManager;
            }
        }

        return null;
    }


    private static void moveWorkerToInitialPoint() {
        TradingPassAsmWorker worker = getWorker();

        if (worker == null) return;

        Vector2 workerInitialPosition = getWorkerInitialPosition();

        if (workerInitialPosition == null) return;

        worker.setNextTaskType(TaskType.TRADING_PASS_ASM_WORKER_MOVE);
        // Writes into the worker's existing target vector instead of replacing it, unlike
        // moveWorkerToSlot, which passes the marker vector to setTargetLocation.
        worker.getTargetLocation().set(workerInitialPosition);
        worker.getTask().setComplete(API.get(World.class), worker, true);
    }

    /**
     * Only the first trading-pass worker in the people system is used; null means none is spawned.
     */
    private static TradingPassAsmWorker getWorker() {
        Array<TradingPassAsmWorker> workers = API.get(World.class).getPeopleSystem().getTradingPassAsmWorkers();

        if (workers == null || workers.isEmpty()) {
            return null;
        }

        return workers.first();
    }

    /**
     * Same first-match scan as getAssignedStationManager, but it also returns null when the rush
     * has no save state.
     */
    public static StationManager getCurrentStationManager () {
        ASMRushController asmRushController = ASMRushController.get();

        if (asmRushController == null) {
            return null;
        }

        if (asmRushController.getSaveState() == null) {
            return null;
        }

        Array<StationManager> stationManagers = asmRushController.getManagerSystem().getStationManagers();

        for (StationManager sm : stationManagers) {
            if (sm.isExternalAutomated()) {
                return sm;
            }
        }

        return null;
    }

    /**
     * Returns 0 when no manager is externally automated, so callers can tell no assignment from a
     * real timestamp.
     */
    public static long getCurrentAutomationExpiryTimestamp() {
        StationManager sm = getCurrentStationManager();

        if (sm == null) {
            return 0L;
        }

        return sm.getExternalAutomateExpiryTimestamp();
    }
}
