/*
 * Declares debug drawing calls for rectangles, text and lines in world or UI coordinates, a
 * triangle that takes its own transform and projection matrices, and a render call. How and when
 * shapes are actually drawn is left to the implementation.
 */
package com.dralevia.engine.debug;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Matrix4;

public interface IArbitraryRenderer {

    void worldRect(float x, float y, float width, float height, Color color);

    void worldRect(float x, float y, float width, float height, Color color, boolean filled);

    void worldText(CharSequence chardSequence, float x, float y, Color color);

    void worldLine(float x1, float y1, float x2, float y2, Color color);

    void uiRect(float x, float y, float width, float height, Color color);

    void uiText(CharSequence chardSequence, float x, float y, Color color);

    void uiLine(float x1, float y1, float x2, float y2, Color color);

    void render();

    void triangle(float x1, float y1, float x2, float y2, float x3, float y3, Matrix4 transformMatrix, Matrix4 projectionMatrix,
                  Color color);
}
