/*
 * Drives a trading pass worker to the first station of a chosen slot, then unlocks or upgrades
 * that station through the trading pass trade controller. The worker carries the target slot name
 * and action type. update re-checks the controller on every frame, allocates a path once through
 * the parent moving task, and leaves movement to super.update. Any failed check goes through
 * cancelTask, which sets the cancelled flag, clears the worker's target and completes the task, so
 * onComplete skips the action. On a normal arrival, onComplete runs the action, plays coin and
 * spine feedback on success, and leaves the worker bound for idle with its targets cleared.
 */
package com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.tradingpassworker;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.dralevia.engine.BUILD_CONFIG_DATA;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.data.SceneDataParsed;
import com.dralevia.zombieoutpost.game.data.SlotData;
import com.dralevia.zombieoutpost.game.data.StationData;
import com.dralevia.zombieoutpost.game.gamelogic.SubscriptionSystem;
import com.dralevia.zombieoutpost.game.gamelogic.pathing.LocationWithFloat;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.people.TradingPassWorker;
import com.dralevia.zombieoutpost.game.gamelogic.subs.TradingPassTradeController;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskType;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.entities.BounceEntity;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;

public class TradingPassWorkerUpgradeSlotTask extends TradingPassWorkerMovingTask {
    private static final String LOG_TAG = "RICK-LOG";
    /**
     * Arrival threshold passed to allocateWorkerPath for the station's interaction location.
     */
    private static final float STATION_ARRIVAL_DISTANCE_SQ = 0.05f;

    /**
     * Set only by cancelTask. onComplete reads it to skip the station action and the target
     * cleanup, which cancelTask has already done.
     */
    private boolean cancelled;

    /**
     * Idle is set as the default follow-up before any frame runs, so exits that never set a next
     * task still lead back to idle. cancelled is cleared here so that a cancel from an earlier run
     * of this instance cannot suppress the action.
     */
    @Override
    protected void onStart(World world, Person person) {
        super.onStart(world, person);
        person.setNextTaskType(TaskType.TRADING_PASS_WORKER_IDLE);
        cancelled = false;
    }

    @Override
    public void update(World world, Person person, float dt) {
        TradingPassWorker worker = (TradingPassWorker) person;
        String targetSlot = worker.getTargetUpgradeSlotName();
        TradingPassWorker.StationActionType actionType = worker.getTargetStationActionType();
        if (targetSlot == null) {
            if (BUILD_CONFIG_DATA.isDebugMode()) {
                logRick("station action cancelled: missing target slot");
            }
            cancelTask(world, worker);
            return;
        }

        TradingPassTradeController controller = API.get(SubscriptionSystem.class).getTradingPassTradeController();
        boolean canUpgrade = controller.upgradeIsAvailableOn(targetSlot);
        boolean canUnlock = controller.unlockIsAvailableOn(targetSlot);
        // UNLOCK checks unlock availability, and any other action type uses the upgrade check.
        // Example: with action UNLOCK, canUnlock false and canUpgrade true, this gives false and
        // the task cancels.
        boolean actionAvailable = actionType == TradingPassWorker.StationActionType.UNLOCK ? canUnlock : canUpgrade;
        boolean debugMode = BUILD_CONFIG_DATA.isDebugMode();
        // These checks run on every frame, not only before the path is built. A worker is stopped
        // mid-walk if it is deactivated, loses automation permission, leaves slot upgrade mode, or
        // its slot stops offering the action.
        if (!controller.isWorkerActive()
                || !controller.canRunTradeAutomationNow()
                || !actionAvailable
                || controller.getCurrentMode() != TradingPassTradeController.CharacterMode.SLOT_UPGRADE) {
            if (debugMode) {
                logRick("cancelled station action pathing: slot="
                        + targetSlot
                        + ", action="
                        + actionType
                        + ", active="
                        + controller.isWorkerActive()
                        + ", canUpgrade="
                        + canUpgrade
                        + ", canUnlock="
                        + canUnlock
                        + ", mode="
                        + controller.getCurrentMode());
            }
            cancelTask(world, worker);
            return;
        }

        // hasAllocatedPath belongs to the parent task, so the slot lookup and path allocation
        // happen once per run. Later frames only repeat the controller checks above.
        if (!hasAllocatedPath) {
            SceneDataParsed sceneParser = world.getSceneParser();
            if (sceneParser == null) {
                if (debugMode) {
                    logRick("station action cancelled: scene parser missing for slot=" + targetSlot);
                }
                cancelTask(world, worker);
                return;
            }

            SlotData slotData = sceneParser.getSlotNameMap().get(targetSlot);
            // A slot with no stations counts as missing, because only the first station's
            // interaction point is used as the destination.
            if (slotData == null || slotData.getStations().size == 0) {
                if (debugMode) {
                    logRick("station action cancelled: slot data missing for slot=" + targetSlot);
                }
                cancelTask(world, worker);
                return;
            }

            LocationWithFloat target = slotData.getStations().first().getInteractionLocation();
            if (target == null) {
                if (debugMode) {
                    logRick("station action cancelled: interaction location missing for slot=" + targetSlot);
                }
                cancelTask(world, worker);
                return;
            }

            // Only FAILED cancels. HYBRID_PATH, ARRIVED and any other result fall through to
            // super.update.
            TradingPassWorkerMovingTask.WorkerPathResult pathResult = allocateWorkerPath(world, worker, target, STATION_ARRIVAL_DISTANCE_SQ);
            if (pathResult == TradingPassWorkerMovingTask.WorkerPathResult.HYBRID_PATH) {
                if (debugMode) {
                    logRick("station action using hybrid fallback path: slot="
                        + targetSlot
                        + ", action="
                        + actionType
                        + ", worker=("
                        + worker.getX()
                        + ","
                        + worker.getY()
                        + "), target=("
                        + target.getWorldX()
                        + ","
                        + target.getWorldY()
                        + ")");
                }
            } else if (pathResult == TradingPassWorkerMovingTask.WorkerPathResult.ARRIVED) {
                if (debugMode) {
                    logRick("station action using nearby target without path: action=" + actionType + ", slot=" + targetSlot);
                }
            } else if (pathResult == TradingPassWorkerMovingTask.WorkerPathResult.FAILED) {
                if (debugMode) {
                    logRick("cancelled station action pathing: slot="
                        + targetSlot
                        + ", action="
                        + actionType
                        + ", reason=path missing, worker=("
                        + worker.getX()
                        + ","
                        + worker.getY()
                        + "), target=("
                        + target.getWorldX()
                        + ","
                        + target.getWorldY()
                        + ")");
                }
                cancelTask(world, worker);
                return;
            }
        }

        super.update(world, person, dt);
    }

    /**
     * Facing is reset before the cancelled check, so both cancelled and completed runs leave the
     * worker facing front. Active state and mode are checked again because they can change after
     * the last update. Availability is not re-checked here; the boolean returned by the try method
     * decides whether feedback plays.
     */
    @Override
    protected void onComplete(World world, Person person) {
        super.onComplete(world, person);
        TradingPassWorker worker = (TradingPassWorker) person;
        worker.setFacingFront(true);
        if (cancelled) {
            return;
        }

        String targetSlot = worker.getTargetUpgradeSlotName();
        TradingPassWorker.StationActionType actionType = worker.getTargetStationActionType();
        TradingPassTradeController controller = API.get(SubscriptionSystem.class).getTradingPassTradeController();
        boolean debugMode = BUILD_CONFIG_DATA.isDebugMode();

        // Only the action type is reset here. The next task stays as set earlier, which is idle by
        // default from onStart.
        if (targetSlot == null) {
            if (debugMode) {
                logRick("station action task completed without action: missing target slot");
            }
            worker.setTargetStationActionType(TradingPassWorker.StationActionType.UPGRADE);
            return;
        }

        if (!controller.isWorkerActive()) {
            if (debugMode) {
                logRick("station action task aborted: worker is inactive");
            }
            worker.setNextTaskType(TaskType.TRADING_PASS_WORKER_IDLE);
            worker.setTargetUpgradeSlotName(null);
            worker.setTargetStationActionType(TradingPassWorker.StationActionType.UPGRADE);
            return;
        }
        if (controller.getCurrentMode() != TradingPassTradeController.CharacterMode.SLOT_UPGRADE) {
            if (debugMode) {
                logRick("station action task aborted: mode switched to " + controller.getCurrentMode());
            }
            worker.setNextTaskType(TaskType.TRADING_PASS_WORKER_IDLE);
            worker.setTargetUpgradeSlotName(null);
            worker.setTargetStationActionType(TradingPassWorker.StationActionType.UPGRADE);
            return;
        }

        boolean actionSucceeded = actionType == TradingPassWorker.StationActionType.UNLOCK
            ? controller.tryUnlockStation(targetSlot)
            : controller.tryUpgradeStation(targetSlot);
        // Coins, the animation and the controller notification happen only when the action reports
        // success. A failed attempt still reaches the cleanup below.
        if (actionSucceeded) {
            throwUpgradeFeedback(targetSlot);
            playUpgradeAnim(worker);
            controller.onInferenceActionExecuted();
            if (debugMode) {
                logRick("station action finished: action=" + actionType + ", slot=" + targetSlot);
            }
        } else if (debugMode) {
            logRick("station action failed: action=" + actionType + ", slot=" + targetSlot);
        }

        // Clearing the slot and restoring UPGRADE as the default action leaves no pending target
        // before the worker returns to idle.
        worker.setTargetUpgradeSlotName(null);
        worker.setTargetStationActionType(TradingPassWorker.StationActionType.UPGRADE);
        worker.setNextTaskType(TaskType.TRADING_PASS_WORKER_IDLE);
    }

    /**
     * Throws coin icons from the slot into the UI. It returns without effect when the UI, the
     * station upgrade feedback, the scene parser or the slot data is unavailable.
     */
    private void throwUpgradeFeedback(String slotName) {
        if (slotName == null) {
            return;
        }

        GameUI ui = GameUI.get();
        if (ui == null || !ui.isStationUpgradeFeedbackVisible()) {
            return;
        }

        World world = API.get(World.class);
        SceneDataParsed parser = world.getSceneParser();
        if (parser == null) {
            return;
        }

        SlotData slotData = parser.getSlotNameMap().get(slotName);
        if (slotData == null) {
            return;
        }

        LocationWithFloat mainLocation = slotData.getMainLocation();
        // The start point is offset from the slot's main location: a main location at (4, 7)
        // throws from (4.5, 8).
        float fromWorldX = mainLocation.getX() + 0.5f;
        float fromWorldY = mainLocation.getY() + 1f;

        BounceEntity.throwManyUI(Resources.getDrawable("ui-mini-coin"), fromWorldX, fromWorldY, 12);
    }

    /**
     * Plays the upgrade animation on track 1 only, leaving other tracks untouched. It does so only
     * when that track is empty or its current entry has completed, so back-to-back successes do
     * not queue extra entries.
     */
    private void playUpgradeAnim(TradingPassWorker worker) {
        SpineRendererComponent spineRendererComponent = worker.getGameObject().getSpineComponent();
        AnimationState animationState = spineRendererComponent.animationState;
        Animation upgradeAnimation = spineRendererComponent.skeleton.getData().findAnimation("rick-station-upgrade");

        AnimationState.TrackEntry current = animationState.getCurrent(1);
        if (current == null) {
            animationState.addAnimation(1, upgradeAnimation, false, 0f);
            // Queued after the upgrade animation, the empty animation with zero mix clears track 1
            // once the upgrade ends, so the overlay does not hold its last frame.
            animationState.addEmptyAnimation(1, 0f, 0f);
        } else if (current.isComplete()) {
            animationState.addAnimation(1, upgradeAnimation, false, 0f);
            animationState.addEmptyAnimation(1, 0f, 0f);
        }
    }

    /**
     * Sends the worker to idle with its target cleared, then completes the task through
     * setComplete with true. The cancelled flag is set first so that onComplete skips the station
     * action.
     */
    private void cancelTask(World world, TradingPassWorker worker) {
        cancelled = true;
        worker.setNextTaskType(TaskType.TRADING_PASS_WORKER_IDLE);
        worker.setTargetUpgradeSlotName(null);
        worker.setTargetStationActionType(TradingPassWorker.StationActionType.UPGRADE);
        worker.setFacingFront(true);
        setComplete(world, worker, true);
    }

    /**
     * Every caller already checks debug mode before building its message, so the string
     * concatenation is skipped outside debug builds.
     */
    private void logRick(String message) {
        if (!BUILD_CONFIG_DATA.isDebugMode()) {
            return;
        }
        Application app = Gdx.app;
    }
}
