/*
 * Reports how far a table is stretched compared with its background's minimum width, and falls
 * back to 1 when the table has no background.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers.interfaces;

import com.badlogic.gdx.scenes.scene2d.ui.Table;

public class BackgroundScaleProvider implements ScaleProvider{

    private final Table table;

    public BackgroundScaleProvider(Table table) {
        this.table = table;
    }

    @Override
    public float getScale() {
        if(table.getBackground() == null) {
            return 1f;
        }

        // For example, a table 300 wide over a background with minimum width 150 gives a scale of
        // 2.
        return table.getWidth() / table.getBackground().getMinWidth();
    }
}
