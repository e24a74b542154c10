/*
 * Decision loop for a TradingPassWorker. Each update does nothing until the trade controller
 * reports that the worker is active, automation is allowed and inference is ready; then it picks
 * one next action. Pending worker boxes and station unlock crates come first, with quest-priority
 * ones ahead of the nearest by distance. Otherwise the controller's inferred action id selects tip
 * collection, a perk purchase, or a station unlock or upgrade. Each choice writes its targets onto
 * the worker, queues the matching task type and ends this task with setComplete. When no action
 * applies, the task stays running and tries again on a later update.
 */
package com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.tradingpassworker;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.BUILD_CONFIG_DATA;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.data.StationData;
import com.dralevia.zombieoutpost.game.gamelogic.SubscriptionSystem;
import com.dralevia.zombieoutpost.game.gamelogic.orders.OrderSlot;
import com.dralevia.zombieoutpost.game.gamelogic.pathing.LocationWithFloat;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.people.TradingPassWorker;
import com.dralevia.zombieoutpost.game.gamelogic.people.WorkerBox;
import com.dralevia.zombieoutpost.game.gamelogic.subs.TradingPassTradeController;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.Task;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskType;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

import java.util.Iterator;

/**
 * Worker orchestration node:
 * - idle when worker disabled
 * - runs one inference decision
 * - delegates concrete interaction (box/tip/perk/station) to specialized tasks
 */
public class TradingPassWorkerIdleTask extends Task {
    private static final String LOG_TAG = "RICK-LOG";
    /**
     * Static, so all idle tasks share one throttle timestamp; it starts at 0, so the first check
     * passes.
     */
    private static long lastInferenceUnavailableLogMillis;

    @Override
    public void update(World world, Person person, float delta) {
        TradingPassWorker worker = (TradingPassWorker)person;

        SubscriptionSystem subscriptionSystem = API.get(SubscriptionSystem.class);
        TradingPassTradeController tradeController = subscriptionSystem.getTradingPassTradeController();
        if (!tradeController.isWorkerActive()) {
            return;
        }
        if (!tradeController.canRunTradeAutomationNow()) {
            return;
        }
        if (!tradeController.isInferenceReady()) {
            if (BUILD_CONFIG_DATA.isDebugMode()) {
                long now = System.currentTimeMillis();
                // Allows at most one message per 2000 ms; for example, it passes at t=10000, skips
                // at 11500, and passes again at 12000.
                if (now - lastInferenceUnavailableLogMillis >= 2000L) {
                    lastInferenceUnavailableLogMillis = now;
                    logRick("trade Rick strict-inference mode: inference unavailable -> idle");
                }
            }
            return;
        }

        handleInferenceDecision(world, worker, tradeController);
    }

    /**
     * Hands off to the tip task, which reads this slot back from the worker through
     * getTargetTipSlot.
     */
    private void startTipCollectTask(World world, TradingPassWorker worker, OrderSlot slot) {
        worker.setTargetTipSlot(slot);
        worker.setNextTaskType(TaskType.TRADING_PASS_WORKER_COLLECT_TIP);
        setComplete(world, worker, true);
    }

    /**
     * Stores the slot name and whether to unlock or upgrade on the worker, then queues the slot
     * task.
     */
    private void startSlotStationActionTask(World world, TradingPassWorker worker,
                                            String slotName, TradingPassWorker.StationActionType actionType) {
        worker.setTargetUpgradeSlotName(slotName);
        worker.setTargetStationActionType(actionType);
        worker.setNextTaskType(TaskType.TRADING_PASS_WORKER_UPGRADE_SLOT);
        setComplete(world, worker, true);
    }

    /**
     * Clears every target on the worker and resets the action type to UPGRADE, since the perk task
     * reads none of them.
     */
    private void startBuyPerkTask(World world, TradingPassWorker worker) {
        worker.setTargetTipSlot(null);
        worker.setTargetUpgradeSlotName(null);
        worker.setTargetStationActionType(TradingPassWorker.StationActionType.UPGRADE);
        worker.setTargetWorkerBox(null);
        worker.setTargetStationUnlockCrate(null);
        worker.setNextTaskType(TaskType.TRADING_PASS_WORKER_BUY_PERK);
        setComplete(world, worker, true);
    }

    private void handleInferenceDecision(World world, TradingPassWorker worker, TradingPassTradeController tradeController) {
        // Box and crate interactions take priority, so inferNextActionId is not called while any
        // of them is available.
        if (tryStartMandatoryBoxTask(world, worker, tradeController)) {
            return;
        }

        int inferredActionId = tradeController.inferNextActionId(world);
        // A negative id means no action, so the task stays idle for this update.
        if (inferredActionId < 0) {
            return;
        }

        if (tradeController.isCollectTipsAction(inferredActionId)) {
            // A tip action with no tips in the map does nothing and leaves the mode unchanged.
            OrderSlot closestTipSlot = getClosestTip(world, worker);
            if (closestTipSlot == null) {
                return;
            }
            tradeController.setCurrentMode(TradingPassTradeController.CharacterMode.TIP_COLLECTION);
            startTipCollectTask(world, worker, closestTipSlot);
            return;
        }

        if (tradeController.isBuyPerkAction(inferredActionId)) {
            tradeController.setCurrentMode(TradingPassTradeController.CharacterMode.SLOT_UPGRADE);
            startBuyPerkTask(world, worker);
            return;
        }

        // The remaining actions are station-based: the id maps to a station index and then to a
        // slot name, and failure at either step leaves the worker idle.
        int stationIndex = tradeController.resolveStationIndexFromAction(inferredActionId);
        if (stationIndex < 0) {
            return;
        }
        String targetSlot = tradeController.resolveSlotNameByStationIndex(stationIndex);
        if (targetSlot == null) {
            return;
        }

        // Unlock and upgrade each need the controller to confirm availability on that slot; an id
        // that is neither is ignored.
        if (tradeController.isUnlockStationAction(inferredActionId)) {
            if (!tradeController.unlockIsAvailableOn(targetSlot)) {
                return;
            }
            tradeController.setCurrentMode(TradingPassTradeController.CharacterMode.SLOT_UPGRADE);
            startSlotStationActionTask(world, worker, targetSlot, TradingPassWorker.StationActionType.UNLOCK);
            return;
        }
        if (!tradeController.isUpgradeStationAction(inferredActionId)) {
            return;
        }

        if (!tradeController.upgradeIsAvailableOn(targetSlot)) {
            return;
        }
        tradeController.setCurrentMode(TradingPassTradeController.CharacterMode.SLOT_UPGRADE);
        startSlotStationActionTask(world, worker, targetSlot, TradingPassWorker.StationActionType.UPGRADE);
    }

    private boolean tryStartMandatoryBoxTask(World world, TradingPassWorker worker, TradingPassTradeController tradeController) {
        // Quest-priority targets are tried before the distance search and are used only if still
        // usable, checked box first and then station crate.
        WorkerBox questBox = tradeController.resolveQuestPriorityWorkerBox(world);
        if (canUseWorkerBox(world, questBox)) {
            queueMandatoryInteractionTask(world, worker, questBox, null);
            logRick("quest-priority interaction queued: worker box");
            return true;
        }

        StationData questStationData = tradeController.resolveQuestPriorityStationUnlockCrate(world);
        if (canUseStationCrate(world, questStationData)) {
            queueMandatoryInteractionTask(world, worker, null, questStationData);
            logRick("quest-priority interaction queued: station unlock crate");
            return true;
        }

        // Nearest-target search over worker boxes first, then station crates; a candidate replaces
        // the best only if its squared distance is strictly smaller, so on a tie the earlier
        // candidate is kept, and a box beats a station crate.
        float bestDistance = Float.MAX_VALUE;
        WorkerBox bestWorkerBox = null;
        StationData bestStationData = null;

        float workerX = worker.getX();
        float workerY = worker.getY();

        for (WorkerBox box : world.getPeopleSystem().getWorkerBoxes()) {
            if (!box.isCanClick()) {
                continue;
            }
            GameObject crate = box.getCrate();
            if (crate == null || !crate.active) {
                continue;
            }

            // Measured to the cell centre; for example, a worker at (2, 3) and a box at grid (4,
            // 3) give centre (4.5, 3.5) and dst2 = 6.25 + 0.25 = 6.5.
            float distance = Vector2.dst2(workerX, workerY, box.getGridLocX() + 0.5f, box.getGridLocY() + 0.5f);
            if (distance < bestDistance) {
                bestDistance = distance;
                bestWorkerBox = box;
                // Clearing the other choice here, and the box in the station loop, keeps exactly
                // one of the two set.
                bestStationData = null;
            }
        }

        // Active station unlock crates compete with worker boxes by distance.
        for (ObjectMap.Entry<StationData, GameObject> entry : world.getStationDataCrateUnlockPrefabs()) {
            StationData stationData = entry.key;
            GameObject stationCrate = entry.value;
            if (stationCrate == null || !stationCrate.active) {
                continue;
            }

            // Uses the station's interaction location, falling back to the crate's transform world
            // position; a crate with neither is skipped.
            LocationWithFloat interactionLocation = stationData.getInteractionLocation();
            float worldX;
            float worldY;
            if (interactionLocation != null) {
                worldX = interactionLocation.getWorldX();
                worldY = interactionLocation.getWorldY();
            } else {
                TransformComponent transformComponent = stationCrate.getComponent(TransformComponent.class);
                if (transformComponent == null) {
                    continue;
                }
                Vector2 position = transformComponent.worldPosition;
                worldX = position.x;
                worldY = position.y;
            }

            float distance = Vector2.dst2(workerX, workerY, worldX, worldY);
            if (distance < bestDistance) {
                bestDistance = distance;
                bestWorkerBox = null;
                bestStationData = stationData;
            }
        }

        // No clickable box and no active crate, so the caller goes on to inference.
        if (bestWorkerBox == null && bestStationData == null) {
            return false;
        }

        queueMandatoryInteractionTask(world, worker, bestWorkerBox, bestStationData);
        if (bestWorkerBox != null) {
            logRick("mandatory interaction queued: worker box");
        } else {
            logRick("mandatory interaction queued: station unlock crate");
        }
        return true;
    }

    /**
     * Every caller passes exactly one of workerBox or stationData, with the other null; the tip
     * and slot targets are cleared and the action type is reset to UPGRADE.
     */
    private void queueMandatoryInteractionTask(World world, TradingPassWorker worker,
                                               WorkerBox workerBox, StationData stationData) {
        worker.setTargetTipSlot(null);
        worker.setTargetUpgradeSlotName(null);
        worker.setTargetStationActionType(TradingPassWorker.StationActionType.UPGRADE);
        worker.setTargetWorkerBox(workerBox);
        worker.setTargetStationUnlockCrate(stationData);
        worker.setNextTaskType(TaskType.TRADING_PASS_WORKER_INTERACT_BOX);
        setComplete(world, worker, true);
    }

    /**
     * A quest box counts only if it is still clickable, still listed among the people system's
     * worker boxes, and its crate exists and is active.
     */
    private boolean canUseWorkerBox(World world, WorkerBox workerBox) {
        if (workerBox == null || !workerBox.isCanClick()) {
            return false;
        }
        if (!world.getPeopleSystem().getWorkerBoxes().contains(workerBox, true)) {
            return false;
        }
        GameObject crate = workerBox.getCrate();
        return crate != null && crate.active;
    }

    /**
     * A station counts only if the world still maps it to a crate object that is active.
     */
    private boolean canUseStationCrate(World world, StationData stationData) {
        if (stationData == null) {
            return false;
        }
        GameObject stationCrate = world.getStationDataCrateUnlockPrefabs().get(stationData);
        return stationCrate != null && stationCrate.active;
    }

    /**
     * Compares squared distances from the person to each tip slot's worker order location, the
     * same point the tip task walks to; the first of equal distances is kept, and an empty tip map
     * yields null.
     */
    private static OrderSlot getClosestTip(World world, Person person) {
        ObjectMap.Keys<OrderSlot> tipSlots = world.getTipMap().keys();
        Vector2 position = person.getPosition();

        float smallest = Float.MAX_VALUE;
        OrderSlot result = null;
        for (OrderSlot slot : tipSlots) {
            LocationWithFloat orderLocation = slot.getLocationData().getWorkerOrderLocation();
            float dst2 = position.dst2(orderLocation.getWorldX(), orderLocation.getWorldY());
            if (dst2 < smallest) {
                smallest = dst2;
                result = slot;
            }
        }
        return result;
    }

    private static void logRick(String message) {
        BUILD_CONFIG_DATA.isDebugMode();
    }
}
