/*
 * Shared path setup for trading-pass worker tasks. allocateWorkerPath first tries the normal grid
 * path. If there is none, it searches for a hybrid route: a straight leg from the worker to a
 * walkable start tile nearby, a grid path from that tile to the walkable tile closest to the
 * target, and a straight leg on to the exact target. If that also fails but the worker already
 * stands within the arrival distance, the destination is marked reached. The outcome is returned
 * as WorkerPathResult, so subclasses can log it, accept it or cancel.
 */
package com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.tradingpassworker;

import com.badlogic.gdx.ai.pfa.GraphPath;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Queue;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.pathing.GridLocation;
import com.dralevia.zombieoutpost.game.gamelogic.pathing.LocationWithFloat;
import com.dralevia.zombieoutpost.game.gamelogic.pathing.Pathing;
import com.dralevia.zombieoutpost.game.gamelogic.people.TradingPassWorker;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.MovingTask;

abstract class TradingPassWorkerMovingTask extends MovingTask {
    /**
     * The search covers 5 tiles around the target tile, an 11 by 11 block, which is 121 candidate
     * end tiles per start tile.
     */
    private static final int WORKER_TARGET_SEARCH_RADIUS = 5;
    /**
     * The search covers 2 tiles around the worker, 25 start tiles; with 121 end tiles each, one
     * allocation can run up to 3025 findPath calls.
     */
    private static final int WORKER_ESCAPE_SEARCH_RADIUS = 2;

    /**
     * These three are enqueued by reference in setHybridPathDestination, so the queue keeps
     * pointing at them until the next hybrid allocation rewrites them.
     */
    private final LocationWithFloat tmpHybridPathStartLocation = new LocationWithFloat(0f, 0f);
    private final LocationWithFloat tmpHybridPathEntryLocation = new LocationWithFloat(0f, 0f);
    private final LocationWithFloat tmpHybridPathFinalLocation = new LocationWithFloat(0f, 0f);

    protected enum WorkerPathResult {
        NORMAL_PATH,
        HYBRID_PATH,
        ARRIVED,
        FAILED
    }

    /**
     * Tried in order: normal path, hybrid path, arrival check, failure. After setPathDestination,
     * hasAllocatedPath is the only sign that the normal path was built. arrivalDstSq is compared
     * against a squared distance.
     */
    protected final WorkerPathResult allocateWorkerPath(World world, TradingPassWorker worker, LocationWithFloat target, float arrivalDstSq) {
        if (world == null || worker == null || target == null) {
            return WorkerPathResult.FAILED;
        }

        setPathDestination(world, worker, target);
        if (hasAllocatedPath) {
            return WorkerPathResult.NORMAL_PATH;
        }

        if (trySetHybridFallbackPath(world.getPathing(), worker, target.getWorldX(), target.getWorldY())) {
            return WorkerPathResult.HYBRID_PATH;
        }

        // Example: worker at (2.0,3.0) and target at (2.2,3.1) give 0.04 + 0.01 = 0.05, which is
        // within 0.05, so the result is ARRIVED.
        float arrivalDst2 = Vector2.dst2(worker.getX(), worker.getY(), target.getWorldX(), target.getWorldY());
        if (arrivalDst2 <= arrivalDstSq) {
            setAtFinalDestination(true);
            return WorkerPathResult.ARRIVED;
        }

        return WorkerPathResult.FAILED;
    }

    private boolean trySetHybridFallbackPath(Pathing pathing, TradingPassWorker worker, float targetX, float targetY) {
        if (pathing == null || worker == null) {
            return false;
        }

        // MathUtils.floor rounds toward negative infinity, so -0.3 maps to tile -1, where an int
        // cast would give 0.
        int workerTileX = MathUtils.floor(worker.getX());
        int workerTileY = MathUtils.floor(worker.getY());
        GridLocation bestStartLocation = null;
        GraphPath<GridLocation> bestRemainingPath = null;
        float bestAnchorTargetDst2 = Float.MAX_VALUE;
        float bestWorkerStartDst2 = Float.MAX_VALUE;
        int bestRemainingNodeCount = Integer.MAX_VALUE;

        // Start tiles need not be adjacent to the worker; the first straight leg of the hybrid
        // route covers the gap.
        for (int tileY = workerTileY - WORKER_ESCAPE_SEARCH_RADIUS; tileY <= workerTileY + WORKER_ESCAPE_SEARCH_RADIUS; tileY++) {
            for (int tileX = workerTileX - WORKER_ESCAPE_SEARCH_RADIUS; tileX <= workerTileX + WORKER_ESCAPE_SEARCH_RADIUS; tileX++) {
                GridLocation startLocation = pathing.findLocationAt(tileX, tileY);
                if (startLocation == null || !startLocation.isTraversable()) {
                    continue;
                }

                GraphPath<GridLocation> remainingPath = findReachableLocationNearAnchor(pathing, startLocation, targetX, targetY);
                if (remainingPath == null || remainingPath.getCount() == 0) {
                    continue;
                }

                // The last path node is the anchor that findReachableLocationNearAnchor found
                // closest to the target.
                GridLocation anchorLocation = remainingPath.get(remainingPath.getCount() - 1);
                float anchorTargetDst2 = Vector2.dst2(anchorLocation.getX() + 0.5f, anchorLocation.getY() + 0.5f, targetX, targetY);
                float workerStartDst2 = Vector2.dst2(worker.getX(), worker.getY(),
                        startLocation.getX() + 0.5f, startLocation.getY() + 0.5f);
                int remainingNodeCount = remainingPath.getCount();
                // Candidates replace the best only when strictly better, so among exact ties the
                // first one scanned, with lowest y and then lowest x, wins.
                if (isBetterHybridPathCandidate(anchorTargetDst2, workerStartDst2, remainingNodeCount,
                        bestAnchorTargetDst2, bestWorkerStartDst2, bestRemainingNodeCount)) {
                    bestAnchorTargetDst2 = anchorTargetDst2;
                    bestWorkerStartDst2 = workerStartDst2;
                    bestRemainingNodeCount = remainingNodeCount;
                    bestStartLocation = startLocation;
                    bestRemainingPath = remainingPath;
                }
            }
        }

        if (bestStartLocation == null || bestRemainingPath == null || bestRemainingPath.getCount() == 0) {
            return false;
        }

        // The chosen start tile is passed in the parameter named anchorLocation, so inside
        // setHybridPathDestination that name refers to the start tile.
        setHybridPathDestination(worker, bestStartLocation, bestRemainingPath, targetX, targetY);
        return true;
    }

    /**
     * For one start tile, runs findPath to every walkable tile within the target radius and keeps
     * the path whose end tile centre is closest to the target. The >= test keeps the first path
     * found among equal distances. It returns null when no tile is reachable.
     */
    private GraphPath<GridLocation> findReachableLocationNearAnchor(Pathing pathing, GridLocation startLocation, float targetX, float targetY) {
        if (pathing == null || startLocation == null) {
            return null;
        }

        int anchorTileX = MathUtils.floor(targetX);
        int anchorTileY = MathUtils.floor(targetY);
        GraphPath<GridLocation> bestRemainingPath = null;
        float bestAnchorTargetDst2 = Float.MAX_VALUE;

        for (int tileY = anchorTileY - WORKER_TARGET_SEARCH_RADIUS; tileY <= anchorTileY + WORKER_TARGET_SEARCH_RADIUS; tileY++) {
            for (int tileX = anchorTileX - WORKER_TARGET_SEARCH_RADIUS; tileX <= anchorTileX + WORKER_TARGET_SEARCH_RADIUS; tileX++) {
                GridLocation anchorLocation = pathing.findLocationAt(tileX, tileY);
                if (anchorLocation == null || !anchorLocation.isTraversable()) {
                    continue;
                }

                GraphPath<GridLocation> remainingPath = pathing.getWorldGraph().findPath(startLocation, anchorLocation);
                if (remainingPath == null || remainingPath.getCount() == 0) {
                    continue;
                }

                float anchorTargetDst2 = Vector2.dst2(anchorLocation.getX() + 0.5f, anchorLocation.getY() + 0.5f, targetX, targetY);
                if (anchorTargetDst2 >= bestAnchorTargetDst2) {
                    continue;
                }

                bestAnchorTargetDst2 = anchorTargetDst2;
                bestRemainingPath = remainingPath;
            }
        }

        return bestRemainingPath;
    }

    /**
     * Fills the task queue with four parts in order: the worker's current position, the centre of
     * the start tile, the path nodes after index 0, then the exact target. Example: start tile
     * (4,2), path [(4,2),(5,2),(6,2)] and target (6.7,2.2) give the worker position, (4.5,2.5),
     * (5,2), (6,2), then (6.7,2.2).
     */
    private void setHybridPathDestination(TradingPassWorker worker, GridLocation anchorLocation,
                                          GraphPath<GridLocation> remainingPath, float targetX, float targetY) {
        if (worker == null || anchorLocation == null || remainingPath == null || remainingPath.getCount() == 0) {
            return;
        }

        Queue<GridLocation> locations = getTaskLocations();
        locations.clear();

        tmpHybridPathStartLocation.setFromWorld(worker.getX(), worker.getY());
        locations.addLast(tmpHybridPathStartLocation);

        tmpHybridPathEntryLocation.setFromWorld(anchorLocation.getX() + 0.5f, anchorLocation.getY() + 0.5f);
        locations.addLast(tmpHybridPathEntryLocation);

        // The loop starts at 1 because index 0 is the start tile itself, already queued as its
        // centre.
        for (int i = 1; i < remainingPath.getCount(); i++) {
            locations.addLast(remainingPath.get(i));
        }

        tmpHybridPathFinalLocation.setFromWorld(targetX, targetY);
        locations.addLast(tmpHybridPathFinalLocation);

        // Marking the path as allocated stops the subclasses' update from allocating again on the
        // next frame.
        hasAllocatedPath = true;

        // Called only after the queue is complete, so steering is set up on the full hybrid route.
        worker.getSteeringBehavior().setupPathing();
    }

    /**
     * Ranks candidates by anchor-to-target distance, then worker-to-start distance, then fewer
     * path nodes. Example: two anchors both 0.5 from the target, with start distances 1.0 and
     * 0.25, are settled by the second key in favour of 0.25.
     */
    private boolean isBetterHybridPathCandidate(float anchorTargetDst2, float workerStartDst2,
                                                int remainingNodeCount, float bestAnchorTargetDst2,
                                                float bestWorkerStartDst2, int bestRemainingNodeCount) {
        if (anchorTargetDst2 < bestAnchorTargetDst2) {
            return true;
        }

        if (anchorTargetDst2 > bestAnchorTargetDst2) {
            return false;
        }

        if (workerStartDst2 < bestWorkerStartDst2) {
            return true;
        }

        if (workerStartDst2 > bestWorkerStartDst2) {
            return false;
        }

        return remainingNodeCount < bestRemainingNodeCount;
    }
}
