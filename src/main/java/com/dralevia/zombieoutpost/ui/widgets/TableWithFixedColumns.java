package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.Iterator;

/**
 * A normal scene2d table, but this table has a fixed number of columns.
 * Each cell is sized to its colspan times the column width, and no empty cell
 * is added once the columns are filled.
 */
public class TableWithFixedColumns extends Table {
    private final int columns;

    public TableWithFixedColumns (int columns) {
        this.columns = columns;
    }

    protected void sizeChanged () {
        super.sizeChanged();
        // columns must be positive. Example: width 300 with 3 columns gives 100, so a cell with
        // colspan 2 is 200 wide.
        float columnWidth = getWidth() / columns;
        for (Cell cell : getCells()) {
            cell.width(cell.getColspan() * columnWidth);
        }
    }

    /**
     * Returns null once the colspans already fill the columns, so callers must check before
     * chaining cell settings.
     */
    public Cell add () {
        int cellCount = 0;
        for (Cell c : getCells()) {
            cellCount += c.getColspan();
        }
        if(cellCount >= columns) {
            return null;
        }
        return super.add();
    }

}
