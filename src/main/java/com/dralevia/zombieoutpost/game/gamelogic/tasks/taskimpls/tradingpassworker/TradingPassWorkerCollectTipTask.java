/*
 * Sends a TradingPassWorker to the worker-approach location of the tip slot stored on the worker,
 * waits a short delay there, then collects that tip from the world's tip map. Each update first
 * checks the worker state, the controller's mode and that the tip still exists, cancelling
 * otherwise. The path is allocated once before the moving base's update takes over. onComplete
 * collects only if the task was not cancelled and the tip is still present, then reports the
 * action to the controller. Both the cancel and completion paths clear the target slot and queue
 * the idle task.
 */
package com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.tradingpassworker;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.BUILD_CONFIG_DATA;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.data.OrderLocationData;
import com.dralevia.zombieoutpost.game.data.SlotData;
import com.dralevia.zombieoutpost.game.gamelogic.SubscriptionSystem;
import com.dralevia.zombieoutpost.game.gamelogic.orders.OrderSlot;
import com.dralevia.zombieoutpost.game.gamelogic.orders.TipData;
import com.dralevia.zombieoutpost.game.gamelogic.pathing.LocationWithFloat;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.people.TradingPassWorker;
import com.dralevia.zombieoutpost.game.gamelogic.subs.TradingPassTradeController;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskType;

/**
 * Movement + completion timer; collects the targeted tip on completion.
 */
public class TradingPassWorkerCollectTipTask extends TradingPassWorkerMovingTask {
    private static final String LOG_TAG = "RICK-LOG";
    private static final float TIP_ARRIVAL_DISTANCE_SQ = 0.05f;

    /**
     * Wait in seconds before the tip is collected, counted down by additionalTaskComplete.
     */
    public static final float TIP_COLLECTION_DELAY_SECONDS = 0.2f;

    private float collectDelayTimer;
    private boolean cancelled;

    @Override
    protected void onStart(World world, Person person) {
        super.onStart(world, person);
        person.setNextTaskType(TaskType.TRADING_PASS_WORKER_IDLE);
        collectDelayTimer = TIP_COLLECTION_DELAY_SECONDS;
        cancelled = false;
    }

    @Override
    public void update(World world, Person person, float delta) {
        TradingPassWorker worker = (TradingPassWorker)person;
        ObjectMap<OrderSlot, TipData> tips = world.getTipMap();
        OrderSlot targetSlot = worker.getTargetTipSlot();
        SubscriptionSystem subscriptionSystem = API.get(SubscriptionSystem.class);
        TradingPassTradeController tradeController = subscriptionSystem.getTradingPassTradeController();
        // Read once so the same value drives both the cancel check and its debug message.
        boolean canRunTradeAutomation = tradeController.canRunTradeAutomationNow();
        boolean verboseLogs = BUILD_CONFIG_DATA.isDebugMode();

        // Any one of these cancels the task: worker off, automation blocked, no target slot, the
        // tip no longer in the map, or the controller no longer in TIP_COLLECTION mode.
        if (!tradeController.isWorkerActive() || !canRunTradeAutomation || targetSlot == null
            || !tips.containsKey(targetSlot)
            || tradeController.getCurrentMode() != TradingPassTradeController.CharacterMode.TIP_COLLECTION) {
            if (verboseLogs) {
                logRick("tip task cancelled: active=" + tradeController.isWorkerActive()
                    + ", canRun=" + canRunTradeAutomation
                    + ", targetAlive=" + (targetSlot != null && tips.containsKey(targetSlot))
                    + ", mode=" + tradeController.getCurrentMode());
            }
            cancelTask(world, worker);
            return;
        }

        if (!hasAllocatedPath) {
            // Walk to the worker-approach location for this slot.
            LocationWithFloat preferredTarget = resolveTargetLocation(targetSlot);
            // Null when the slot has no location data or no worker order location.
            if (preferredTarget == null) {
                if (verboseLogs) {
                    logRick("tip task cancelled: missing worker order location for "
                        + describeTargetSlot(targetSlot));
                }
                cancelTask(world, worker);
                return;
            }

            WorkerPathResult pathResult = allocateWorkerPath(world, worker, preferredTarget, TIP_ARRIVAL_DISTANCE_SQ);
            // HYBRID_PATH and ARRIVED both continue to super.update; only FAILED cancels.
            if (pathResult == WorkerPathResult.HYBRID_PATH) {
                if (verboseLogs) {
                    logRick("tip task using hybrid fallback path: " + describeTargetSlot(targetSlot)
                        + ", worker=(" + worker.getX() + "," + worker.getY() + "), target=("
                        + preferredTarget.getWorldX() + "," + preferredTarget.getWorldY() + ")");
                }
            } else if (pathResult == WorkerPathResult.ARRIVED) {
                if (verboseLogs) {
                    logRick("tip task using nearby target without path: " + describeTargetSlot(targetSlot));
                }
            } else if (pathResult == WorkerPathResult.FAILED) {
                if (verboseLogs) {
                    logRick("tip task cancelled: path missing for " + describeTargetSlot(targetSlot)
                        + ", worker=(" + worker.getX() + "," + worker.getY() + "), target=("
                        + preferredTarget.getWorldX() + "," + preferredTarget.getWorldY() + ")");
                }
                cancelTask(world, worker);
                return;
            }
        }

        super.update(world, person, delta);
    }

    @Override
    protected boolean additionalTaskComplete(World world, Person person, float delta) {
        // For example, with delta 0.016 the timer reaches zero or below on the 13th call (0.2 /
        // 0.016 = 12.5).
        collectDelayTimer -= delta;
        return collectDelayTimer <= 0.0f;
    }

    @Override
    protected void onComplete(World world, Person person) {
        super.onComplete(world, person);
        TradingPassWorker worker = (TradingPassWorker)person;
        OrderSlot targetSlot = worker.getTargetTipSlot();
        // A cancelled task already cleared the target and queued idle in cancelTask, so nothing is
        // collected.
        if (cancelled) {
            worker.setFacingFront(true);
            return;
        }

        // The tip is looked up again because it may have left the map during the delay; the
        // controller hears of the action only when one was collected.
        boolean didCollect = consumeTipIfPresent(world, targetSlot);
        if (didCollect) {
            SubscriptionSystem subscriptionSystem = API.get(SubscriptionSystem.class);
            subscriptionSystem.getTradingPassTradeController().onInferenceActionExecuted();
            if (BUILD_CONFIG_DATA.isDebugMode()) {
                logRick("tip task finished: collected " + describeTargetSlot(targetSlot));
            }
        } else if (BUILD_CONFIG_DATA.isDebugMode()) {
            logRick("tip task finished without collection: " + describeTargetSlot(targetSlot));
        }

        // Cleared so the next idle pass starts without a leftover target.
        worker.setTargetTipSlot(null);
        worker.setFacingFront(true);
    }

    /**
     * Ends the task early: flags it cancelled, queues idle, drops the target slot and faces front,
     * then completes it through setComplete with true.
     */
    private void cancelTask(World world, TradingPassWorker worker) {
        cancelled = true;
        worker.setNextTaskType(TaskType.TRADING_PASS_WORKER_IDLE);
        worker.setTargetTipSlot(null);
        worker.setFacingFront(true);
        setComplete(world, worker, true);
    }

    /**
     * Returns false for a null slot or a slot with no entry in the tip map; otherwise passes the
     * tip to world.onTipTouched and returns true.
     */
    private boolean consumeTipIfPresent(World world, OrderSlot slot) {
        if (slot == null) {
            return false;
        }
        ObjectMap<OrderSlot, TipData> tips = world.getTipMap();
        TipData tipData = tips.get(slot);
        if (tipData == null) {
            return false;
        }

        world.onTipTouched(tipData);
        return true;
    }

    /**
     * Either null case returns null, which update treats as a reason to cancel.
     */
    private LocationWithFloat resolveTargetLocation(OrderSlot slot) {
        if (slot == null) {
            return null;
        }
        OrderLocationData locationData = slot.getLocationData();
        if (locationData == null) {
            return null;
        }
        return locationData.getWorkerOrderLocation();
    }

    /**
     * Builds debug text with fallbacks; for example, a slot with neither location nor slot data
     * gives "orderLocation=unknown, slot=none".
     */
    private String describeTargetSlot(OrderSlot slot) {
        if (slot == null) {
            return "target=null";
        }
        OrderLocationData locationData = slot.getLocationData();
        SlotData slotData = slot.getSlotData();
        String orderLocationName = locationData == null ? "unknown" : locationData.getOrderLocationName();
        String slotName = slotData == null ? "none" : slotData.getName();
        return "orderLocation=" + orderLocationName + ", slot=" + slotName;
    }

    private void logRick(String message) {
        BUILD_CONFIG_DATA.isDebugMode();
    }
}
