/*
 * Puts a RushButton into the timer-bearing main layout at 154x156 and builds its timer row. The
 * row is a translucent dark rounded strip holding the timer label. An icon hangs off the strip's
 * left edge and can be swapped through setEndingRushDrawable.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.logic.utils.Squircle;

public class RushButtonWithTimer extends MainLayoutButtonWithTimer<RushButton> {

    /**
     * Created in constructTimerTable and empty until setEndingRushDrawable gives it a drawable.
     */
    private Image endingRushIcon;


    public RushButtonWithTimer() {
        super(new RushButton(), 154f, 156f);
    }

    @Override
    protected void constructTimerTable (Table timerTable) {

        endingRushIcon = new Image();
        endingRushIcon.setScaling(Scaling.fit);

        // This is a separate table, so ending rush icon is not offset by the timer and its background
        Table rushEndIconTable = new Table();
        rushEndIconTable.setFillParent(true);
        // The negative left pad of 50 pushes the 80x80 icon past the strip's left edge.
        rushEndIconTable.add(endingRushIcon).expand().left().padLeft(-50).size(80).padBottom(5);

        timerTable.setBackground(Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("#00000099")));
        // The 35 left pad keeps the timer label clear of the icon overlapping that side.
        timerTable.pad(2f, 35, 2f, 7);
        timerTable.add(timerLabel).grow();

        timerTable.addActor(rushEndIconTable);
    }

    public void setEndingRushDrawable (Drawable drawable) {
        endingRushIcon.setDrawable(drawable);
    }
}
