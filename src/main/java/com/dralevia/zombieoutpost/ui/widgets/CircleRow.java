/*
 * Draws a row of dots across the table's width: a half dot at each edge and full dots between
 * them. The gap is stretched so the row fills the width exactly. sizeChanged recomputes the count
 * and the gap, and draw lays the dots out from left to right.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class CircleRow extends Table {
    private float diameter = 32f;
    private float desiredSpace = 33f;
    private float actualSpace;
    private int circleCount;
    private Color color = ColorLibrary.DUST_STORM.getColor();

    private final TextureRegion circle = API.get(Resources.class).getRegion("ui/ui-white-circle");
    private final TextureRegion circleHalfLeft = API.get(Resources.class).getRegion("ui/ui-white-circle-half-left");
    private final TextureRegion circleHalfRight = API.get(Resources.class).getRegion("ui/ui-white-circle-half-right");

    /**
     * Takes effect at the next size change, when the count and the gap are recomputed; the same
     * holds for setDesiredSpace.
     */
    public void setDiameter(float diameter) {
        this.diameter = diameter;
    }

    public void setDesiredSpace(float desiredSpace) {
        this.desiredSpace = desiredSpace;
    }

    @Override
    public void setColor(Color color) {
        // Stores the dot tint only; the actor's own color is left unchanged.
        this.color = color;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        float cursorX = getX();
        float radius = diameter / 2f;
        float y = getY();
        batch.setColor(color);
        // The right half of a circle, drawn one radius wide, so the row starts flush with the left
        // edge.
        batch.draw(circleHalfRight, cursorX, y, radius, diameter);

        cursorX += radius + actualSpace;

        for (int i = 0; i < circleCount; i++) {
            batch.draw(circle, cursorX, y, diameter, diameter);
            cursorX += diameter + actualSpace;
        }

        batch.draw(circleHalfLeft, cursorX, y, radius, diameter);

        // Resets the batch tint so later actors draw untinted.
        batch.setColor(Color.WHITE);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        // With width 300, diameter 32 and space 33 the pitch is 65. 300 / 65 - 1 = 3.615 gives 3
        // full dots. The leftover 0.615 * 65 = 40 is spread over 4 gaps, giving a gap of 43.
        // Check: 16 + 4 * 43 + 3 * 32 + 16 = 300.
        circleCount = (int) (getWidth() / (diameter + desiredSpace) - 1);
        float diff = getWidth() / (diameter + desiredSpace) - 1 - circleCount;
        actualSpace = desiredSpace + (diff * (diameter + desiredSpace)) / (circleCount + 1);
    }
}
