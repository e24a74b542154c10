/*
 * Table that repeats a texture region over its background along a row, a column or a full grid,
 * drawn after any Table background. Tile size is the base size, taken from the region or set
 * directly, times the scale; updatePatternSize derives it and the center origin whenever either
 * changes. drawBackground picks a loop by orientation. Each loop starts at the widget's
 * bottom-left corner and draws enough whole tiles to cover the size, so the last tile may run past
 * the edge.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

public class PatternWidget extends Table {
    public enum Orientation {
        HORIZONTAL,
        VERTICAL,
        BOTH
    }

    private TextureRegion pattern;
    private float patternWidth;
    private float patternHeight;
    private float patternScaleX = 1f;
    private float patternScaleY = 1f;
    private float rotation = 0f;
    /**
     * Holds the shared Color.WHITE by default; patternColor stores the given object itself.
     */
    private Color color = Color.WHITE;
    private Orientation orientation = Orientation.BOTH;

    private float patternFinalWidth;
    private float patternFinalHeight;
    private float finalOriginX;
    private float finalOriginY;

    public PatternWidget() {
        super();
    }

    public PatternWidget(TextureRegion pattern) {
        super();
        setPattern(pattern);
    }

    /**
     * Resets the base size to the region's pixels, replacing any earlier patternSize; a null
     * region throws NullPointerException here.
     */
    public void setPattern(TextureRegion pattern) {
        this.pattern = pattern;
        this.patternWidth = pattern.getRegionWidth();
        this.patternHeight = pattern.getRegionHeight();
        updatePatternSize();
    }

    /**
     * Changes only the base size and keeps the scale, so size 32 with scale 2 gives 64 px tiles.
     */
    public PatternWidget patternSize(float width, float height) {
        this.patternWidth = width;
        this.patternHeight = height;
        updatePatternSize();
        return this;
    }

    public PatternWidget patternSize(float size) {
        return patternSize(size,size);
    }

    public PatternWidget patternWidth(float width) {
        this.patternWidth = width;
        updatePatternSize();
        return this;
    }

    public PatternWidget patternHeight(float height) {
        this.patternHeight = height;
        updatePatternSize();
        return this;
    }

    public PatternWidget patternScale(float scaleX, float scaleY) {
        this.patternScaleX = scaleX;
        this.patternScaleY = scaleY;
        updatePatternSize();
        return this;
    }

    public PatternWidget patternScale(float scale) {
        return patternScale(scale,scale);
    }

    public PatternWidget patternScaleX(float scaleX) {
        this.patternScaleX = scaleX;
        updatePatternSize();
        return this;
    }

    public PatternWidget patternScaleY(float scaleY) {
        this.patternScaleY = scaleY;
        updatePatternSize();
        return this;
    }


    public PatternWidget patternRotation(float rotation) {
        this.rotation = rotation;
        return this;
    }

    public PatternWidget patternColor(Color color) {
        this.color = color;
        return this;
    }

    public PatternWidget orientation(Orientation orientation) {
        this.orientation = orientation;
        return this;
    }

    /**
     * Drawing uses scale 1 on this already scaled size, so the origin is the center of the final
     * tile.
     */
    private void updatePatternSize() {
        patternFinalWidth = patternWidth * patternScaleX;
        patternFinalHeight = patternHeight * patternScaleY;

        finalOriginX = patternFinalWidth * 0.5f;
        finalOriginY = patternFinalHeight * 0.5f;

        // Lets the superclass handle a size change; the widget's own width and height stay as they
        // are.
        this.sizeChanged();
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
    }

    @Override
    protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
        super.drawBackground(batch, parentAlpha, x, y);

        // The color tints every tile and is reset to white afterwards, so later drawing is
        // unaffected.
        batch.setColor(color);

        switch (orientation) {
            case HORIZONTAL:
                drawHorizontalPattern(batch, x,y);
                break;
            case VERTICAL:
                drawVerticalPattern(batch, x,y);
                break;
            case BOTH:
                drawBothPattern(batch, x,y);
                break;
        }

        batch.setColor(Color.WHITE);
    }

    private void drawHorizontalPattern(Batch batch, float x, float y) {
        // The count is ceil(width / tile width) with a minimum of 1: width 100 and tile 30 give 4
        // tiles covering 120, and width 0 still draws one.
        int fittingPatternCount = Math.max(1, (int) Math.ceil((getWidth() / patternFinalWidth)));
        for (int i = 0; i < fittingPatternCount; i++) {
            batch.draw(pattern,x + i*patternFinalWidth,y, finalOriginX, finalOriginY, patternFinalWidth, patternFinalHeight, 1f, 1f,rotation);
        }
    }

    private void drawVerticalPattern(Batch batch, float x, float y) {
        int fittingPatternCount = Math.max(1, (int) Math.ceil((getHeight() / patternFinalHeight)));
        for (int j = 0; j < fittingPatternCount; j++) {
            batch.draw(pattern,x,y + j*patternFinalHeight, finalOriginX, finalOriginY, patternFinalWidth, patternFinalHeight, 1f, 1f,rotation);
        }
    }

    private void drawBothPattern(Batch batch, float x, float y) {
        // Rows and columns are counted separately, giving countX by countY tiles laid row by row
        // from the bottom.
        int fittingPatternCountX = Math.max(1, (int) Math.ceil((getWidth() / patternFinalWidth)));
        int fittingPatternCountY = Math.max(1, (int) Math.ceil((getHeight() / patternFinalHeight)));
        for (int j = 0; j < fittingPatternCountY; j++) {
            for (int i = 0; i < fittingPatternCountX; i++) {
                batch.draw(pattern,x + i*patternFinalWidth,y + j*patternFinalHeight, finalOriginX, finalOriginY, patternFinalWidth, patternFinalHeight, 1f, 1f,rotation);
            }
        }
    }

    @Override
    public float getPrefWidth() {
        // A vertical strip asks for exactly one tile's width; the other orientations use the
        // Table's own preferred width.
        if (orientation == Orientation.VERTICAL) {
            return patternFinalWidth;
        }
        return super.getPrefWidth();
    }

    @Override
    public float getPrefHeight() {
        // Same as getPrefWidth, but a horizontal strip asks for one tile's height.
        if (orientation == Orientation.HORIZONTAL) {
            return patternFinalHeight;
        }
        return super.getPrefHeight();
    }
}
