/*
 * Builds small 3 x 3 grids in a WorldGraph and checks the paths findPath returns around blocked
 * cells. The grid helper adds every cell, marks the blocked ones, and then connects each pair of
 * neighbours both ways.
 */
package com.dralevia.zombieoutpost.game.gamelogic.pathing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ai.pfa.GraphPath;

import org.junit.Test;

public class WorldGraphTest {

    /**
     * A 3 x 3 grid linked both ways between neighbours, the way Pathing.makeConnections links it.
     */
    private static GridLocation[][] grid(WorldGraph graph, int[][] blocked) {
        GridLocation[][] cells = new GridLocation[3][3];
        for (int x = 0; x < 3; x++) {
            for (int y = 0; y < 3; y++) {
                cells[x][y] = new GridLocation(x, y);
                graph.addLocation(cells[x][y]);
            }
        }
        // Cells are marked before any connection is made, and the walled-off test shows that a
        // blocked cell ends up with no connections.
        for (int[] cell : blocked) {
            cells[cell[0]][cell[1]].setTraversable(false);
        }
        for (int x = 0; x < 3; x++) {
            for (int y = 0; y < 3; y++) {
                if (x < 2) {
                    graph.connectLocations(cells[x][y], cells[x + 1][y]);
                    graph.connectLocations(cells[x + 1][y], cells[x][y]);
                }
                if (y < 2) {
                    graph.connectLocations(cells[x][y], cells[x][y + 1]);
                    graph.connectLocations(cells[x][y + 1], cells[x][y]);
                }
            }
        }
        return cells;
    }

    @Test
    public void pathGoesAroundBlockedCells() {
        WorldGraph graph = new WorldGraph();
        // The middle column is blocked except its top cell.
        GridLocation[][] cells = grid(graph, new int[][]{{1, 0}, {1, 1}});

        // With cells (1,0) and (1,1) blocked, the only way runs up column 0, across the top and
        // down column 2: (0,0), (0,1), (0,2), (1,2), (2,2), (2,1), (2,0). That is 7 cells, with
        // (1,2) at index 3.
        GraphPath<GridLocation> path = graph.findPath(cells[0][0], cells[2][0]);

        assertEquals(7, path.getCount());
        assertSame(cells[0][0], path.get(0));
        assertSame(cells[1][2], path.get(3));
        assertSame(cells[2][0], path.get(6));
        for (GridLocation location : path) {
            assertTrue(location.isTraversable());
        }
    }

    @Test
    public void walledOffGoalGivesEmptyPath() {
        WorldGraph graph = new WorldGraph();
        GridLocation[][] cells = grid(graph, new int[][]{{1, 0}, {1, 1}, {1, 2}});

        // With the whole middle column blocked, no connection crosses it, and findPath returns a
        // path with no cells that can still be counted.
        assertEquals(0, graph.findPath(cells[0][0], cells[2][2]).getCount());
        assertFalse(graph.getConnections(cells[1][1]).notEmpty());
    }
}
