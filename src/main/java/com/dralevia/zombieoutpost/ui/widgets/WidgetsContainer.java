/*
 * Arranges added actors in a grid of fixed-length rows and keeps enough bookkeeping to hand them
 * back to pools. add chooses between a reserved empty cell, a new cell on the current row and a
 * new row. It relies on widgets holding every actor added since the last clear. clearChildren
 * resets that bookkeeping together with the table, and freeChildren uses it to find what to reset
 * and free.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.pooling.Pooling;

/**
 * A table that lays out the widgets added to it in a grid of widgetPerRow columns, starting a new
 * row when one is full. With reserved cells (the default), the rest of a started row is kept as
 * empty cells, so a short last row keeps the grid's columns. freeChildren hands the widgets back to
 * their pools, each passed through the widget reset first.
 */
public class WidgetsContainer<T extends Actor> extends Table {

    /**
     * Called on each widget before freeChildren gives it back to its pool.
     */
    public interface IWidgetReset<T> {
        void resetState(T widget);
    }

    protected final Array<T> widgets = new Array<>();
    /**
     * The empty cells left in the current row, filled in order by the next adds.
     */
    private final Array<Cell<?>> reservedCells = new Array<>();

    private int widgetPerRow;
    private float widgetWidth;
    private float widgetHeight;
    private float verticalSpacing;
    private float horizontalSpacing;
    private boolean reserveCells = true;
    private IWidgetReset<T> widgetReset;

    public WidgetsContainer() {
        // Integer.MAX_VALUE per row means the grid never breaks to a second row.
        this(Integer.MAX_VALUE);
    }

    public WidgetsContainer(int widgetPerRow) {
        this(widgetPerRow, 0);
    }

    public WidgetsContainer(int widgetPerRow, float spacing) {
        this(0, 0, widgetPerRow, spacing);
    }

    public WidgetsContainer(float widgetSize, int widgetPerRow, float spacing) {
        this(widgetSize, widgetSize, widgetPerRow, spacing);
    }

    public WidgetsContainer(float widgetWidth, float widgetHeight, int widgetPerRow, float spacing) {
        this(widgetWidth, widgetHeight, widgetPerRow, spacing, spacing);
    }

    /**
     * A width or height of 0 leaves that size to the cell defaults, and so does a spacing of 0.
     */
    public WidgetsContainer(float widgetWidth, float widgetHeight, int widgetPerRow, float verticalSpacing, float horizontalSpacing) {
        this.widgetWidth = widgetWidth;
        this.widgetHeight = widgetHeight;
        // At least 1, so the modulo in add never divides by zero.
        this.widgetPerRow = Math.max(1, widgetPerRow);
        this.verticalSpacing = verticalSpacing;
        this.horizontalSpacing = horizontalSpacing;
    }

    /**
     * One row without reserved cells, growing to the right.
     */
    public static <T extends Actor> WidgetsContainer<T> makeHorizontal() {
        WidgetsContainer<T> container = new WidgetsContainer<>(Integer.MAX_VALUE);
        container.reserveCells(false);
        return container;
    }

    public Array<T> getWidgets() {
        return widgets;
    }

    public int getWidgetPerRow() {
        return widgetPerRow;
    }

    public void setWidgetPerRow(int widgetPerRow) {
        this.widgetPerRow = Math.max(1, widgetPerRow);
    }

    public WidgetsContainer<T> reserveCells(boolean reserveCells) {
        this.reserveCells = reserveCells;
        return this;
    }

    public void setWidgetReset(IWidgetReset<T> widgetReset) {
        this.widgetReset = widgetReset;
    }

    /**
     * Places the widget in the next free grid cell: a reserved one if the row has any, else a new
     * cell, on a new row when the current one is full.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <A extends Actor> Cell<A> add(A actor) {
        // An empty cell (Table.add() comes here with null) is not a widget.
        if (actor == null) {
            return super.add(actor);
        }
        widgets.add((T) actor);
        if (reservedCells.size > 0) {
            // The reserved cell already has its size and spacing, so only the actor is set.
            return reservedCells.removeIndex(0).setActor(actor);
        }
        // A full row is closed before the next widget: with 3 per row, the 4th widget has (4 - 1)
        // % 3 == 0 and starts row two.
        if (widgets.size > 1 && (widgets.size - 1) % widgetPerRow == 0) {
            row();
        }
        Cell<A> cell = super.add(actor);
        applyCellSize(cell);
        // No cells are reserved for a single endless row, which would otherwise add
        // Integer.MAX_VALUE cells.
        if (reserveCells && widgetPerRow != Integer.MAX_VALUE) {
            // Position of this widget in its row, counting from 1: the 4th widget with 3 per row
            // is at 1, so cells for columns 2 and 3 are reserved.
            int inRow = (widgets.size - 1) % widgetPerRow + 1;
            for (int i = inRow; i < widgetPerRow; i++) {
                Cell<?> reserved = super.add();
                // Reserved cells get the same size as widget cells, so a short last row keeps the
                // column widths.
                applyCellSize(reserved);
                reservedCells.add(reserved);
            }
        }
        return cell;
    }

    private void applyCellSize(Cell<?> cell) {
        if (widgetWidth > 0) cell.width(widgetWidth);
        if (widgetHeight > 0) cell.height(widgetHeight);
        // Spacing goes on both sides; libGDX uses the larger of two neighbours' spacings and none
        // at the table's edges, so the gap between cells equals the value.
        if (verticalSpacing > 0) cell.spaceTop(verticalSpacing).spaceBottom(verticalSpacing);
        if (horizontalSpacing > 0) cell.spaceLeft(horizontalSpacing).spaceRight(horizontalSpacing);
    }

    @Override
    public void clearChildren(boolean unfocus) {
        super.clearChildren(unfocus);
        // Without this the next add would count the old widgets and fill cells that are no longer
        // in the table.
        widgets.clear();
        reservedCells.clear();
    }

    /**
     * Resets each widget, gives it back to the pool of its class (the widget pool, else libGDX's
     * Pools, which ignores classes it never pooled) and empties the grid.
     */
    public void freeChildren() {
        for (T widget : widgets) {
            if (widgetReset != null) {
                widgetReset.resetState(widget);
            }
            if (Pooling.WIDGET_POOL.hasPool(widget.getClass())) {
                Pooling.WIDGET_POOL.free(widget);
            } else {
                Pools.free(widget);
            }
        }
        // Comes after the loop, since clearing empties the list being walked.
        clearChildren();
    }
}
