/*
 * Draws a 3×3 grid of quads from one atlas region. draw places the grid edges in local units (xs,
 * ys) with matching texture coordinates (us, vs), clips each cell to the rectangle left after the
 * offsets, and maps the clipped edges back to texture coordinates by linear interpolation, so
 * every visible piece keeps its place in the texture. Width, height and offsets are plain fields
 * read on each draw, and the four coordinate arrays are filled again on every call. The batch
 * colour is tinted for the draw and restored afterwards.
 */
package com.dralevia.zombieoutpost.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

/**
 * A nine-patch of the region's splits, laid out at its full width and height, of which only the
 * part inside the four offsets is drawn. Trimming a progress fill this way keeps its rounded ends
 * whole instead of squeezing them.
 */
public class MaskedNinePatch {

    private TextureAtlas.AtlasRegion region;
    /**
     * set copies the channel values, so later changes to the caller's Color do not affect this
     * patch.
     */
    private final Color fillColor = new Color(Color.WHITE);
    /**
     * In region pixels. All four are zero when the region has no splits.
     */
    private int splitLeft, splitRight, splitTop, splitBottom;

    private float width, height;
    /**
     * Amounts trimmed from each edge of the laid-out patch. draw clamps negative offsets so the
     * visible area never grows past the patch.
     */
    private float leftOffset, rightOffset, topOffset, bottomOffset;

    /**
     * Grid edges 0 to 3 in local units and in texture coordinates, one array per axis.
     */
    private final float[] xs = new float[4];
    private final float[] ys = new float[4];
    private final float[] us = new float[4];
    private final float[] vs = new float[4];

    public MaskedNinePatch(TextureAtlas.AtlasRegion region, Color fillColor) {
        setRegion(region);
        setFillColor(fillColor);
    }

    /**
     * The splits come from the atlas ("split": left, right, top, bottom); a region without them is
     * stretched whole.
     */
    public void setRegion(TextureAtlas.AtlasRegion region) {
        this.region = region;
        int[] splits = region == null ? null : region.findValue("split");
        // Fewer than four values is treated the same as having no splits.
        if (splits != null && splits.length >= 4) {
            splitLeft = splits[0];
            splitRight = splits[1];
            splitTop = splits[2];
            splitBottom = splits[3];
        } else {
            splitLeft = splitRight = splitTop = splitBottom = 0;
        }
    }

    public void setFillColor(Color fillColor) {
        this.fillColor.set(fillColor == null ? Color.WHITE : fillColor);
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setLeftOffset(float leftOffset) {
        this.leftOffset = leftOffset;
    }

    public void setRightOffset(float rightOffset) {
        this.rightOffset = rightOffset;
    }

    public void setTopOffset(float topOffset) {
        this.topOffset = topOffset;
    }

    public void setBottomOffset(float bottomOffset) {
        this.bottomOffset = bottomOffset;
    }

    public void draw(Batch batch, float x, float y, float parentAlpha) {
        if (region == null) return;
        // Example: width 100 with left 20 and right 30 leaves 20 to 70 visible. A right offset of
        // -10 still clips at 100.
        float clipX1 = Math.max(0, leftOffset);
        float clipX2 = Math.min(width, width - rightOffset);
        float clipY1 = Math.max(0, bottomOffset);
        float clipY2 = Math.min(height, height - topOffset);
        // Nothing is drawn when the offsets leave no area, for example left 60 and right 50 on a
        // width of 100.
        if (clipX2 <= clipX1 || clipY2 <= clipY1) return;

        // Corners keep their size unless the patch is smaller than both of them together.
        float scaleX = splitLeft + splitRight > width ? width / (splitLeft + splitRight) : 1f;
        float scaleY = splitTop + splitBottom > height ? height / (splitTop + splitBottom) : 1f;
        float regionWidth = region.getRegionWidth();
        float regionHeight = region.getRegionHeight();
        float u = region.getU(), u2 = region.getU2(), v = region.getV(), v2 = region.getV2();

        xs[0] = 0;
        xs[1] = splitLeft * scaleX;
        xs[2] = width - splitRight * scaleX;
        xs[3] = width;
        us[0] = u;
        // Turns the corner's pixel width into a fraction of the region's u span.
        us[1] = u + (u2 - u) * splitLeft / regionWidth;
        us[2] = u2 - (u2 - u) * splitRight / regionWidth;
        us[3] = u2;
        // Rows from the bottom up; the region's v runs from its top edge down.
        ys[0] = 0;
        ys[1] = splitBottom * scaleY;
        ys[2] = height - splitTop * scaleY;
        ys[3] = height;
        // The bottom grid edge takes v2 because v marks the region's top.
        vs[0] = v2;
        vs[1] = v2 - (v2 - v) * splitBottom / regionHeight;
        vs[2] = v + (v2 - v) * splitTop / regionHeight;
        vs[3] = v;

        float oldColor = batch.getPackedColor();
        // Alpha is multiplied by parentAlpha so the patch fades together with its actor.
        batch.setColor(fillColor.r, fillColor.g, fillColor.b, fillColor.a * parentAlpha);
        Texture texture = region.getTexture();
        for (int col = 0; col < 3; col++) {
            float cx1 = Math.max(xs[col], clipX1);
            float cx2 = Math.min(xs[col + 1], clipX2);
            // Columns that lie wholly outside the clip are skipped, and the same holds for rows
            // below.
            if (cx2 <= cx1) continue;
            // Example: column 0 spans x 0 to 20 with u 0.1 to 0.2; clipping it at x 10 starts the
            // quad at u 0.15, so the kept half of the corner shows its own half of the texture
            // instead of the whole corner squeezed.
            float pu1 = lerp(us[col], us[col + 1], xs[col], xs[col + 1], cx1);
            float pu2 = lerp(us[col], us[col + 1], xs[col], xs[col + 1], cx2);
            for (int row = 0; row < 3; row++) {
                float cy1 = Math.max(ys[row], clipY1);
                float cy2 = Math.min(ys[row + 1], clipY2);
                if (cy2 <= cy1) continue;
                float pv1 = lerp(vs[row], vs[row + 1], ys[row], ys[row + 1], cy1);
                float pv2 = lerp(vs[row], vs[row + 1], ys[row], ys[row + 1], cy2);
                batch.draw(texture, x + cx1, y + cy1, cx2 - cx1, cy2 - cy1, pu1, pv1, pu2, pv2);
            }
        }
        // Restores the batch colour so later draws are not tinted.
        batch.setPackedColor(oldColor);
    }

    private static float lerp(float from, float to, float start, float end, float at) {
        // A span of zero width, such as a corner scaled to 0, returns the start coordinate instead
        // of dividing by zero.
        if (end <= start) return from;
        return from + (to - from) * (at - start) / (end - start);
    }
}
