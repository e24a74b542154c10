/*
 * Draws a black rectangle over the actor's bounds, with a gradient band below and above it, as
 * tinted quads of one texture region sent in a single batch call. Each band is cut into
 * transitionSegments quads. Each quad's bottom and top alphas come from the interpolation curve,
 * so a curved fade is approximated piecewise. setTransitionSegments, which the constructor calls,
 * sizes the vertex array, and draw refills it every frame. With fill parent on, act resizes the
 * actor to cover its parent.
 */
package com.dralevia.zombieoutpost.ui.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.Resources;

public class SmoothDarkActor extends Actor {
    /**
     * Default height of each gradient band: 24 * 4 = 96 units.
     */
    private static final float DEFAULT_TRANSITION_SIZE = 24f * 4f;
    private static final int MIN_TRANSITION_SEGMENTS = 1;
    private static final int FLOATS_PER_VERTEX = 5;
    private static final int VERTICES_PER_QUAD = 4;
    /**
     * Five floats per vertex (x, y, packed color, u, v) times four vertices gives 20 floats per
     * quad, matching the layout writeQuad writes.
     */
    private static final int FLOATS_PER_QUAD = FLOATS_PER_VERTEX * VERTICES_PER_QUAD;

    private final TextureRegion whitePixelRegion;
    /**
     * UV corners are read once from the region; the drawn color comes from the packed per-vertex
     * color.
     */
    private final float u;
    private final float v;
    private final float u2;
    private final float v2;

    /**
     * Holds getQuadCount() quads, which is enough for both bands and the middle block; it is
     * reallocated only in setTransitionSegments.
     */
    private float[] vertices;
    private float transitionTopSize = DEFAULT_TRANSITION_SIZE;
    private float transitionBottomSize = DEFAULT_TRANSITION_SIZE;
    private Interpolation transitionInterpolation = Interpolation.linear;
    private int transitionSegments = MIN_TRANSITION_SEGMENTS;
    private boolean fillParent;

    public SmoothDarkActor(TextureRegion whitePixelRegion) {
        this.whitePixelRegion = whitePixelRegion;
        this.u = whitePixelRegion.getU();
        this.v = whitePixelRegion.getV();
        this.u2 = whitePixelRegion.getU2();
        this.v2 = whitePixelRegion.getV2();

        setColor(0f, 0f, 0f, 1f);
        // Allocates the vertex array; without it draw would write into a null array.
        setTransitionSegments(MIN_TRANSITION_SEGMENTS);
    }

    public SmoothDarkActor() {
        this(API.get(Resources.class).getRegion("ui-white-pixel"));
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (!fillParent) {
            return;
        }

        Group parent = getParent();
        if (parent == null) {
            return;
        }

        // Placed at 0,0 in parent coordinates so it covers the parent exactly, and redone every
        // act so it follows parent size changes.
        setBounds(0f, 0f, parent.getWidth(), parent.getHeight());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        float width = getWidth();
        float height = getHeight();
        if (width <= 0f || height <= 0f) {
            return;
        }

        // Every vertex alpha below is scaled by the actor's own alpha combined with the inherited
        // parentAlpha; RGB is always written as black.
        float alpha = MathUtils.clamp(getColor().a * parentAlpha, 0f, 1f);
        if (alpha <= 0f) {
            return;
        }

        float x = getX();
        float y = getY();

        int vertexCount = 0;

        // Fade from transparent into black below the dark rectangle.
        float bottomTransitionSize = Math.max(0f, transitionBottomSize);
        if (bottomTransitionSize > 0f) {
            // The bottom band spans from y - size up to y, entirely outside the actor's bounds.
            float transitionBottom = y - bottomTransitionSize;
            for (int i = 0; i < transitionSegments; i++) {
                // With 4 segments and linear easing, i = 1 gives t0 = 0.25 and t1 = 0.5, so the
                // quad fades from 0.25 * alpha at its bottom to 0.5 * alpha at its top.
                float t0 = i / (float) transitionSegments;
                float t1 = (i + 1f) / transitionSegments;
                float a0 = easedTransitionAlpha(t0) * alpha;
                float a1 = easedTransitionAlpha(t1) * alpha;

                vertexCount = writeQuad(
                        vertexCount,
                        x,
                        transitionBottom + bottomTransitionSize * t0,
                        width,
                        bottomTransitionSize * (t1 - t0),
                        toColorBits(0f, 0f, 0f, a0),
                        toColorBits(0f, 0f, 0f, a1)
                );
            }
        }

        // Solid black at the actor's alpha in the middle block.
        vertexCount = writeQuad(vertexCount, x, y, width, height, toColorBits(0f, 0f, 0f, alpha), toColorBits(0f, 0f, 0f, alpha));

        // Fade from black to transparent above the dark rectangle.
        float topTransitionSize = Math.max(0f, transitionTopSize);
        if (topTransitionSize > 0f) {
            float transitionBottom = y + height;
            for (int i = 0; i < transitionSegments; i++) {
                float t0 = i / (float) transitionSegments;
                float t1 = (i + 1f) / transitionSegments;
                // The curve is inverted here: alpha is full at the rectangle's top edge and
                // reaches zero at y + height + size.
                float a0 = (1f - easedTransitionAlpha(t0)) * alpha;
                float a1 = (1f - easedTransitionAlpha(t1)) * alpha;

                vertexCount = writeQuad(
                        vertexCount,
                        x,
                        transitionBottom + topTransitionSize * t0,
                        width,
                        topTransitionSize * (t1 - t0),
                        toColorBits(0f, 0f, 0f, a0),
                        toColorBits(0f, 0f, 0f, a1)
                );
            }
        }

        if (vertexCount > 0) {
            // vertexCount is a float count, because writeQuad returns the float offset, and that
            // is the count batch.draw expects.
            batch.draw(whitePixelRegion.getTexture(), vertices, 0, vertexCount);
        }
    }

    public void setTransitionSize(float size) {
        // A negative size becomes 0, which makes draw skip that band.
        transitionTopSize = transitionBottomSize = Math.max(0f, size);
    }

    public void setTransitionTopSize(float size) {
        transitionTopSize = Math.max(0f, size);
    }

    public void setTransitionBottomSize(float size) {
        transitionBottomSize = Math.max(0f, size);
    }

    public void setTransitionInterpolation(Interpolation interpolation) {
        if (interpolation == null) {
            transitionInterpolation = Interpolation.linear;
            return;
        }
        transitionInterpolation = interpolation;
    }

    public void setTransitionSegments(int segments) {
        // Counts below 1 are raised to 1, and the array is reallocated so it holds every quad draw
        // writes.
        transitionSegments = Math.max(MIN_TRANSITION_SEGMENTS, segments);
        vertices = new float[getQuadCount() * FLOATS_PER_QUAD];
    }

    public void setFillParent(boolean fillParent) {
        this.fillParent = fillParent;
    }

    public boolean isFillParent() {
        return fillParent;
    }

    private float easedTransitionAlpha(float progress) {
        float clampedProgress = MathUtils.clamp(progress, 0f, 1f);
        // Both the progress and the curve's output are clamped to 0..1, so a curve that overshoots
        // cannot push alpha out of range.
        return MathUtils.clamp(transitionInterpolation.apply(clampedProgress), 0f, 1f);
    }

    /**
     * Writes the vertices bottom-left, top-left, top-right, bottom-right. The bottom edge gets
     * bottomColor and v2, and the top edge gets topColor and v, so the colors blend into a
     * vertical gradient. Returns the offset advanced by 20.
     */
    private int writeQuad(int offset, float quadX, float quadY, float quadWidth, float quadHeight, float bottomColor, float topColor) {
        float x2 = quadX + quadWidth;
        float y2 = quadY + quadHeight;

        vertices[offset++] = quadX;
        vertices[offset++] = quadY;
        vertices[offset++] = bottomColor;
        vertices[offset++] = u;
        vertices[offset++] = v2;

        vertices[offset++] = quadX;
        vertices[offset++] = y2;
        vertices[offset++] = topColor;
        vertices[offset++] = u;
        vertices[offset++] = v;

        vertices[offset++] = x2;
        vertices[offset++] = y2;
        vertices[offset++] = topColor;
        vertices[offset++] = u2;
        vertices[offset++] = v;

        vertices[offset++] = x2;
        vertices[offset++] = quadY;
        vertices[offset++] = bottomColor;
        vertices[offset++] = u2;
        vertices[offset++] = v2;

        return offset;
    }

    private int getQuadCount() {
        // One middle quad plus transitionSegments quads per band; for example, 4 segments gives 9
        // quads, or 180 floats.
        return transitionSegments * 2 + 1;
    }

    private static float toColorBits(float r, float g, float b, float a) {
        return Color.toFloatBits(r, g, b, MathUtils.clamp(a, 0f, 1f));
    }
}
