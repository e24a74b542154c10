/*
 * Wraps a content table in a single cell of a parent table. The panel is shown by putting the
 * table back into that cell, and hidden by removing it and setting the height to 0. While the
 * table is attached, its act is forwarded to the panel's own act hook each frame. initInParent
 * must run before show or hide, which both use contentCell.
 */
package com.dralevia.zombieoutpost.ui.main;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;

public class HorizontalPanel {

    /**
     * The panel's act hook runs after the table's own actors have acted, and only while the table
     * is on the stage, so a hidden panel gets no updates.
     */
    protected final Table content = new Table() {
        @Override
        public void act(float delta) {
            super.act(delta);

            HorizontalPanel.this.act(delta);
        }
    };
    /**
     * Evaluated each time layout runs, so the shown cell follows the table's current height
     * instead of a value fixed at the moment show is called.
     */
    protected final Value contentHeightValue = new Value() {
        @Override
        public float get(Actor context) {
            return content.getHeight();
        }
    };

    protected Cell<Table> contentCell;


    public Table getContent() {
        return content;
    }

    public Cell<Table> initInParent(Table table) {
        contentCell = table.add(content).growX();
        return contentCell;
    }

    public void show() {
        // Packing after setting the height resizes the table to its preferred size for the next
        // layout.
        contentCell.setActor(content);
        contentCell.height(contentHeightValue);

        content.pack();
    }

    public void hide() {
        contentCell.setActor(null);
        contentCell.height(0);

        content.pack();
    }

    public void pageShown() {

    }

    public void mainShown() {

    }

    public void act(float delta) {

    }
}
