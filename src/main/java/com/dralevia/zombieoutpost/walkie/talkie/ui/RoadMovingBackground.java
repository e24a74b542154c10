/*
 * Draws an endlessly scrolling road of textured segments behind a clipped table's children. act()
 * advances a horizontal offset by speed times delta and restarts it after one full cycle.
 * drawChildren then tints the batch and has drawRoad tile the segments from that offset before the
 * children draw on top. Regions and widths are parallel arrays set together.
 */
package com.dralevia.zombieoutpost.walkie.talkie.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

public class RoadMovingBackground extends Table {

    private float currentAnimationOffsetX;
    private final Array<TextureRegion> regions = new Array<>();
    private final Array<Float> widths = new Array<>();
    private float segmentHeight = 60;
    private float segmentSpace = 50;
    private Color tint = new Color(Color.WHITE);
    private float movementSpeedX = 180;
    protected boolean useLocalCoordinates = true;

    public RoadMovingBackground() {
        // Clipping keeps segments drawn past the table's edges from showing outside it.
        clip();
    }

    public float getCurrentAnimationOffsetX() {
        return currentAnimationOffsetX;
    }

    public void setUseLocalCoordinates(boolean useLocalCoordinates) {
        this.useLocalCoordinates = useLocalCoordinates;
    }

    public RoadMovingBackground tint(Color color) {
        this.tint.set(color);
        return this;
    }

    public RoadMovingBackground movementSpeed(float movementSpeedX) {
        this.movementSpeedX = movementSpeedX;
        return this;
    }

    public RoadMovingBackground segmentHeight(float segmentHeight) {
        this.segmentHeight = segmentHeight;
        return this;
    }

    public RoadMovingBackground segmentSpace(float segmentSpace) {
        this.segmentSpace = segmentSpace;
        return this;
    }

    public RoadMovingBackground currentAnimationOffsetX(float currentAnimationOffsetX) {
        this.currentAnimationOffsetX = currentAnimationOffsetX;
        return this;
    }

    /**
     * Copies the elements of both arrays into this actor's own arrays, so later changes to the
     * caller's arrays do not affect drawing. Null, empty or mismatched-length input throws before
     * anything is replaced.
     */
    public RoadMovingBackground setRoadRegionsAndWidths(Array<TextureRegion> regions, Array<Float> widths) {
        if (regions == null || widths == null) {
            throw new IllegalArgumentException("Regions/widths cannot be null");
        }
        if (regions.size == 0) {
            throw new IllegalArgumentException("Road regions cannot be empty");
        }
        if (regions.size != widths.size) {
            throw new IllegalArgumentException("Regions and widths must have same size");
        }
        this.regions.clear();
        this.widths.clear();
        this.regions.addAll(regions);
        this.widths.addAll(widths);
        return this;
    }

    /**
     * One repeat of the pattern: every width plus one gap after each segment, including the last.
     * For widths 100 and 200 with a 50 gap, the cycle is 150 + 250 = 400.
     */
    private float getCycleWidth() {
        float cycleWidth = 0.0f;
        for (int i = 0; i < widths.size; i++) {
            cycleWidth += widths.get(i) + segmentSpace;
        }
        return cycleWidth;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (regions.size == 0) {
            return;
        }

        currentAnimationOffsetX(currentAnimationOffsetX + delta * movementSpeedX);

        final float cycleWidth = getCycleWidth();
        // Once the offset passes one cycle in either direction it restarts at 0; at speed 180 with
        // a 400 cycle, that happens a little after 2.2 seconds.
        if (cycleWidth > 0.0f && cycleWidth - Math.abs(currentAnimationOffsetX) < 0f) {
            currentAnimationOffsetX(0f);
        }
    }

    @Override
    protected void drawChildren(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
        Color color = batch.getColor();
        // Tint alpha is multiplied by parentAlpha so the road fades with its parents; the original
        // batch colour is restored before the children draw.
        batch.setColor(tint.r, tint.g, tint.b, tint.a * parentAlpha);
        final float worldX = useLocalCoordinates ? 0 : getX();
        final float worldY = useLocalCoordinates ? 0 : getY();
        drawRoad(batch, worldX, worldY);
        batch.setColor(color);
        super.drawChildren(batch, parentAlpha);
    }

    protected void drawRoad(com.badlogic.gdx.graphics.g2d.Batch batch, float x, float y) {
        if (regions.size == 0) {
            return;
        }

        // Centres the segment strip vertically inside the table.
        final float drawY = y + (getHeight() - segmentHeight) * 0.5f;
        float worldX = x - currentAnimationOffsetX;
        final float endX = x + getWidth();
        final float cycleWidth = getCycleWidth();

        if (cycleWidth > 0.0f) {
            // Steps back by whole cycles until drawing starts at or left of the left edge; with
            // offset -120 and cycle 400, worldX starts at 120 and becomes -280, and segment 0
            // still comes first.
            while (worldX > x) {
                worldX -= cycleWidth;
            }
        }

        int index = 0;
        // Keeps tiling until one extra cycle past the right edge.
        while (worldX < endX + cycleWidth) {
            final TextureRegion region = regions.get(index);
            final float segmentWidth = widths.get(index);
            batch.draw(region, worldX, drawY, segmentWidth, segmentHeight);
            worldX += segmentWidth + segmentSpace;
            index++;
            // wrap back to the first segment after the last one
            if (index >= regions.size) {
                index = 0;
            }
        }
    }
}
