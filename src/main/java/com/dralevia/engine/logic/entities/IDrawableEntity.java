package com.dralevia.engine.logic.entities;

import com.badlogic.gdx.graphics.g2d.Batch;

/**
 * Use this an implement when you need to draw something
 */
public interface IDrawableEntity {

    /**
     * Implementers draw themselves into the supplied batch.
     */
    public void draw(Batch batch);
}
