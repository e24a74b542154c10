/*
 * Sends a TradingPassWorker to the player spawn position and, after it arrives and a delay runs
 * out, asks the trade controller to buy the next perk. Each update first checks that the worker is
 * active and that automation may run, and cancels if not. It then allocates a path once,
 * cancelling on failure, before handing off to the moving base's update. onComplete repeats the
 * controller checks before buying, and the cancelled flag tells it whether the task ended through
 * cancelTask. Both outcomes leave the worker facing front with the idle task queued next.
 */
package com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.tradingpassworker;

import com.dralevia.engine.BUILD_CONFIG_DATA;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.SubscriptionSystem;
import com.dralevia.zombieoutpost.game.gamelogic.pathing.LocationWithFloat;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.people.TradingPassWorker;
import com.dralevia.zombieoutpost.game.gamelogic.subs.TradingPassTradeController;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskType;

/**
 * Walks to the player spawn position and buys the next perk after a short delay.
 */
public class TradingPassWorkerBuyPerkTask extends TradingPassWorkerMovingTask {
    private static final String LOG_TAG = "RICK-LOG";
    /**
     * Seconds counted down by additionalTaskComplete before the task may finish.
     */
    private static final float PERK_UPGRADE_DELAY_SECONDS = 1.0f;
    /**
     * Arrival threshold passed to allocateWorkerPath for the spawn target.
     */
    private static final float SPAWN_ARRIVAL_DISTANCE_SQ = 0.05f;

    private float purchaseDelayTimer;
    /**
     * Set only by cancelTask and reset in onStart; onComplete reads it to skip the purchase.
     */
    private boolean cancelled;

    @Override
    protected void onStart(World world, Person person) {
        super.onStart(world, person);
        person.setNextTaskType(TaskType.TRADING_PASS_WORKER_IDLE);
        purchaseDelayTimer = PERK_UPGRADE_DELAY_SECONDS;
        cancelled = false;
    }

    @Override
    public void update(World world, Person person, float delta) {
        TradingPassWorker worker = (TradingPassWorker)person;
        SubscriptionSystem subscriptionSystem = API.get(SubscriptionSystem.class);
        TradingPassTradeController tradeController = subscriptionSystem.getTradingPassTradeController();
        // Checked on every update, so the task stops as soon as the worker is switched off or
        // automation is blocked, even partway through the walk.
        if (!tradeController.isWorkerActive() || !tradeController.canRunTradeAutomationNow()) {
            cancelTask(world, worker);
            return;
        }

        if (!hasAllocatedPath) {
            // The path is requested only once; if no spawn position exists for "player", the task
            // cancels instead.
            LocationWithFloat targetLocation = world.getPeopleSystem().getSpawnPositionForWorker("player");
            if (targetLocation == null) {
                cancelTask(world, worker);
                return;
            }

            WorkerPathResult pathResult = allocateWorkerPath(world, worker, targetLocation, SPAWN_ARRIVAL_DISTANCE_SQ);
            // HYBRID_PATH still goes ahead, and ARRIVED falls through to super.update as well;
            // only FAILED cancels.
            if (pathResult == WorkerPathResult.HYBRID_PATH) {
                logRick("buy perk using hybrid fallback path, worker=(" + worker.getX() + "," + worker.getY() +
                    "), target=(" + targetLocation.getWorldX() + "," + targetLocation.getWorldY() + ")");
            } else if (pathResult == WorkerPathResult.FAILED) {
                logRick("buy perk cancelled: path missing, worker=(" + worker.getX() + "," + worker.getY() +
                    "), target=(" + targetLocation.getWorldX() + "," + targetLocation.getWorldY() + ")");
                cancelTask(world, worker);
                return;
            }
        }

        super.update(world, worker, delta);
    }

    @Override
    protected boolean additionalTaskComplete(World world, Person person, float delta) {
        // Counts down by the frame delta; for example, starting from 1.0 with delta 0.016, the
        // timer reaches zero or below on the 63rd call (1.0 / 0.016 = 62.5).
        purchaseDelayTimer -= delta;
        return purchaseDelayTimer <= 0f;
    }

    @Override
    protected void onComplete(World world, Person person) {
        super.onComplete(world, person);
        TradingPassWorker worker = (TradingPassWorker)person;
        if (cancelled) {
            worker.setFacingFront(true);
            return;
        }

        SubscriptionSystem subscriptionSystem = API.get(SubscriptionSystem.class);
        TradingPassTradeController tradeController = subscriptionSystem.getTradingPassTradeController();
        // The conditions are checked again because they may have changed during the delay, and
        // onInferenceActionExecuted is reported only when tryBuyNextPerk returns true.
        if (tradeController.isWorkerActive() && tradeController.canRunTradeAutomationNow()) {
            boolean purchased = tradeController.tryBuyNextPerk();
            if (purchased) {
                tradeController.onInferenceActionExecuted();
            }
            worker.setFacingFront(true);
            return;
        }
        worker.setFacingFront(true);
    }

    /**
     * Ends the task early: marks it cancelled, queues the idle task, faces front, then completes
     * it through setComplete with true.
     */
    private void cancelTask(World world, TradingPassWorker worker) {
        cancelled = true;
        worker.setNextTaskType(TaskType.TRADING_PASS_WORKER_IDLE);
        worker.setFacingFront(true);
        setComplete(world, worker, true);
    }

    private void logRick(String message) {
        BUILD_CONFIG_DATA.isDebugMode();
    }
}
