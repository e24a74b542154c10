/*
 * Directed edge between two grid locations for the gdx-ai pathfinding graph; its cost is the
 * straight-line distance between them, computed once.
 */
package com.dralevia.zombieoutpost.game.gamelogic.pathing;

import com.badlogic.gdx.ai.pfa.Connection;
import com.badlogic.gdx.math.Vector2;

public class LocationConnection implements Connection<GridLocation> {
    private final GridLocation location;
    private final GridLocation otherLocation;

    private final float cost;

    public LocationConnection(GridLocation location, GridLocation otherLocation) {
        this.location = location;
        this.otherLocation = otherLocation;

        // From (0,0) to (1,1) the cost is sqrt(2), about 1.414, so a diagonal step weighs more
        // than a straight step of 1.
        this.cost = Vector2.dst(location.getX(), location.getY(), otherLocation.getX(), otherLocation.getY());
    }

    @Override
    public float getCost() {
        return cost;
    }

    @Override
    public GridLocation getFromNode() {
        return location;
    }

    @Override
    public GridLocation getToNode() {
        return otherLocation;
    }
}
