/*
 * Clipped Table that draws a tinted grid of one texture region behind its children and scrolls it
 * over time. Builder setters store texture, scale and spacing, and each one that changes tile size
 * recomputes the cell size and region counts; sizeChanged also refreshes the counts. act moves the
 * two animation offsets by speed times delta and snaps them back to zero after a bounded travel.
 * drawChildren passes position into drawPattern, which lays out rows and staggers them sideways
 * every iterationXOffset rows. A texture must be set before the first draw.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.utils.MathCompatUtils;

public class MovingBackground extends Table {

    /**
     * Starts as a copy of white, while tint() stores the given Color object itself, so later
     * changes to that object show on the next draw.
     */
    private Color textureTint = new Color(Color.WHITE);

    protected TextureRegion texture;
    protected int patternWidth;
    protected int patternHeight;
    private int patternSpaceX;
    private int patternSpaceY;
    /**
     * One grid cell: scaled region size plus the gap, e.g. a 64 px region at scale 1 with a 16 px
     * gap gives 80; it is the step between tiles.
     */
    protected float patternReservedSpaceX;
    protected float patternReservedSpaceY;

    private float movementSpeedX;
    private float movementSpeedY;

    protected float patternScale;

    protected int horizontalRegionsCount;
    protected int verticalRegionsCount;

    protected float patternOriginX;
    protected float patternOriginY;

    protected float rotation;

    protected float offsetY;

    /**
     * Used three ways: extra rows and columns drawn past each edge, the period of the row stagger,
     * and the number of cells of vertical travel before the vertical offset resets.
     */
    protected int iterationXOffset;

    protected boolean useLocalCoordinates;

    private float currentAnimationOffsetX;
    private float currentAnimationOffsetY;

    public float getCurrentAnimationOffsetX() {
        return currentAnimationOffsetX;
    }

    public float getCurrentAnimationOffsetY() {
        return currentAnimationOffsetY;
    }

    public MovingBackground() {

        // Every input here is still at its default of zero, so both cell sizes start at 0 until
        // the texture, scale or spacing setters recompute them.
        patternReservedSpaceX = patternWidth * patternScale + patternSpaceX;
        patternReservedSpaceY = patternHeight * patternScale + patternSpaceY;
        rotation = 0;
        offsetY = 0;
        useLocalCoordinates = true;

        clip();
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public void setUseLocalCoordinates(boolean useLocalCoordinates) {
        this.useLocalCoordinates = useLocalCoordinates;
    }

    public MovingBackground currentAnimationOffsetX(float value) {
        currentAnimationOffsetX = value;
        return this;
    }

    public MovingBackground currentAnimationOffsetY(float value) {
        currentAnimationOffsetY = value;
        return this;
    }

    public MovingBackground iterationOffset(int value) {
        iterationXOffset = value;
        return this;
    }

    /**
     * patternScale starts at 0, so tiles have no size until this is called.
     */
    public MovingBackground patternScale(float patternScale) {
        this.patternScale = patternScale;
        updatePatternReservedSpace();
        return this;
    }

    public MovingBackground patternSpace(int patternSpaceX, int patternSpaceY) {
        this.patternSpaceX = patternSpaceX;
        this.patternSpaceY = patternSpaceY;
        updatePatternReservedSpace();
        return this;
    }

    public MovingBackground patternSpaceX(int patternSpaceX) {
        this.patternSpaceX = patternSpaceX;
        updatePatternReservedSpace();
        return this;
    }

    public MovingBackground patternSpaceY(int patternSpaceY) {
        this.patternSpaceY = patternSpaceY;
        updatePatternReservedSpace();
        return this;
    }

    public MovingBackground tint(Color tint) {
        this.textureTint = tint;
        return this;
    }

    public MovingBackground rotation(float rotation) {
        this.rotation = rotation;
        return this;
    }

    /**
     * The first argument is the vertical speed and the second the horizontal; act multiplies both
     * by delta, so they are units per second.
     */
    public MovingBackground movementSpeed(float speedVertical, float speedHorizontal) {
        this.movementSpeedY = speedVertical;
        this.movementSpeedX = speedHorizontal;
        return this;
    }

    public MovingBackground texture(TextureRegion texture) {
        if(texture == null) {
            throw new IllegalArgumentException("Texture cannot be null!");
        }
        this.texture = texture;

        // Tile size comes from the region's pixel size, and the origin is set to its center before
        // the cell size is recomputed.
        patternWidth = texture.getRegionWidth();
        patternHeight = texture.getRegionHeight();

        updatePatternOrigin();
        updatePatternReservedSpace();
        return this;
    }

    private void updatePatternReservedSpace() {
        patternReservedSpaceX = patternWidth * patternScale + patternSpaceX;
        patternReservedSpaceY = patternHeight * patternScale + patternSpaceY;
        recalculateRegionCounts();
    }

    private void recalculateRegionCounts() {
        // Width 500 with an 80 cell gives ceil(6.25) = 7 columns.
        horizontalRegionsCount = MathUtils.ceil(getWidth() / patternReservedSpaceX);
        verticalRegionsCount = MathUtils.ceil(getHeight() / patternReservedSpaceY);
    }

    private void updatePatternOrigin() {
        updatePatternOriginX();
        updatePatternOriginY();
    }

    private void updatePatternOriginX() {
        patternOriginX = patternWidth * 0.5f;
    }

    private void updatePatternOriginY() {
        patternOriginY = patternHeight * 0.5f;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        currentAnimationOffsetX(getCurrentAnimationOffsetX() + movementSpeedX * delta);
        currentAnimationOffsetY(getCurrentAnimationOffsetY() + delta * movementSpeedY);
        // Horizontal travel past one cell in either direction snaps to 0, dropping any excess:
        // with an 80 cell, an offset of 79.5 plus 1 gives 80.5 and resets.
        if(patternReservedSpaceX - Math.abs(getCurrentAnimationOffsetX()) < 0) {
            currentAnimationOffsetX(0);
        }
        // Vertical travel is bounded by iterationXOffset cells; with iterationXOffset 0, any
        // nonzero vertical offset resets at once.
        if(iterationXOffset * patternReservedSpaceY - Math.abs(getCurrentAnimationOffsetY()) < 0) {
            currentAnimationOffsetY(0);
        }
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        recalculateRegionCounts();
    }

    @Override
    protected void drawChildren(Batch batch, float parentAlpha) {
        // The pattern is drawn tinted before the children, then the batch color returns to white
        // so children draw untinted on top.
        batch.setColor(textureTint);

        float localX;
        float localY;
        if(useLocalCoordinates) {
            localX = 0;
            localY = 0;
        } else {
            localX = getX();
            localY = getY();
        }

        drawPattern(batch, parentAlpha, localX, localY);

        batch.setColor(Color.WHITE);
        super.drawChildren(batch, parentAlpha);
    }

    protected void drawPattern(Batch batch, float parentAlpha, final float localX, final float localY) {
        // offsetY counts twice, so setOffsetY(10) moves the grid by 20.
        final float posY = localY + 2f * offsetY;
        final int realVerticalRegionsCount = verticalRegionsCount;
        // Rows run from iterationXOffset below the bottom to the same number above the top,
        // covering the space opened by stagger and scrolling.
        for (int y = -iterationXOffset; y < realVerticalRegionsCount + iterationXOffset; y++) {
            final float yPositionFix = y * patternReservedSpaceY + posY;

            // each row is shifted by a fraction of the pattern width, repeating every iterationXOffset rows
            final int step = Math.max(1, iterationXOffset);
            // step is at least 1, so the modulus is never by zero, and floorMod keeps yIndex in
            // 0..step-1 for negative rows too; with iterationXOffset 3 and a 90 cell, rows 0, 1, 2
            // shift left by 0, 30, 60, and row -1 gets yIndex 2.
            final int yIndex = MathCompatUtils.floorMod(y, step);
            final float xInitialPositionFix = getCurrentAnimationOffsetX() + localX - (patternReservedSpaceX / step) * yIndex;

            for (int x = -iterationXOffset; x < horizontalRegionsCount + iterationXOffset; x++) {
                final float xPositionFix = x * patternReservedSpaceX;
                final float fullXPositionFix = xInitialPositionFix + xPositionFix;
                final float fullYPositionFix = yPositionFix + getCurrentAnimationOffsetY();

                drawPatternTexture(batch, fullXPositionFix, fullYPositionFix);
            }
        }
    }

    protected void drawPatternTexture(Batch batch, float x, float y) {
        // Draws the region at its pixel size, scaled by patternScale and rotated by rotation
        // degrees about the center of the unscaled region.
        batch.draw(texture, x, y, patternOriginX, patternOriginY, patternWidth, patternHeight, patternScale, patternScale, rotation);
    }

}
