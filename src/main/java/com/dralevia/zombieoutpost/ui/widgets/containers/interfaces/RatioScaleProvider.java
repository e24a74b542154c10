/*
 * Computes a scale as the ratio of two scene2d Values. Both Values are read again on every
 * getScale call, so the result follows later layout changes.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers.interfaces;

import com.badlogic.gdx.scenes.scene2d.ui.Value;

public class RatioScaleProvider implements ScaleProvider{
    private final Value currentSize;
    private final Value expectedSize;

    public RatioScaleProvider(Value currentSize, Value expectedSize) {
        this.currentSize = currentSize;
        this.expectedSize = expectedSize;
    }

    @Override
    public float getScale() {
        // For example, a current size of 90 and an expected size of 60 give 1.5.
        return currentSize.get() / expectedSize.get();
    }
}
