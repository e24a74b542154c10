/*
 * Hooks through which a progress bar's pattern advances with elapsed time and draws over the fill,
 * both given the fill's current width.
 */
package com.dralevia.zombieoutpost.ui.widgets.progress.bar;

import com.badlogic.gdx.graphics.g2d.Batch;

/**
 * Draws a pattern over the filled part of a GradientCardProgressBar.
 */
public interface PatternRenderer {

    void update(float delta, float fillWidth);

    void draw(Batch batch, float x, float y, float parentAlpha, float fillWidth, float fullWidth, float height);

    /**
     * Starts the pattern's shine pass unless one is running; called when the bar's target moves.
     */
    void startShineIfIdle();
}
