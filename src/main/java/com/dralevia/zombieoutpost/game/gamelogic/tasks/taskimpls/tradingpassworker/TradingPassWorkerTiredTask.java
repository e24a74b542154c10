/*
 * Sends a tired trading-pass worker to the "player" spawn position, plays a looping sleep
 * animation there and shows a draining recovery bar until the trade controller says the worker is
 * no longer tired. Each update ends the task at once if tiredness has cleared. Otherwise it
 * allocates a path once, and sleeps in place when there is no spawn point or no path. It then
 * refreshes the bar and passes movement to the base update. onComplete removes the bar, empties
 * animation track 1 and queues idle.
 */
package com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.tradingpassworker;

import com.dralevia.engine.BUILD_CONFIG_DATA;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.SubscriptionSystem;
import com.dralevia.zombieoutpost.game.gamelogic.pathing.LocationWithFloat;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.people.TradingPassWorker;
import com.dralevia.zombieoutpost.game.gamelogic.subs.TradingPassTradeController;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskType;
import com.dralevia.zombieoutpost.ui.entities.ProgressBarEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradingPassWorkerTiredTask extends TradingPassWorkerMovingTask {

    private static final Logger log = LoggerFactory.getLogger(TradingPassWorkerTiredTask.class);

    private static final String LOG_TAG = "RICK-LOG";
    private static final float SPAWN_ARRIVAL_DISTANCE_SQ = 0.05f;

    /**
     * Reused buffers that the controller fills every update, so no BigNumber is created per frame.
     */
    private final BigNumber recoveryProgress = BigNumber.make(0);
    private final BigNumber outRequired = BigNumber.make(0);
    private final BigNumber outCurrent = BigNumber.make(0);

    @Override
    protected void onStart(World world, Person person) {
        super.onStart(world, person);
        person.setNextTaskType(TaskType.TRADING_PASS_WORKER_IDLE);

        TradingPassWorker worker = (TradingPassWorker) person;

        if (worker.getProgressBar() != null) {
            worker.getProgressBar().remove();
        }

        // Any bar left from an earlier run is removed first so the worker carries only one bound
        // bar.
        worker.setProgressBar(ProgressBarEntity.bind(person.getGameObject(), 0, 0));
    }

    @Override
    protected void reachedDestination(Person person) {
        super.reachedDestination(person);

        // Track 1 is the same track that onComplete empties, so the sleep loop ends with the task.
        person.getGameObject().getSpineComponent().animationState.setAnimation(1, "rick-sleeping", true);
    }

    @Override
    public void update(World world, Person person, float delta) {
        TradingPassWorker worker = (TradingPassWorker) person;

        SubscriptionSystem subscriptionSystem = API.get(SubscriptionSystem.class);
        TradingPassTradeController controller = subscriptionSystem.getTradingPassTradeController();

        // Checked before pathing, so recovering mid-walk ends the task without the sleep
        // animation.
        if (!controller.isRickTired()) {
            worker.setFacingFront(true);
            setComplete(world, worker, true);
            return;
        }

        if (!hasAllocatedPath) {
            LocationWithFloat target = world.getPeopleSystem().getSpawnPositionForWorker("player");
            if (target == null) {
                // With no spawn point, calling reachedDestination directly makes the worker sleep
                // where it stands.
                reachedDestination(worker);
                worker.setFacingFront(true);
            } else {
                WorkerPathResult pathResult = allocateWorkerPath(world, worker, target, SPAWN_ARRIVAL_DISTANCE_SQ);
                if (pathResult == WorkerPathResult.HYBRID_PATH) {
                    logRick("tired task using hybrid fallback path, worker=(" + worker.getX() + "," + worker.getY()
                            + "), target=(" + target.getWorldX() + "," + target.getWorldY() + ")");
                } else if (pathResult == WorkerPathResult.ARRIVED) {
                    worker.setFacingFront(true);
                } else if (pathResult == WorkerPathResult.FAILED) {
                    logRick("tired task using current position: path missing, worker=(" + worker.getX() + ","
                            + worker.getY() + "), target=(" + target.getWorldX() + "," + target.getWorldY() + ")");
                    // On path failure the worker sleeps at its current position instead of the
                    // task being cancelled.
                    reachedDestination(worker);
                    worker.setFacingFront(true);
                }
            }
        } else if (atFinalDestination) {
            worker.setFacingFront(true);
        }

        // Bar should flow from full to empty for recovery progress.
        controller.fillRickTiredRecoveryProgress(recoveryProgress, outRequired, outCurrent);
        ProgressBarEntity progressBar = worker.getProgressBar();
        if (progressBar != null) {
            // The bar is inverted so it drains: with required 100 and current 25 the bar shows 1 -
            // 0.25 = 0.75. The max clamps it at zero once current exceeds required.
            float progress = 1f - outCurrent.divide(outRequired).toNativeFloat();
            progressBar.getBar().setCurrentProgress(Math.max(0, progress));
        }

        super.update(world, worker, delta);
    }

    @Override
    protected void onComplete(World world, Person person) {
        super.onComplete(world, person);

        TradingPassWorker worker = (TradingPassWorker) person;

        ProgressBarEntity progressBar = worker.getProgressBar();
        if (progressBar != null) {
            progressBar.remove();
        }
        worker.setProgressBar(null);

        // Clears the looping sleep animation that reachedDestination set on track 1.
        person.getGameObject().getSpineComponent().animationState.setEmptyAnimation(1, 0f);

        person.setNextTaskType(TaskType.TRADING_PASS_WORKER_IDLE);
    }

    @Override
    protected boolean additionalTaskComplete(World world, Person person, float delta) {
        SubscriptionSystem subscriptionSystem = API.get(SubscriptionSystem.class);
        TradingPassTradeController controller = subscriptionSystem.getTradingPassTradeController();
        // Reads the same controller flag as update's early exit, so either path ends the task once
        // tiredness clears.
        return !controller.isRickTired();
    }

    private void logRick(String message) {
        BUILD_CONFIG_DATA.isDebugMode();
    }
}
