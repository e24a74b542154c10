/*
 * Draws divider marks over a bordered progress bar by overlaying a table that fills the bar, built
 * from thin images in the border color. For N segments it adds N-1 dividers, each 6 wide and as
 * tall as the bar's preferred height, with an empty gap cell on each side of every divider.
 */
package com.dralevia.zombieoutpost.ui.widgets.progress.bar;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.resources.Resources;

public class ProgressBarWithSegments extends ProgressBarWithBorder {

    private int segmentCount;
    private float gap;

    public ProgressBarWithSegments(String backgroundDrawableName, String fillNinePatch, String borderNinePatch, Color backgroundColor, Color fillColor, Color borderColor, int segments, float gap) {
        super(backgroundDrawableName, fillNinePatch, borderNinePatch, backgroundColor, fillColor, borderColor);

        this.segmentCount = segments;
        this.gap = gap;

        Drawable segmentDrawable = Resources.getDrawable("ui-white-pixel", borderColor);

        Table sep = new Table();
        sep.setFillParent(true);
        sep.defaults().growX();

        // Example: segments = 4 gives gap, divider, gap, divider, gap, divider, and then the
        // closing gap added after the loop. With segments of 1 or less the loop does not run and
        // only the single gap cell is added.
        for (int i = 0; i < segments - 1; i++) {
            sep.add().width(gap);
            Image segment = new Image(segmentDrawable);

            sep.add(segment).size(6, getPrefHeight());
        }

        // The closing gap keeps the row symmetric, so each divider sits between two gap cells.
        sep.add().width(gap);


        addActor(sep);
    }
}
