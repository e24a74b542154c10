/*
 * Draws a value as a clockwise-filled arc of a textured ring. The constructor builds the triangle
 * index list for a full ring of quads once. Each draw call then writes vertices only for the
 * covered arc and hands the filled prefix of both arrays to a PolygonBatch. Vertex positions come
 * from getTransformedPoint, which reuses the shared tmp vector and the position stored by draw, so
 * setSideData is meaningful only after draw has set x and y. An optional circle tinted with a
 * second color can be drawn behind the ring.
 */
package com.dralevia.engine.render.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.Resources;

/**
 * Renders any progress / countdown as a section of a ring (torus) built from textured quads.
 */
public class TorusProgressRenderer {

    private float x, y;
    private Vector2 tmp = new Vector2();
    private float scaleX = 1, scaleY = 1;
    private float rotation = 0;
    private float originX = .5f;
    private float originY = .5f;
    private boolean showBg = false;
    private final int sides;
    private final float innerRadius;
    private final float outerRadius;
    private TextureRegion region;
    /**
     * Holds one edge per side boundary, each edge being an inner and an outer vertex of five
     * floats (x, y, packed color, u, v), hence (sides + 1) * 10 floats.
     */
    private float[] vertices;
    /**
     * Two triangles per side join edge k to edge k + 1, and draw uses only as many of them as the
     * arc needs.
     */
    private short[] indices;

    float width;
    float height;

    public TorusProgressRenderer(float innerRadius, float outerRadius, int sides, TextureRegion region) {
        this.sides = sides;
        this.innerRadius = innerRadius;
        this.outerRadius = outerRadius;
        this.region = region;
        // vertices
        vertices = new float[(sides + 1) * 10];

        // indices
        indices = new short[sides * 6];

        int sideIndex = 0;
        short side = 0;

        float angleStep = 360f / sides;

        for (float angle = 0; angle < 360f; ) {
            // Quad k is split into triangles (2k, 2k+1, 2k+2) and (2k+1, 2k+2, 2k+3), where even
            // indices are inner vertices and odd ones are outer.
            indices[sideIndex++] = (short) (side * 2);
            indices[sideIndex++] = (short) (side * 2 + 1);
            indices[sideIndex++] = (short) (side * 2 + 2);

            indices[sideIndex++] = (short) (side * 2 + 1);
            indices[sideIndex++] = (short) (side * 2 + 2);
            indices[sideIndex++] = (short) (side * 2 + 3);
            side++;

            angle += angleStep;
        }

        // The ring's bounding square is the base for the origin pivot and for the background size.
        height = width = outerRadius * 2;
    }

    public void setShowBg(boolean showBg) {
        this.showBg = showBg;
    }

    public TorusProgressRenderer(float innerRadius, float outerRadius, TextureRegion region) {
        this(innerRadius, outerRadius, 20, region);
    }

    private Vector2 getTransformedPoint(float x, float y) {
        tmp.set(this.x, this.y);
        // Scale and rotation apply to the stored draw position around the origin point, and the
        // ring offset is added afterwards without scaling; with the default settings the result is
        // just position plus offset.
        tmp.sub(originX * width, originY * height).scl(scaleX, scaleY).rotateDeg(rotation).add(originX * width, originY * height);
        tmp.add(x, y);
        return tmp;
    }

    private int setSideData(float colorBits, float alpha, int location) {
        // Texture u moves across the region in proportion to the angle, so 90 degrees lands a
        // quarter of the way from U to U2.
        float u1 = this.region.getU() + (this.region.getU2() - this.region.getU()) * ((alpha) / 360f);

        alpha = 360f - alpha;

        // Mirroring and adding 90 puts angle 0 at the top and makes the arc grow clockwise; for
        // example, 90 becomes 360, which points right.
        alpha = alpha + 90f;

        Vector2 transformedPoint = getTransformedPoint(MathUtils.cosDeg(alpha) * this.innerRadius, MathUtils.sinDeg(alpha) * this.innerRadius);

        vertices[location] = transformedPoint.x;
        vertices[location + 1] = transformedPoint.y;
        vertices[location + 2] = colorBits;
        vertices[location + 3] = u1;
        vertices[location + 4] = region.getV();

        transformedPoint = getTransformedPoint(MathUtils.cosDeg(alpha) * this.outerRadius, MathUtils.sinDeg(alpha) * this.outerRadius);

        vertices[location + 5] = transformedPoint.x;
        vertices[location + 6] = transformedPoint.y;
        vertices[location + 7] = colorBits;
        vertices[location + 8] = u1;
        vertices[location + 9] = region.getV2();

        location += 10;
        return location;
    }

    public void draw(PolygonBatch batch, Color color, Color bottomColor, float x, float y, float value, float max) {
        this.x = x;
        this.y = y;
        float colorBits = color.toFloatBits();
        float progress = value / max;

        // A result of 0/0 is NaN and counts as empty, while a zero max with a positive value gives
        // infinity, which is clamped to full.
        progress = Float.isNaN(progress) ? 0f : MathUtils.clamp(progress, 0f, 1f);

        float degress = progress * 360f;
        int location = 0;
        // Writes an edge at each whole step below the target angle, and the call after the loop
        // closes the arc at the exact angle, so a partial last side is narrower.
        for (float alpha = 0; alpha < degress; ) {
            location = setSideData(colorBits, alpha, location);
            alpha += (360f / sides);
        }

        location = setSideData(colorBits, degress, location);

        // With 20 sides (18 degrees each) and 100 degrees, edges at 0 to 90 plus 100 make 7 and
        // ceil(5.56) gives 6 sides, so 70 floats and 36 indices are drawn; at zero progress
        // nothing is drawn.
        int sidesVisible = MathUtils.ceil(degress / (360f / sides));

        int verticies = (sidesVisible + 1) * 10;
        int indicies = sidesVisible * 6;

        if (progress > 0f && showBg) {
            float bgWidth = width * 1.3f;
            float bgHeight = height * 1.3f;

            batch.setColor(bottomColor);
            batch.draw(API.get(Resources.class).getRegion("ui-white-circle"), x - bgWidth / 2f, y - bgHeight / 2f, bgWidth, bgHeight);
        }
        // The arc color is carried in the vertex color bits, so the batch color is reset to white
        // to leave it unaltered.
        batch.setColor(Color.WHITE);
        batch.draw(region.getTexture(), vertices, 0, verticies, indices, 0, indicies);
    }

}
