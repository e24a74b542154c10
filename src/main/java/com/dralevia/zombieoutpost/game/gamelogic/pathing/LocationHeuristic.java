/*
 * Estimates remaining cost as the straight-line distance to the goal, so it never exceeds any real
 * path cost.
 */
package com.dralevia.zombieoutpost.game.gamelogic.pathing;

import com.badlogic.gdx.ai.pfa.Heuristic;
import com.badlogic.gdx.math.Vector2;

public class LocationHeuristic implements Heuristic<GridLocation> {
    @Override
    public float estimate(GridLocation node, GridLocation endNode) {
        return Vector2.dst(node.getX(), node.getY(), endNode.getX(), endNode.getY());
    }
}
