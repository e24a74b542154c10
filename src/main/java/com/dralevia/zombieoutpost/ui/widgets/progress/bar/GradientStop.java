package com.dralevia.zombieoutpost.ui.widgets.progress.bar;

import com.badlogic.gdx.graphics.Color;

/** One point on a gradient axis — plain data holder. */
public class GradientStop {

    /** Position along the gradient axis. */
    public final float position;

    /** Color at this position. */
    public final Color color;

    /**
     * Stores the color by reference, so later changes to that Color show through.
     */
    public GradientStop(float position, Color color) {
        this.position = position;
        this.color = color;
    }
}
