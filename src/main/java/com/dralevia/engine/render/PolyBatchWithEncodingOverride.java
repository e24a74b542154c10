/*
 * Extends PolygonBatch with setters for a custom encoding colour and info value, plus switches for
 * ignoring blend mode changes and using custom colour encoding.
 */
package com.dralevia.engine.render;

import com.badlogic.gdx.graphics.g2d.PolygonBatch;

public interface PolyBatchWithEncodingOverride extends PolygonBatch {

    void setCustomEncodingColour (float r, float g, float b, float a);
    void setCustomInfo (float info);

    void setIgnoreBlendModeChanges (boolean ignore);
    void setUsingCustomColourEncoding (boolean usingCustomColourEncoding);

}
