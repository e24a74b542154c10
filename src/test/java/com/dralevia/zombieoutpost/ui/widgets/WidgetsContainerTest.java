/*
 * Unit tests of WidgetsContainer that need no running app. One checks how added widgets fill rows
 * of cells; the other checks that freeChildren resets each widget and frees it to its pool. Only
 * Gdx.files is set up, since nothing here draws.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.utils.Pools;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The grid of a WidgetsContainer: rows of widgetPerRow, a short last row kept by reserved cells,
 * and freeChildren handing the widgets back to their pool.
 */
public class WidgetsContainerTest {

    /**
     * A bare actor whose reset flag records whether the container's reset callback ran on it.
     */
    public static class Tile extends Actor {
        boolean reset;
    }

    /** Table cells read their defaults once Gdx.files is set. */
    @BeforeClass
    public static void setUpFiles() {
        Gdx.files = new HeadlessFiles();
    }

    @Test
    public void widgetsFillRowsAndTheReservedCellsOfTheLastRow() {
        // The asserts below show what these arguments give: rows of two widgets and a minimum cell
        // width of 100.
        WidgetsContainer<Tile> container = new WidgetsContainer<>(100, 50, 2, 10);
        Cell<Tile> first = container.add(new Tile());
        container.add(new Tile());
        Cell<Tile> third = container.add(new Tile());

        // The third widget starts a second row, whose other column is held by an empty cell.
        assertEquals(4, container.getCells().size);
        assertEquals(1, third.getRow());
        assertEquals(0, third.getColumn());
        // Index 3 is the placeholder cell after the third widget, and it holds no actor.
        assertNull(container.getCells().get(3).getActor());
        assertEquals(100, first.getMinWidth(), 0);

        // The fourth widget takes that reserved cell instead of opening a third row.
        Tile fourth = new Tile();
        Cell<Tile> fourthCell = container.add(fourth);
        assertEquals(4, container.getCells().size);
        assertSame(fourth, fourthCell.getActor());
        assertEquals(1, fourthCell.getRow());
        assertEquals(1, fourthCell.getColumn());
        // getWidgets counts the four added widgets, even though the last one went into a reused
        // cell.
        assertEquals(4, container.getWidgets().size);
    }

    @Test
    public void freeChildrenResetsWidgetsAndReturnsPooledOnes() {
        WidgetsContainer<Tile> container = WidgetsContainer.makeHorizontal();
        container.setWidgetReset(widget -> widget.reset = true);
        // Pools is static and shared across tests, so the Tile pool is cleared first and getFree
        // below counts only this test's widget.
        Pools.get(Tile.class).clear();
        // Obtained from the pool, so freeChildren has a pooled widget to hand back.
        Tile pooled = Pools.obtain(Tile.class);
        container.add(pooled);

        container.freeChildren();

        assertTrue(pooled.reset);
        assertEquals(0, container.getWidgets().size);
        assertEquals(0, container.getChildren().size);
        // The one widget is back in the pool's free list, after it was reset.
        assertEquals(1, Pools.get(Tile.class).getFree());
    }
}
