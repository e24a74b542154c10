/*
 * An Actor that draws a ring-shaped progress indicator through a TorusProgressRenderer, built from
 * a texture region and inner and outer radii. The value starts at 0.5 and the max at 1. The
 * actor's colour and bgColour are passed to the renderer, and drawing happens only on a
 * PolygonBatch.
 */
package com.dralevia.engine.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dralevia.engine.render.utils.TorusProgressRenderer;

public class TorusProgressBar extends Actor {
    private float maxVal;
    private float value;

    private TorusProgressRenderer torusRenderer;

    /**
     * setBgColour stores the given instance itself, so changing that Color object later changes
     * what is drawn.
     */
    private Color bgColour = new Color(Color.WHITE);

    public TorusProgressBar(TextureRegion region, float innerRadius, float outerRadius) {
        maxVal = 1f;
        value = 0.5f;

        torusRenderer = new TorusProgressRenderer(innerRadius, outerRadius ,region);
    }

    public float getMaxVal() {
        return maxVal;
    }

    public float getValue() {
        return value;
    }

    public void setBgColour(Color bgColour) {
        this.bgColour = bgColour;
    }

    @Override
    public void draw (Batch batch, float parentAlpha) {
        // The batch colour is reset to opaque white, and parentAlpha is not passed to the
        // renderer.
        batch.setColor(1,1,1,1);

        if(batch instanceof PolygonBatch) {
            // Other batch types draw nothing. Only the position is passed, not the size, scale or
            // rotation.
            torusRenderer.draw((PolygonBatch) batch, getColor(),bgColour, getX(), getY(), value, maxVal);
        }
    }

    /**
     * Neither setter clamps, so any value or max is passed through to the renderer as given.
     */
    public void setMax(float maxVal) {
        this.maxVal = maxVal;
    }

    public void setValue(float value) {
        this.value = value;
    }

}
