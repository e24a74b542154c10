package com.dralevia.zombieoutpost.ui.widgets.progress.bar;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Utility that turns a list of colour stops into a libGDX
 * {@link TextureAtlas.AtlasRegion}.
 *
 * <p>The resulting texture is a <b>horizontal gradient clipped to a
 * rounded-rectangle (squircle) mask</b>. The region reports a "split"
 * value so it can be used as a nine-patch.</p>
 *
 * <p><b>Note</b>: generated textures are <em>not</em> owned by an atlas.
 * The caller is responsible for disposing the underlying
 * {@link Texture} via {@code region.getTexture().dispose()} once they are
 * done with it.</p>
 */
public final class GradientTextureGenerator {

    /**
     * Static utility; it is not meant to be instantiated.
     */
    private GradientTextureGenerator() {
    }

    /**
     * Generate a horizontal gradient masked by a squircle (rounded
     * rectangle) shape.
     *
     * @param width        texture width in pixels
     * @param height       texture height in pixels
     * @param cornerRadius corner radius in pixels (0 = sharp corners, half
     *                     of the smaller side = fully rounded / pill shape)
     * @param stops        list of gradient stops; will be sorted if needed
     * @return a new {@link com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion}
     *         wrapping the generated texture.  Disposing is the caller's
     *         responsibility.
     * @throws IllegalArgumentException if {@code width <= 0},
     *                                  {@code height <= 0}, or fewer than
     *                                  two stops result after normalisation.
     */
    public static TextureAtlas.AtlasRegion generateHorizontalGradient(int width,
                                                                      int height,
                                                                      int cornerRadius,
                                                                      List<GradientStop> stops) {
        // Throws here before any Pixmap is allocated.
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Width and height must be positive");
        }

        ArrayList<GradientStop> effectiveStops = normalizeStops(stops);
        // A single stop is padded to two, so only input with no usable stops reaches this throw.
        if (effectiveStops.size() < 2) {
            throw new IllegalArgumentException("At least two gradient stops are required");
        }

        Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
        // With blending off, setColor's alpha is written directly instead of being mixed with the
        // pixmap's initial contents.
        pixmap.setBlending(Pixmap.Blending.None);

        Color tmpColor = new Color();
        for (int x = 0; x < width; x++) {
            // For width 5 this gives t = 0, 0.25, 0.5, 0.75, 1; width 1 avoids dividing by zero.
            float t = (width == 1) ? 0f : (float) x / (width - 1);
            // The gradient is horizontal, so the color is sampled once per column.
            sampleColor(effectiveStops, t, tmpColor);

            for (int y = 0; y < height; y++) {
                float alpha = computeSquircleAlpha(x, y, width, height, cornerRadius);
                pixmap.setColor(tmpColor.r, tmpColor.g, tmpColor.b, tmpColor.a * alpha);
                pixmap.drawPixel(x, y);
            }
        }

        Texture texture = new Texture(pixmap);
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        texture.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);
        // The pixmap is no longer needed once it is uploaded; only the Texture belongs to the
        // caller.
        pixmap.dispose();

        // The same clamp is used as in the mask; for width 100, height 20 and radius 30 this gives
        // 10.
        int normalizedRadius = Math.max(0, Math.min(cornerRadius, Math.min(width, height) / 2));
        // At least 1, so the nine-patch always has non-zero caps, even with sharp corners.
        int capSplit = Math.max(1, normalizedRadius);

        return new GeneratedAtlasRegion(texture, width, height, capSplit);
    }

    // ------------------------------------------------------------------
    //  Helpers
    // ------------------------------------------------------------------

    /** Resolves stops into a sorted, clamped stop list. */
    private static ArrayList<GradientStop> normalizeStops(List<GradientStop> stops) {
        ArrayList<GradientStop> out = new ArrayList<>();
        if (stops != null) {
            for (GradientStop stop : stops) {
                // Null stops and stops with a null color are skipped; colors are copied so later
                // changes by the caller do not affect the result.
                if (stop == null || stop.color == null) continue;
                float p = MathUtils.clamp(stop.position, 0f, 1f);
                out.add(new GradientStop(p, new Color(stop.color)));
            }
        }
        if (out.isEmpty()) {
            return out;
        }

        // List.sort is stable, so stops at equal positions keep their input order and form a hard
        // edge.
        out.sort(Comparator.comparingDouble(gradientStop -> gradientStop.position));

        // Ensure the gradient always covers [0,1] so there are no
        // gaps at the edges.
        GradientStop first = out.get(0);
        GradientStop last = out.get(out.size() - 1);
        if (first.position > 0f) {
            out.add(0, new GradientStop(0f, new Color(first.color)));
        }
        if (last.position < 1f) {
            out.add(new GradientStop(1f, new Color(last.color)));
        }
        return out;
    }

    /**
     * Linear interpolation between two stops around {@code t} (clamped to
     * [0,1]).  {@code out} is written with the result.
     */
    private static void sampleColor(List<GradientStop> stops, float t, Color out) {
        if (stops.isEmpty()) {
            out.set(Color.CLEAR);
            return;
        }

        t = MathUtils.clamp(t, 0f, 1f);

        GradientStop left = stops.get(0);
        GradientStop right = stops.get(stops.size() - 1);

        // Picks the first stop at or past t and the stop before it; t = 0 resolves to the first
        // pair.
        for (int i = 1; i < stops.size(); i++) {
            GradientStop s = stops.get(i);
            if (t <= s.position) {
                left = stops.get(i - 1);
                right = s;
                break;
            }
        }

        // The span has a floor so coincident stops do not divide by zero.
        float span = Math.max(1e-4f, right.position - left.position);
        float localT = MathUtils.clamp((t - left.position) / span, 0f, 1f);
        out.set(left.color).lerp(right.color, localT);
    }

    /**
     * Returns an alpha multiplier in [0, 1] that keeps full alpha outside
     * the corner squares and fades towards 0 inside each {@code radius}
     * sized corner.
     *
     * <p>For each pixel, 'dx' and 'dy' are the distances to the nearest
     * vertical and horizontal edge.  If either is at least 'radius' the
     * alpha is 1.  Inside a corner the superellipse term
     * {@code (1-dx/r)^4 + (1-dy/r)^4} is clamped to [0,1] and subtracted
     * from 1.</p>
     */
    private static float computeSquircleAlpha(int x, int y, int width, int height, int radiusInt) {
        radiusInt = Math.max(0, Math.min(radiusInt, Math.min(width, height) / 2));
        if (radiusInt == 0) {
            return 1f;
        }

        // Distance to the nearest vertical edge; for width 10 and x = 9, dx is 0.
        float dx = Math.min(x, width - 1 - x);
        float dy = Math.min(y, height - 1 - y);

        float r = (float) radiusInt;
        if (dx >= r || dy >= r) {
            // Outside the corner squares.
            return 1f;
        }

        // Corner region: use a superellipse mask.
        float nx = 1f - dx / r;
        float ny = 1f - dy / r;
        // At the corner pixel nx = ny = 1, so the sum is 2 and is clamped to give alpha 0; at dx =
        // dy = r/2 the sum is 0.125, giving alpha 0.875.
        float inside = (float) (Math.pow(nx, 4) + Math.pow(ny, 4));
        return 1f - MathUtils.clamp(inside, 0f, 1f);
    }

    /**
     * AtlasRegion variant with an explicit "split" value so
     * generated gradients can be used directly as nine-patch drawables.
     */
    private static class GeneratedAtlasRegion extends TextureAtlas.AtlasRegion {

        private final int[] generatedSplits;

        GeneratedAtlasRegion(Texture texture, int width, int height, int cornerSplit) {
            super(texture, 0, 0, width, height);
            // The libGDX split order is left, right, top, bottom; all four use the same cap.
            this.generatedSplits = new int[] {cornerSplit, cornerSplit, cornerSplit, cornerSplit};
            this.name = "generated-gradient-" + cornerSplit;
        }

        @Override
        public int[] findValue(String name) {
            // Only "split" is answered here; other keys, such as "pad", fall through to the
            // superclass.
            if ("split".equals(name)) {
                return generatedSplits;
            }
            return super.findValue(name);
        }
    }

    /**
     * Single colour stop: a position along the gradient axis plus the
     * colour at that position.
     */
    public static class GradientStop {
        public final float position;
        public final Color color;

        /**
         * This nested type is separate from the package-level GradientStop;
         * generateHorizontalGradient takes this one.
         */
        public GradientStop(float position, Color color) {
            this.position = position;
            this.color = color;
        }
    }
}
