/*
 * Walks a trading-pass worker to its target worker box or station unlock crate, waits a fixed
 * delay there, then taps it. Each update first asks the trade controller whether the worker is
 * active and automation may run now, then re-resolves the target. If either check fails, or no
 * path can be built, the task cancels back to idle. The path is allocated once through the shared
 * moving-task helper, and movement is then left to the base update. additionalTaskComplete runs
 * the dwell countdown, and onComplete applies the tap and clears both target fields on the worker.
 */
package com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.tradingpassworker;

import com.badlogic.gdx.math.Vector2;
import com.dralevia.engine.BUILD_CONFIG_DATA;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.data.StationData;
import com.dralevia.zombieoutpost.game.gamelogic.SubscriptionSystem;
import com.dralevia.zombieoutpost.game.gamelogic.pathing.LocationWithFloat;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.people.TradingPassWorker;
import com.dralevia.zombieoutpost.game.gamelogic.people.WorkerBox;
import com.dralevia.zombieoutpost.game.gamelogic.subs.TradingPassTradeController;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskType;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

public class TradingPassWorkerInteractBoxTask extends TradingPassWorkerMovingTask {

    private static final String LOG_TAG = "RICK-LOG";
    /**
     * This is a squared distance, so 0.05 lets the worker count as arrived within about 0.22 world
     * units when no path can be built.
     */
    private static final float BOX_ARRIVAL_DISTANCE_SQ = 0.05f;
    /**
     * Dwell time counted down by additionalTaskComplete before onComplete taps the target.
     */
    private static final float BOX_INTERACTION_DELAY_SECONDS = 1f;

    /**
     * Reused holder that resolveTargetLocation overwrites and returns on every call, so a kept
     * reference would change on the next update.
     */
    private final LocationWithFloat targetLocation = new LocationWithFloat(0f, 0f);
    private float interactionDelayTimer;

    @Override
    protected void onStart(World world, Person person) {
        super.onStart(world, person);
        // Idle is set as the follow-up here, so normal completion returns to idle just as
        // cancelTask does.
        person.setNextTaskType(TaskType.TRADING_PASS_WORKER_IDLE);
        // Reset on every start so each run waits the full second again.
        interactionDelayTimer = BOX_INTERACTION_DELAY_SECONDS;
        // Empties animation track 1 so an overlay left from an earlier state does not play while
        // walking.
        clearUpgradeOverlayAnimation(person);
    }

    @Override
    public void update(World world, Person person, float delta) {
        TradingPassWorker worker = (TradingPassWorker) person;
        SubscriptionSystem subscriptionSystem = API.get(SubscriptionSystem.class);
        TradingPassTradeController controller = subscriptionSystem.getTradingPassTradeController();
        boolean debugAiEnabled = BUILD_CONFIG_DATA.isDebugMode();
        // Checked every frame, so losing the active state or the automation window mid-walk aborts
        // the task before any tap.
        if (!controller.isWorkerActive() || !controller.canRunTradeAutomationNow()) {
            cancelTask(world, worker);
            return;
        }

        // Re-resolved every frame, so a box that leaves the list or stops being clickable, or a
        // crate that goes inactive, cancels the task during the walk.
        LocationWithFloat target = resolveTargetLocation(world, worker);
        if (target == null) {
            cancelTask(world, worker);
            return;
        }

        // Allocation runs only until a path exists; NORMAL_PATH and ARRIVED fall through silently,
        // HYBRID_PATH is accepted with a debug log, and only FAILED cancels.
        if (!hasAllocatedPath) {
            WorkerPathResult pathResult = allocateWorkerPath(world, worker, target, BOX_ARRIVAL_DISTANCE_SQ);
            if (pathResult == WorkerPathResult.HYBRID_PATH) {
                if (debugAiEnabled) {
                    logRick("mandatory box interaction using hybrid fallback path, worker=("
                            + worker.getX() + "," + worker.getY() + "), target=("
                            + target.getWorldX() + "," + target.getWorldY() + ")");
                }
            } else if (pathResult == WorkerPathResult.FAILED) {
                if (debugAiEnabled) {
                    logRick("mandatory box interaction cancelled: path missing, worker=("
                            + worker.getX() + "," + worker.getY() + "), target=("
                            + target.getWorldX() + "," + target.getWorldY() + ")");
                }
                cancelTask(world, worker);
                return;
            }
        }

        // Base movement runs only after the controller, target and path checks above have passed
        // for this frame.
        super.update(world, worker, delta);
    }

    @Override
    protected boolean additionalTaskComplete(World world, Person person, float delta) {
        // The countdown is frame-rate driven: at 60 updates per second each call removes about
        // 0.0167, so roughly 60 calls bring the timer from 1 to 0.
        interactionDelayTimer -= delta;
        return interactionDelayTimer <= 0f;
    }

    @Override
    protected void onComplete(World world, Person person) {
        super.onComplete(world, person);
        TradingPassWorker worker = (TradingPassWorker) person;
        SubscriptionSystem subscriptionSystem = API.get(SubscriptionSystem.class);
        TradingPassTradeController controller = subscriptionSystem.getTradingPassTradeController();

        // The target is checked again at tap time; if it vanished, the task still completes but
        // onInferenceActionExecuted is not reported to the controller.
        boolean interactionApplied = performInteraction(world, worker);
        if (interactionApplied) {
            controller.onInferenceActionExecuted();
            logRick("mandatory box interaction completed");
        } else {
            logRick("mandatory box interaction cancelled: target disappeared before tap");
        }

        worker.setFacingFront(true);
        // Both targets are cleared in either outcome so the next task does not reuse a stale box
        // or crate.
        clearTargets(worker);
    }

    /**
     * A worker box takes priority over a station crate. A box resolves to the centre of its grid
     * tile: a box at grid (3,7) gives (3.5,7.5). A station crate uses its interaction location if
     * it has one, otherwise the world position of the crate's transform. Null means there is no
     * valid target.
     */
    private LocationWithFloat resolveTargetLocation(World world, TradingPassWorker worker) {
        WorkerBox targetBox = worker.getTargetWorkerBox();
        if (targetBox != null) {
            boolean boxExists = world.getPeopleSystem().getWorkerBoxes().contains(targetBox, true);
            if (!boxExists || !targetBox.isCanClick()) {
                return null;
            }

            GameObject crate = targetBox.getCrate();
            if (crate == null || !crate.active) {
                return null;
            }

            targetLocation.setFromWorld(targetBox.getGridLocX() + 0.5f, targetBox.getGridLocY() + 0.5f);
            return targetLocation;
        }

        StationData liveCrateData = worker.getTargetStationUnlockCrate();
        if (liveCrateData == null) {
            return null;
        }

        GameObject crate = world.getStationDataCrateUnlockPrefabs().get(liveCrateData);
        if (crate == null || !crate.active) {
            return null;
        }

        LocationWithFloat interaction = liveCrateData.getInteractionLocation();
        if (interaction != null) {
            targetLocation.setFromWorld(interaction.getWorldX(), interaction.getWorldY());
            return targetLocation;
        }

        TransformComponent transform = crate.getComponent(TransformComponent.class);
        if (transform == null) {
            return null;
        }

        Vector2 crateWorldPos = transform.worldPosition;
        targetLocation.setFromWorld(crateWorldPos.x, crateWorldPos.y);
        return targetLocation;
    }

    /**
     * Applies the same box checks as resolveTargetLocation, but for a station crate it only
     * requires that a prefab is still mapped, not that it is active.
     */
    private boolean performInteraction(World world, TradingPassWorker worker) {
        WorkerBox targetBox = worker.getTargetWorkerBox();
        if (targetBox != null) {
            boolean boxExists = world.getPeopleSystem().getWorkerBoxes().contains(targetBox, true);
            if (!boxExists || !targetBox.isCanClick()) {
                return false;
            }
            world.getPeopleSystem().onBoxTouched(targetBox);
            return true;
        }

        StationData liveCrateData = worker.getTargetStationUnlockCrate();
        if (liveCrateData == null) {
            return false;
        }

        GameObject crate = world.getStationDataCrateUnlockPrefabs().get(liveCrateData);
        if (crate == null) {
            return false;
        }

        world.onCrateTouched(liveCrateData, crate);
        return true;
    }

    /**
     * Ends the task at once after queuing idle, facing the worker front and dropping both targets.
     */
    private void cancelTask(World world, TradingPassWorker worker) {
        worker.setNextTaskType(TaskType.TRADING_PASS_WORKER_IDLE);
        worker.setFacingFront(true);
        clearTargets(worker);
        setComplete(world, worker, true);
    }

    private void clearTargets(TradingPassWorker worker) {
        worker.setTargetWorkerBox(null);
        worker.setTargetStationUnlockCrate(null);
    }

    private void clearUpgradeOverlayAnimation(Person person) {
        SpineRendererComponent spineRendererComponent = person.getGameObject().getSpineComponent();
        if (spineRendererComponent == null || spineRendererComponent.animationState == null) {
            return;
        }
        // Empties track 1 with a zero mix duration, so the overlay stops at once instead of
        // fading.
        spineRendererComponent.animationState.setEmptyAnimation(1, 0f);
    }

    private void logRick(String message) {
        BUILD_CONFIG_DATA.isDebugMode();
    }
}
