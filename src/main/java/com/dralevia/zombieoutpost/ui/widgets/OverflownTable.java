/*
 * Table that on each act sets its bounds to its parent's size grown by fixed margins and shifted
 * to negative coordinates, so it overhangs every parent edge.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

public class OverflownTable extends Table {

    private final int topOverflow;
    private final int leftOverflow;
    private final int bottomOverflow;
    private final int rightOverflow;

    public OverflownTable(int horizontalOverflow, int verticalOverflow) {
        // The horizontal margin goes to left and right, the vertical one to top and bottom.
        this(verticalOverflow, horizontalOverflow, verticalOverflow, horizontalOverflow);
    }

    public OverflownTable(int topOverflow, int leftOverflow, int bottomOverflow, int rightOverflow) {
        this.topOverflow = topOverflow;
        this.leftOverflow = leftOverflow;
        this.bottomOverflow = bottomOverflow;
        this.rightOverflow = rightOverflow;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if(getParent() != null) {
            // A 200x100 parent with margins 10 and 5 gives bounds (-10, -5, 220, 110); a parent
            // resize shows only at the next act.
            setBounds(-leftOverflow, -bottomOverflow, getParent().getWidth() + leftOverflow + rightOverflow, getParent().getHeight() + topOverflow + bottomOverflow);
        }
    }

    @Override
    @Deprecated
    public void setFillParent(boolean fillParent) {
        // Always passes false, since act sizes the table itself.
        super.setFillParent(false);
    }

    @Override
    @Deprecated
    public Table add(Actor... actors) {
        return super.add(actors);
    }
}
