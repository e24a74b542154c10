/*
 * Draws a three-axis stat graph as a scene2d Table. Each of three progress values moves one corner
 * of a rounded triangle from the centroid toward a vertex of the widget's box. When the dirty flag
 * is set, three cubic Bezier arcs are sampled into a triangle fan and drawn with ShapeRenderer
 * into an offscreen FrameBuffer; each frame then draws that cached texture, optionally through a
 * gradient shader with a shadow pass. Separator rings and spokes are drawn straight to the screen.
 * act advances a fill reveal, per-vertex bumps and a whole-shape scale, and each of these only
 * changes values and sets the dirty flag.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.FloatArray;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.render.ShaderFlags;
import com.dralevia.engine.render.SpriteShaderCompiler;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

/**
 * A three-axis "stat graph" that renders a smooth triangle shape using bezier curves.
 * Call {@link #setNormalizedProgress(float, float, float)} with values between 0 and 1 to set the shape.
 */
public class MochiGraph extends Table implements Disposable {

    /**
     * Together with the engine debug mode, this gates the keyboard tuning in handleDebugInput.
     */
    private static final boolean DEBUG = false;

    /**
     * Each Bezier arc is evaluated at ARC_SEGMENTS + 1 parameter values, from t = 0 to t = 1, for
     * the fill, the separator strokes and the bounds.
     */
    private static final int ARC_SEGMENTS = 32;
    /**
     * Matches one fill outline: three arcs of 33 samples each, two floats per sample, so 3 * 33 *
     * 2 = 198 floats; reserving it in the constructor keeps the FloatArray from growing on the
     * first render.
     */
    private static final int FILL_VERTEX_CAPACITY = 198;
    /**
     * Extra units added on every side of the computed bounds so the fill's outermost pixels are
     * not cut at the framebuffer border.
     */
    private static final float BOUNDS_MARGIN = 2f;
    /**
     * Widgets narrower or shorter than this are not rendered; see hasRenderableArea.
     */
    private static final float MIN_RENDER_SIZE = 1f;
    private static final String SHADER_BASE_GL3 = "shaders/gl3/core/mochiStatGraph";
    private static final String SHADER_BASE_GL2 = "shaders/gl2/core/mochiStatGraph";
    private static final float BOINK_DEFAULT_DURATION = 0.2f;
    private static final float BOINK_DEFAULT_MAGNITUDE = 1f;
    /**
     * Peak scale added by a boink is this times the magnitude, so the default magnitude of 1 peaks
     * at scale 1.2.
     */
    private static final float BOINK_SCALE_MULTIPLIER = 0.2f;
    private static final float POINT_ANIMATION_DURATION = 0.3f;
    /**
     * Tolerance used both to decide whether progress values changed and whether an animated value
     * moved enough to need a redraw.
     */
    private static final float POINT_ANIMATION_EPSILON = 0.0001f;
    /**
     * Amount a manual vertex bump adds to a value before easing back; the peak is capped at 1.
     */
    private static final float POINT_MANUAL_BOINK = 0.04f;
    /**
     * Used to turn Hermite tangents into cubic Bezier control points placed one third of the
     * tangent away from each endpoint.
     */
    private static final float ONE_THIRD = 1f / 3f;

    /**
     * Shared identity transform so offscreen ShapeRenderer drawing is expressed purely in frame
     * coordinates.
     */
    private static final Matrix4 IDENTITY = new Matrix4().idt();

    /**
     * One ShapeRenderer serves both the offscreen fill and the on-screen overlays; its projection
     * and transform are set again before each begin.
     */
    private final ShapeRenderer sr = new ShapeRenderer();
    private final Config config;

    /**
     * Shared geometry recomputed by positionTriangle. It is written in local space by
     * renderToFrameBuffer and in stage space by updateOverlayPoints, so readers must run right
     * after the call for the space they need.
     */
    private final Vector2 centroid = new Vector2();
    private final Vector2 aMaxPoint = new Vector2();
    private final Vector2 bMaxPoint = new Vector2();
    private final Vector2 cMaxPoint = new Vector2();
    private final Vector2 aProgressPoint = new Vector2();
    private final Vector2 bProgressPoint = new Vector2();
    private final Vector2 cProgressPoint = new Vector2();

    /**
     * Values the geometry is built from. Animations and setNormalizedProgress write these, while
     * targetValueA/B/C hold the resting values they return to.
     */
    private float currentA = 0f;
    private float currentB = 0f;
    private float currentC = 0f;

    /**
     * Targets used only by handleDebugInput, which eases the current values toward them.
     */
    private float aTarget = 0f;
    private float bTarget = 0f;
    private float cTarget = 0f;

    private final FloatArray fillVertices = new FloatArray();

    /**
     * Set by invalidateGraph and by every animation step that moves something. It is cleared only
     * after a complete offscreen render, so a too-small widget retries on each frame.
     */
    private boolean dirty = true;

    private FrameBuffer frameBuffer;
    private TextureRegion frameRegion;
    private final Matrix4 projection = new Matrix4();
    private final Bounds bounds = new Bounds();
    /**
     * Frame rectangle, in local coordinates, that the framebuffer texture covers; draw places the
     * texture at the actor position plus this origin, at this size.
     */
    private float renderOriginX;
    private float renderOriginY;
    private float renderWidth = 1f;
    private float renderHeight = 1f;
    /**
     * Centroid of the three progress points in local frame coordinates. It is kept apart from
     * centroid because the overlay pass rewrites that field in stage coordinates before the
     * gradient uniforms read this one.
     */
    private final Vector2 fillCentroid = new Vector2();
    private ShaderProgram gradientShader;
    /**
     * Set after both shader compile attempts fail, so compilation is not retried on every frame.
     */
    private boolean gradientShaderBroken = false;
    /**
     * Multiplier applied around the centroid to the local triangle during boinks; at 1 the scaling
     * step is skipped.
     */
    private float shapeScale = 1f;
    private float boinkElapsed = 0f;
    private float boinkDuration = 0f;
    private float boinkMagnitude = 0f;
    private boolean boinkActive = false;
    private boolean fillAnimationActive = false;
    private float fillAnimationElapsed = 0f;
    private float fillAnimationDuration = 0f;
    private float fillTargetA = 0f;
    private float fillTargetB = 0f;
    private float fillTargetC = 0f;
    /**
     * Resting values last requested; updateStatAnimations snaps the current values back to these
     * whenever no bump is running.
     */
    private float targetValueA = 0f;
    private float targetValueB = 0f;
    private float targetValueC = 0f;
    private final PointBumpAnimation pointAnimationA = new PointBumpAnimation();
    private final PointBumpAnimation pointAnimationB = new PointBumpAnimation();
    private final PointBumpAnimation pointAnimationC = new PointBumpAnimation();
    /**
     * False until the first setNormalizedProgress call, which is always applied and never boinks.
     */
    private boolean hasProgressBeenSet = false;

    /**
     * Hermite tangents at the three corners, shared by the fill, bounds and separator code;
     * computeTangentsFrom overwrites them for separator rings.
     */
    private final Vector2 tanA = new Vector2();
    private final Vector2 tanB = new Vector2();
    private final Vector2 tanC = new Vector2();
    /**
     * Bezier control points for the fill arcs A to B, B to C and C to A.
     */
    private final Vector2 cAB1 = new Vector2();
    private final Vector2 cAB2 = new Vector2();
    private final Vector2 cBC1 = new Vector2();
    private final Vector2 cBC2 = new Vector2();
    private final Vector2 cCA1 = new Vector2();
    private final Vector2 cCA2 = new Vector2();
    /**
     * Control points reused for each separator arc.
     */
    private final Vector2 borderC1 = new Vector2();
    private final Vector2 borderC2 = new Vector2();
    private final Vector2 bezierTmp = new Vector2();
    private final Vector2 bezierPoint = new Vector2();
    private final Color tmpColor1 = new Color();
    private final Color tmpColor2 = new Color();
    private final Color transparent = new Color(0f, 0f, 0f, 0f);

    private final Vector2 tmpA = new Vector2();
    private final Vector2 tmpB = new Vector2();
    private final Vector2 tmpC = new Vector2();

    private int inverse = 1;

    /**
     * A null config is replaced by one built with all Lombok defaults.
     */
    public MochiGraph(Config config) {
        this.config = config == null ? Config.builder().build() : config;
        fillVertices.ensureCapacity(FILL_VERTEX_CAPACITY);
    }

    /**
     * The order matters. The offscreen render may end and restart the batch and leaves local-space
     * geometry behind. drawOverlay then recomputes stage-space points and draws separators and
     * spokes beneath the fill. The cached texture is drawn next, and the spokes are drawn again on
     * top. Until a first offscreen render succeeds, frameRegion is null and none of the graph is
     * drawn.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        renderFrameIfDirty(batch);
        if (frameRegion == null) {
            return;
        }

        drawOverlay(batch);

        // The components are copied, not the Color object, because the batch's setColor below
        // changes the object that getColor returns.
        Color batchColor = batch.getColor();
        float originalR = batchColor.r;
        float originalG = batchColor.g;
        float originalB = batchColor.b;
        float originalA = batchColor.a;

        // The texture already holds the fill colors, so only alpha is modulated, combining the
        // parent, batch and actor alpha.
        batch.setColor(1f, 1f, 1f, parentAlpha * originalA * getColor().a);

        ShaderProgram previousShader = batch.getShader();
        // The shader swap and restore below are not applied when the batch is already using the
        // gradient shader.
        boolean useGradient = config.isGradientEnabled() && ensureGradientShader() && previousShader != gradientShader;
        if (useGradient) {
            // Flushing before the shader changes means sprites already queued are drawn with the
            // previous shader.
            batch.flush();
            batch.setShader(gradientShader);
            drawShadow(batch);
            // Sends the queued shadow quad while the shadow uniforms are still set, before they
            // are replaced with the fill colors.
            batch.flush();
            setGradientUniforms(config.getGradientCenterColor(), config.getGradientEdgeColor());
        }

        // renderOrigin is in local coordinates, so adding getX and getY places the texture where
        // the local-space geometry sits on screen.
        batch.draw(frameRegion, getX() + renderOriginX, getY() + renderOriginY, renderWidth, renderHeight);

        if (useGradient) {
            batch.flush();
            batch.setShader(previousShader);
        }

        batch.setColor(originalR, originalG, originalB, originalA);

        drawForegroundCentroidLines(batch);
    }

    /**
     * Draws the same fill texture enlarged by spread on every side through the gradient shader,
     * with the shadow color at the center fading to transparent at the edge. With the default
     * spread of 32, a 200 by 200 frame becomes a 264 by 264 quad. It is called only after the
     * gradient shader has been set on the batch.
     */
    private void drawShadow(Batch batch) {
        if (!config.isShadowEnabled()) {
            return;
        }
        float spread = config.getShadowSpread();
        setGradientUniforms(config.getShadowColor(), transparent);
        batch.draw(
                frameRegion,
                getX() + renderOriginX - spread,
                getY() + renderOriginY - spread,
                renderWidth + spread * 2f,
                renderHeight + spread * 2f
        );
    }

    /**
     * Any size change moves all three triangle vertices, so the cached frame must be rebuilt.
     */
    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        invalidateGraph();
    }

    private void renderFrameIfDirty(Batch batch) {
        if (!dirty) {
            return;
        }
        renderToFrameBuffer(batch);
    }

    private void updateCentroid(Vector2 a, Vector2 b, Vector2 c) {
        centroid.set((a.x + b.x + c.x) / 3f, (a.y + b.y + c.y) / 3f);
    }

    /**
     * Places A at the bottom-left, B at the top middle and C at the bottom-right of the given
     * rectangle, then moves each progress point from the centroid toward its vertex by its current
     * value. For a 300 by 300 box at the origin, the centroid is (150, 100), and currentA = 0.5
     * puts aProgressPoint at (75, 50). Values above 1 extend past the vertex, and negative values
     * extend beyond the centroid.
     */
    private void positionTriangle(float originX, float originY, float width, float height, boolean applyShapeScale) {
        aMaxPoint.set(originX, originY);
        bMaxPoint.set(originX + width * 0.5f, originY + height);
        cMaxPoint.set(originX + width, originY);

        updateCentroid(aMaxPoint, bMaxPoint, cMaxPoint);

        aProgressPoint.set(centroid).lerp(aMaxPoint, currentA);
        bProgressPoint.set(centroid).lerp(bMaxPoint, currentB);
        cProgressPoint.set(centroid).lerp(cMaxPoint, currentC);

        if (applyShapeScale) {
            applyShapeScale();
        }
    }

    /**
     * The tangent at each corner is parallel to the line joining the other two corners, scaled by
     * that corner's tension, as in a closed Catmull-Rom loop. With tension 0.5, the tangent at A
     * is half of B minus C.
     */
    private void computeTangents() {
        tanA.set(bProgressPoint).sub(cProgressPoint).scl(config.getTensionA());
        tanB.set(cProgressPoint).sub(aProgressPoint).scl(config.getTensionB());
        tanC.set(aProgressPoint).sub(bProgressPoint).scl(config.getTensionC());
    }

    /**
     * Same tangent rule as computeTangents, but for arbitrary corner points such as a separator
     * ring.
     */
    private void computeTangentsFrom(Vector2 a, Vector2 b, Vector2 c) {
        tanA.set(b).sub(c).scl(config.getTensionA());
        tanB.set(c).sub(a).scl(config.getTensionB());
        tanC.set(a).sub(b).scl(config.getTensionC());
    }

    /**
     * Scales the outer vertices and the progress points about the centroid, so a boink grows the
     * whole shape and its bounds without changing its proportions.
     */
    private void applyShapeScale() {
        if (MathUtils.isEqual(shapeScale, 1f)) {
            return;
        }
        scaleAround(aMaxPoint, centroid, shapeScale);
        scaleAround(bMaxPoint, centroid, shapeScale);
        scaleAround(cMaxPoint, centroid, shapeScale);

        scaleAround(aProgressPoint, centroid, shapeScale);
        scaleAround(bProgressPoint, centroid, shapeScale);
        scaleAround(cProgressPoint, centroid, shapeScale);
    }

    private void scaleAround(Vector2 point, Vector2 pivot, float scale) {
        point.sub(pivot).scl(scale).add(pivot);
    }

    /**
     * Converts a Hermite segment to Bezier form: c1 = p0 + t0 / 3 and c2 = p3 - t1 / 3. Adjacent
     * arcs share the tangent at their common corner, so the closed outline is smooth at the joins.
     */
    private void cubicControls(Vector2 p0, Vector2 p3, Vector2 t0, Vector2 t1, Vector2 outC1, Vector2 outC2) {
        outC1.set(t0).scl(ONE_THIRD).add(p0);
        outC2.set(p3.x - t1.x * ONE_THIRD, p3.y - t1.y * ONE_THIRD);
    }

    /**
     * Appends ARC_SEGMENTS + 1 samples with both endpoints included, so the point where
     * consecutive arcs join is stored twice.
     */
    private void sampleCubic(Vector2 p0, Vector2 c1, Vector2 c2, Vector2 p3) {
        for (int step = 0; step <= ARC_SEGMENTS; step++) {
            float t = step / (float) ARC_SEGMENTS;
            Bezier.cubic(bezierPoint, t, p0, c1, c2, p3, bezierTmp);
            fillVertices.add(bezierPoint.x, bezierPoint.y);
        }
    }

    /**
     * Builds the outline from three arcs and draws it as a fan of triangles from fillCentroid,
     * each spanning one outline sample and the next, with the last wrapping back to the first. The
     * fan center always gets the center color, and outline samples get their colors from
     * computeVertexColor. The duplicated samples at arc joins produce zero-area triangles.
     */
    private void drawFilledShape(Vector2 a, Vector2 b, Vector2 c, Color center, Color edge,
                                 Vector2 tanA, Vector2 tanB, Vector2 tanC,
                                 float gradientSize, float gradientChoke, boolean gradientEnabled) {
        fillVertices.clear();
        cubicControls(a, b, tanA, tanB, cAB1, cAB2);
        cubicControls(b, c, tanB, tanC, cBC1, cBC2);
        cubicControls(c, a, tanC, tanA, cCA1, cCA2);

        sampleCubic(a, cAB1, cAB2, b);
        sampleCubic(b, cBC1, cBC2, c);
        sampleCubic(c, cCA1, cCA2, a);

        // Reads fillCentroid, so renderToFrameBuffer must set it before this call.
        float cx = fillCentroid.x;
        float cy = fillCentroid.y;
        int vertexCount = fillVertices.size / 2;

        // Distance of the farthest outline sample from the fan center; the gradient radius is a
        // fraction of it.
        float maxRadius = 0f;
        for (int i = 0; i < vertexCount; i++) {
            float px = fillVertices.get(i * 2);
            float py = fillVertices.get(i * 2 + 1);
            float dist = Vector2.dst(px, py, cx, cy);
            if (dist > maxRadius) {
                maxRadius = dist;
            }
        }
        // With gradientSize 0.72 and a farthest sample at 100 units, the fade radius is 72. It is
        // floored at 1, and it is 0 when the per-vertex gradient is off.
        float radius = gradientEnabled ? Math.max(1f, maxRadius * gradientSize) : 0f;

        for (int i = 0; i < vertexCount; i++) {
            int nextIndex = (i + 1) % vertexCount;

            float vx = fillVertices.get(i * 2);
            float vy = fillVertices.get(i * 2 + 1);
            float nx = fillVertices.get(nextIndex * 2);
            float ny = fillVertices.get(nextIndex * 2 + 1);

            computeVertexColor(cx, cy, vx, vy, center, edge, radius, gradientChoke, gradientEnabled, maxRadius, vertexCount, tmpColor1);
            computeVertexColor(cx, cy, nx, ny, center, edge, radius, gradientChoke, gradientEnabled, maxRadius, vertexCount, tmpColor2);

            sr.triangle(cx, cy, vx, vy, nx, ny, center, tmpColor1, tmpColor2);
        }
    }

    /**
     * Draws one ring per level step of 1 / segmentsCount, from the first step outward to the full
     * triangle. With 5 segments, rings sit about 0.2, 0.4, 0.6, 0.8 and 1 of the way out, as long
     * as the summed float does not pass 1.
     */
    private void drawSeparators() {
        int segments = config.getSegmentsCount();
        if (segments <= 0) {
            return;
        }
        float step = 1f / segments;
        for (float t = step; t <= 1f; t += step) {
            drawSeparatorLevel(t);
        }
    }

    /**
     * A separator ring has the same rounded shape as a fill whose three values all equal level. It
     * replaces tanA/B/C with its own tangents.
     */
    private void drawSeparatorLevel(float level) {
        tmpA.set(centroid).lerp(aMaxPoint, level);
        tmpB.set(centroid).lerp(bMaxPoint, level);
        tmpC.set(centroid).lerp(cMaxPoint, level);

        computeTangentsFrom(tmpA, tmpB, tmpC);

        drawBorderArc(tmpA, tmpB, tanA, tanB);
        drawBorderArc(tmpB, tmpC, tanB, tanC);
        drawBorderArc(tmpC, tmpA, tanC, tanA);
    }

    /**
     * Strokes the arc as ARC_SEGMENTS thick straight lines between consecutive samples, starting
     * from p0 itself.
     */
    private void drawBorderArc(Vector2 p0, Vector2 p3, Vector2 t0, Vector2 t1) {
        cubicControls(p0, p3, t0, t1, borderC1, borderC2);
        sr.setColor(config.getSegmentColor());
        float prevX = p0.x;
        float prevY = p0.y;
        for (int step = 1; step <= ARC_SEGMENTS; step++) {
            float t = step / (float) ARC_SEGMENTS;
            Bezier.cubic(bezierPoint, t, p0, borderC1, borderC2, p3, bezierTmp);
            sr.rectLine(prevX, prevY, bezierPoint.x, bezierPoint.y, config.getSegmentSize());
            prevX = bezierPoint.x;
            prevY = bezierPoint.y;
        }
    }

    private void drawCentroidLines() {
        drawCentroidLines(config.getLinesColor(), config.getLinesSize());
    }

    /**
     * Draws the three spokes from the centroid to the outer vertices, using whatever points the
     * last positionTriangle call left.
     */
    private void drawCentroidLines(Color color, float lineSize) {
        sr.setColor(color);
        sr.rectLine(centroid.x, centroid.y, aMaxPoint.x, aMaxPoint.y, lineSize);
        sr.rectLine(centroid.x, centroid.y, bMaxPoint.x, bMaxPoint.y, lineSize);
        sr.rectLine(centroid.x, centroid.y, cMaxPoint.x, cMaxPoint.y, lineSize);
    }

    /**
     * Updates the progress. Does nothing when the values are unchanged.
     *
     * @param a progress toward the bottom-left vertex (0-1)
     * @param b progress toward the top vertex (0-1)
     * @param c progress toward the bottom-right vertex (0-1)
     */
    public void setNormalizedProgress(float a, float b, float c) {
        setNormalizedProgress(a, b, c, false);
    }

    /**
     * Updates the progress with control over whether a boink should be triggered.
     *
     * @param a         progress toward the bottom-left vertex (0-1)
     * @param b         progress toward the top vertex (0-1)
     * @param c         progress toward the bottom-right vertex (0-1)
     * @param silentBump true to suppress the boink animation, false to let growth trigger one
     */
    public void setNormalizedProgress(float a, float b, float c, boolean silentBump) {

        // The first call is applied even when it matches the initial zero targets.
        boolean firstValueUpdate = !hasProgressBeenSet;
        // Compared against the stored resting targets, not the possibly animating current values,
        // within POINT_ANIMATION_EPSILON. Values are stored as given, without clamping.
        boolean changed = !(MathUtils.isEqual(targetValueA, a, POINT_ANIMATION_EPSILON) && MathUtils.isEqual(targetValueB, b, POINT_ANIMATION_EPSILON) && MathUtils.isEqual(targetValueC, c, POINT_ANIMATION_EPSILON));

        if (!firstValueUpdate && !changed) {
            return;
        }

        // A new value cancels an in-progress fill reveal and any vertex bumps, and the shape jumps
        // straight to the new values.
        fillAnimationActive = false;

        float previousA = currentA;
        float previousB = currentB;
        float previousC = currentC;
        // Growth is measured from the current values. For example, going from (0.5, 0.5, 0.5) to
        // (0.6, 0.5, 0.4) counts as growth because A rose by 0.1, even though C fell.
        boolean grew = a - previousA > POINT_ANIMATION_EPSILON || b - previousB > POINT_ANIMATION_EPSILON || c - previousC > POINT_ANIMATION_EPSILON;

        targetValueA = a;
        targetValueB = b;
        targetValueC = c;

        stopPointAnimations();
        currentA = targetValueA;
        currentB = targetValueB;
        currentC = targetValueC;
        hasProgressBeenSet = true;

        // The initial value never boinks, even when it is above zero.
        if (firstValueUpdate) {
            invalidateGraph();
            return;
        }

        if (!silentBump && grew) {
            startBoinkAnimation(BOINK_DEFAULT_MAGNITUDE, BOINK_DEFAULT_DURATION);
        }
        invalidateGraph();
    }

    /**
     * Starts a bump from baseValue up to baseValue + 0.04 and back down over 0.3 seconds; for 0.5
     * that is 0.5 to 0.54 to 0.5. The peak is capped at 1, so a value of exactly 1 has no room,
     * and the animator is reset and false returned. For values above 1, the capped peak lies below
     * the base, so the bump dips instead.
     */
    private boolean startManualStatBoink(PointBumpAnimation animator, float baseValue) {
        float peakValue = computeManualBoinkPeak(baseValue);
        if (MathUtils.isEqual(peakValue, baseValue, POINT_ANIMATION_EPSILON)) {
            animator.reset();
            return false;
        }
        animator.start(baseValue, peakValue, baseValue, POINT_ANIMATION_DURATION);
        return true;
    }

    private float computeManualBoinkPeak(float value) {
        return Math.min(1f, value + POINT_MANUAL_BOINK);
    }

    private void stopPointAnimations() {
        pointAnimationA.reset();
        pointAnimationB.reset();
        pointAnimationC.reset();
    }

    /**
     * Forces the graph to redraw its cached framebuffer on the next draw call.
     */
    public void invalidateGraph() {
        dirty = true;
    }

    /**
     * Starts the boink animation using the default magnitude/duration.
     */
    public void boink() {
        startBoinkAnimation(BOINK_DEFAULT_MAGNITUDE, BOINK_DEFAULT_DURATION);
    }

    /**
     * Starts the boink animation with a custom magnitude.
     *
     * @param magnitude scale multiplier controlling the "bounce" strength
     */
    public void boink(float magnitude) {
        startBoinkAnimation(magnitude, BOINK_DEFAULT_DURATION);
    }

    /**
     * Briefly bumps the selected vertices outward, each with an independent animation.
     *
     * @param bumpA whether to bump vertex A
     * @param bumpB whether to bump vertex B
     * @param bumpC whether to bump vertex C
     */
    public void boinkVertices(boolean bumpA, boolean bumpB, boolean bumpC) {

        boolean started = false;

        // Unselected vertices have any running bump cancelled; a redraw is requested only when at
        // least one bump actually started.
        if (bumpA) {
            started |= startManualStatBoink(pointAnimationA, currentA);
        } else {
            pointAnimationA.reset();
        }

        if (bumpB) {
            started |= startManualStatBoink(pointAnimationB, currentB);
        } else {
            pointAnimationB.reset();
        }

        if (bumpC) {
            started |= startManualStatBoink(pointAnimationC, currentC);
        } else {
            pointAnimationC.reset();
        }

        if (started) {
            invalidateGraph();
        }
    }

    /**
     * Animates the shape from zero back to the most recent progress values using a default duration.
     */
    public void animateFillFromZero() {
        animateFillFromZero(FILL_ANIMATION_DEFAULT_DURATION);
    }

    /**
     * Animates the shape from zero back to the most recent progress values.
     *
     * @param durationSeconds how long the reveal should take
     */
    public void animateFillFromZero(float durationSeconds) {
        // The reveal ends on the values currently shown, which also become the resting targets, so
        // updateStatAnimations does not snap elsewhere afterwards. During a bump, the bumped value
        // is the one captured.
        fillTargetA = currentA;
        fillTargetB = currentB;
        fillTargetC = currentC;
        targetValueA = fillTargetA;
        targetValueB = fillTargetB;
        targetValueC = fillTargetC;
        stopPointAnimations();
        currentA = 0f;
        currentB = 0f;
        currentC = 0f;
        fillAnimationActive = true;
        fillAnimationElapsed = 0f;
        // The duration is floored at 0.0001 s so the division in updateFillAnimation stays finite;
        // a zero or negative input finishes on the next act.
        fillAnimationDuration = Math.max(0.0001f, durationSeconds);
        invalidateGraph();
    }

    private static final float FILL_ANIMATION_DEFAULT_DURATION = 0.35f;

    /**
     * Restarts from scale 1 even if a boink is already running. Negative magnitudes become 0,
     * which runs the timer but leaves the scale at 1.
     */
    private void startBoinkAnimation(float magnitude, float duration) {
        boinkActive = true;
        boinkElapsed = 0f;
        boinkDuration = Math.max(0.0001f, duration);
        boinkMagnitude = Math.max(0f, magnitude);
        shapeScale = 1f;
        invalidateGraph();
    }

    /**
     * The fill reveal runs first, and while it is active updateStatAnimations does nothing, so
     * bumps and snapping never fight the reveal. The boink only changes shapeScale, independently
     * of the values.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        if (EngineGlobal.isDebugMode() && DEBUG) {
            handleDebugInput(delta);
        }
        updateFillAnimation(delta);
        updateStatAnimations(delta);
        updateBoink(delta);
    }

    /**
     * Keyboard tuning. Current values close 8 times the remaining gap per second toward the debug
     * targets. A, D and H step the targets by 0.05 within 0 to 1, and R randomizes them. P, S and
     * C change stroke and ring settings. Holding J, K or L changes a tension by 0.01 per frame and
     * prints the result.
     */
    private void handleDebugInput(float delta) {
        float prevA = currentA;
        float prevB = currentB;
        float prevC = currentC;

        if (Gdx.input.isKeyJustPressed(Input.Keys.I)) {
            inverse *= -1;
        }

        currentA += (aTarget - currentA) * 8f * delta;
        currentC += (cTarget - currentC) * 8f * delta;
        currentB += (bTarget - currentB) * 8f * delta;

        if (Gdx.input.isKeyJustPressed(Input.Keys.A)) {
            aTarget = MathUtils.clamp(aTarget + inverse * 0.05f, 0f, 1f);
            invalidateGraph();
        }
        if (Gdx.input.isKeyJustPressed(Input.Keys.D)) {
            cTarget = MathUtils.clamp(cTarget + inverse * 0.05f, 0f, 1f);
            invalidateGraph();
        }
        if (Gdx.input.isKeyJustPressed(Input.Keys.H)) {
            bTarget = MathUtils.clamp(bTarget + inverse * 0.05f, 0f, 1f);
            invalidateGraph();
        }
        if (Gdx.input.isKeyJustPressed(Input.Keys.P)) {
            config.setSegmentSize(config.getSegmentSize() + inverse);
            invalidateGraph();
        }
        if (Gdx.input.isKeyJustPressed(Input.Keys.S)) {
            config.setSegmentsCount(config.getSegmentsCount() + inverse);
            invalidateGraph();
        }
        if (Gdx.input.isKeyJustPressed(Input.Keys.C)) {
            config.setLinesSize(config.getLinesSize() + inverse);
            invalidateGraph();
        }
        if (Gdx.input.isKeyJustPressed(Input.Keys.R)) {
            aTarget = MathUtils.random();
            cTarget = MathUtils.random();
            bTarget = MathUtils.random();
            invalidateGraph();
        }

        if (Gdx.input.isKeyPressed(Input.Keys.J)) {
            config.setTensionA(config.getTensionA() + inverse * 0.01f);
            System.out.println("tensionA = " + config.getTensionA());
            invalidateGraph();
        }
        if (Gdx.input.isKeyPressed(Input.Keys.K)) {
            config.setTensionB(config.getTensionB() + inverse * 0.01f);
            System.out.println("tensionB = " + config.getTensionB());
            invalidateGraph();
        }
        if (Gdx.input.isKeyPressed(Input.Keys.L)) {
            config.setTensionC(config.getTensionC() + inverse * 0.01f);
            System.out.println("tensionC = " + config.getTensionC());
            invalidateGraph();
        }

        // Copying the eased values into the resting targets keeps updateStatAnimations from
        // snapping them back in the same frame.
        if (prevA != currentA || prevB != currentB || prevC != currentC) {
            targetValueA = currentA;
            targetValueB = currentB;
            targetValueC = currentC;
            invalidateGraph();
        }
    }

    /**
     * Each current value is its target times swingOut(progress). swingOut overshoots past 1 before
     * settling, so values briefly exceed their targets. At the end, the exact targets are written
     * so no easing residue remains.
     */
    private void updateFillAnimation(float delta) {
        if (!fillAnimationActive) {
            return;
        }
        fillAnimationElapsed += delta;
        float progress = MathUtils.clamp(fillAnimationElapsed / fillAnimationDuration, 0f, 1f);
        float eased = Interpolation.swingOut.apply(progress);
        currentA = fillTargetA * eased;
        currentB = fillTargetB * eased;
        currentC = fillTargetC * eased;
        if (progress >= 1f) {
            currentA = fillTargetA;
            currentB = fillTargetB;
            currentC = fillTargetC;
            fillAnimationActive = false;
        }
        invalidateGraph();
    }

    /**
     * For each axis, either an active bump supplies the value or, when none is running, the value
     * is snapped to its resting target. A redraw is requested only if some value moved by more
     * than the epsilon.
     */
    private void updateStatAnimations(float delta) {
        if (fillAnimationActive) {
            return;
        }

        boolean changed = false;

        if (pointAnimationA.isActive()) {
            float animatedA = pointAnimationA.update(delta);
            if (!MathUtils.isEqual(animatedA, currentA, POINT_ANIMATION_EPSILON)) {
                currentA = animatedA;
                changed = true;
            }
        } else if (!MathUtils.isEqual(currentA, targetValueA, POINT_ANIMATION_EPSILON)) {
            currentA = targetValueA;
            changed = true;
        }

        if (pointAnimationB.isActive()) {
            float animatedB = pointAnimationB.update(delta);
            if (!MathUtils.isEqual(animatedB, currentB, POINT_ANIMATION_EPSILON)) {
                currentB = animatedB;
                changed = true;
            }
        } else if (!MathUtils.isEqual(currentB, targetValueB, POINT_ANIMATION_EPSILON)) {
            currentB = targetValueB;
            changed = true;
        }

        if (pointAnimationC.isActive()) {
            float animatedC = pointAnimationC.update(delta);
            if (!MathUtils.isEqual(animatedC, currentC, POINT_ANIMATION_EPSILON)) {
                currentC = animatedC;
                changed = true;
            }
        } else if (!MathUtils.isEqual(currentC, targetValueC, POINT_ANIMATION_EPSILON)) {
            currentC = targetValueC;
            changed = true;
        }

        if (changed) {
            invalidateGraph();
        }
    }

    /**
     * Finishing forces the scale to exactly 1, and a redraw is requested only when the scale
     * actually moved.
     */
    private void updateBoink(float delta) {
        if (!boinkActive) {
            return;
        }

        boinkElapsed += delta;
        float previousScale = shapeScale;
        shapeScale = evaluateBoinkScale();

        if (boinkElapsed >= boinkDuration) {
            boinkActive = false;
            shapeScale = 1f;
        }

        if (!MathUtils.isEqual(previousScale, shapeScale, POINT_ANIMATION_EPSILON)) {
            invalidateGraph();
        }
    }

    /**
     * The first half rises with swingOut to the full gain, overshooting slightly; the second half
     * falls back linearly. With magnitude 1 and duration 0.2 s the gain is 0.2, so the scale is
     * 1.2 at 0.1 s, 1.1 at 0.15 s (t = 0.5), and back to 1 at 0.2 s.
     */
    private float evaluateBoinkScale() {
        if (boinkDuration <= 0f) {
            return 1f;
        }

        float progress = MathUtils.clamp(boinkElapsed / boinkDuration, 0f, 1f);
        float magnitude = Math.max(0f, boinkMagnitude);
        float scaleGain = BOINK_SCALE_MULTIPLIER * magnitude;
        float eased;

        if (progress <= 0.5f) {
            eased = Interpolation.swingOut.apply(progress / 0.5f);
        } else {
            float t = (progress - 0.5f) / 0.5f;
            eased = 1f - t;
        }
        return 1f + scaleGain * eased;
    }

    /**
     * Must be called while the batch is drawing, because it ends the batch and restarts it around
     * the offscreen pass. Geometry is built in local coordinates with the boink scale, the frame
     * rectangle comes from the bounds, the buffer grows if needed, and the fan is drawn into it.
     */
    private void renderToFrameBuffer(Batch batch) {
        if (!hasRenderableArea()) {
            return;
        }
        float width = getWidth();
        float height = getHeight();
        float linesHalf = config.getLinesSize() * 0.5f;
        float segmentsHalf = config.getSegmentSize() * 0.5f;
        float safetyPadding = Math.max(linesHalf, segmentsHalf);

        positionTriangle(0f, 0f, width, height, true);
        computeTangents();

        // With the shader available, the fill is drawn white and colored later by the shader. The
        // per-vertex gradient applies only when the config enables a gradient with positive size
        // but the shader could not be built. With the gradient disabled, the fan center uses the
        // center color and the outline uses the edge color.
        boolean gradientEnabled = config.isGradientEnabled() && ensureGradientShader();
        boolean simpleGradient = !gradientEnabled && isGradientActive();
        Color fillCenter = gradientEnabled ? Color.WHITE : config.getGradientCenterColor();
        Color fillEdge = gradientEnabled ? Color.WHITE : config.getGradientEdgeColor();

        float gradientSize = simpleGradient ? MathUtils.clamp(config.getGradientSize(), 0f, 1f) : 0f;
        float gradientChoke = simpleGradient ? MathUtils.clamp(config.getGradientChoke(), 0f, 1f) : 0f;

        computeRenderBounds(safetyPadding, linesHalf, segmentsHalf);
        // Needed again because computeSeparatorBounds overwrote tanA/B/C with separator-ring
        // tangents.
        computeTangents(); // ensure tangents match final shape before rendering

        // The frame is the bounds plus BOUNDS_MARGIN on every side; bounds from -6 to 306 give a
        // frame origin of -8 and a width of 316.
        float frameX = bounds.minX - BOUNDS_MARGIN;
        float frameY = bounds.minY - BOUNDS_MARGIN;
        float frameWidth = bounds.maxX - bounds.minX + BOUNDS_MARGIN * 2f;
        float frameHeight = bounds.maxY - bounds.minY + BOUNDS_MARGIN * 2f;

        renderOriginX = frameX;
        renderOriginY = frameY;
        renderWidth = frameWidth;
        renderHeight = frameHeight;

        // The buffer only ever grows, and ceil makes sure fractional sizes are fully covered.
        ensureFrameBuffer(MathUtils.ceil(frameWidth), MathUtils.ceil(frameHeight));
        beginOffscreen(batch, frameX, frameY, frameWidth, frameHeight);

        // Computed here in local frame coordinates because drawFilledShape and setGradientUniforms
        // both read it later.
        fillCentroid.set((aProgressPoint.x + bProgressPoint.x + cProgressPoint.x) / 3f, (aProgressPoint.y + bProgressPoint.y + cProgressPoint.y) / 3f);

        drawFilledShape(aProgressPoint, bProgressPoint, cProgressPoint, fillCenter, fillEdge, tanA, tanB, tanC, gradientSize, gradientChoke, simpleGradient);
        endOffscreen(batch);

        // Reached only after a full render; the early return above leaves the graph dirty.
        dirty = false;
    }

    private boolean hasRenderableArea() {
        return getWidth() >= MIN_RENDER_SIZE && getHeight() >= MIN_RENDER_SIZE;
    }

    /**
     * Covers the outer vertices, progress points, sampled fill outline, separator rings and
     * spokes, each padded by its half stroke width or by the larger of the two.
     */
    private void computeRenderBounds(float safetyPadding, float linesHalf, float segmentsHalf) {
        bounds.reset();
        bounds.extend(aMaxPoint, safetyPadding);
        bounds.extend(bMaxPoint, safetyPadding);
        bounds.extend(cMaxPoint, safetyPadding);
        bounds.extend(centroid, linesHalf);
        bounds.extend(aProgressPoint, safetyPadding);
        bounds.extend(bProgressPoint, safetyPadding);
        bounds.extend(cProgressPoint, safetyPadding);
        computeProgressBounds(safetyPadding);
        computeSeparatorBounds(segmentsHalf);
        computeLinesBounds(linesHalf);
    }

    /**
     * The viewport covers the whole buffer while the projection spans exactly the frame rectangle.
     * Even a buffer larger than the frame therefore maps the frame onto the full texture, which
     * draw stretches back to renderWidth by renderHeight.
     */
    private void beginOffscreen(Batch batch, float frameX, float frameY, float frameWidth, float frameHeight) {
        batch.end();

        frameBuffer.begin();
        Gdx.gl.glViewport(0, 0, frameBuffer.getWidth(), frameBuffer.getHeight());
        // Cleared to transparent so areas outside the shape let the scene show through.
        Gdx.gl.glClearColor(0f, 0f, 0f, 0f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        projection.setToOrtho2D(frameX, frameY, frameWidth, frameHeight);
        sr.setProjectionMatrix(projection);
        sr.setTransformMatrix(IDENTITY);
        sr.begin(ShapeRenderer.ShapeType.Filled);
    }

    /**
     * Restores the stage viewport, or the full back buffer when the actor has no stage, because
     * the offscreen pass changed the GL viewport.
     */
    private void endOffscreen(Batch batch) {
        sr.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
        frameBuffer.end();

        if (getStage() != null) {
            getStage().getViewport().apply();
        } else {
            Gdx.gl.glViewport(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());
        }

        batch.begin();
    }

    private void computeProgressBounds(float safetyPadding) {
        cubicControls(aProgressPoint, bProgressPoint, tanA, tanB, cAB1, cAB2);
        cubicControls(bProgressPoint, cProgressPoint, tanB, tanC, cBC1, cBC2);
        cubicControls(cProgressPoint, aProgressPoint, tanC, tanA, cCA1, cCA2);
        extendCurveSamples(aProgressPoint, cAB1, cAB2, bProgressPoint, safetyPadding);
        extendCurveSamples(bProgressPoint, cBC1, cBC2, cProgressPoint, safetyPadding);
        extendCurveSamples(cProgressPoint, cCA1, cCA2, aProgressPoint, safetyPadding);
    }

    private void computeSeparatorBounds(float spineHalf) {
        int segments = config.getSegmentsCount();
        if (segments <= 0) {
            return;
        }
        float step = 1f / segments;
        // The 1.0001 limit tolerates float error from repeatedly adding the step, so the outermost
        // ring is still included.
        for (float t = step; t <= 1.0001f; t += step) {
            tmpA.set(centroid).lerp(aMaxPoint, t);
            tmpB.set(centroid).lerp(bMaxPoint, t);
            tmpC.set(centroid).lerp(cMaxPoint, t);

            computeTangentsFrom(tmpA, tmpB, tmpC);

            cubicControls(tmpA, tmpB, tanA, tanB, borderC1, borderC2);
            extendCurveSamples(tmpA, borderC1, borderC2, tmpB, spineHalf);

            cubicControls(tmpB, tmpC, tanB, tanC, borderC1, borderC2);
            extendCurveSamples(tmpB, borderC1, borderC2, tmpC, spineHalf);

            cubicControls(tmpC, tmpA, tanC, tanA, borderC1, borderC2);
            extendCurveSamples(tmpC, borderC1, borderC2, tmpA, spineHalf);
        }
    }

    private void computeLinesBounds(float halfWidth) {
        extendLineBounds(centroid, aMaxPoint, halfWidth);
        extendLineBounds(centroid, bMaxPoint, halfWidth);
        extendLineBounds(centroid, cMaxPoint, halfWidth);
    }

    private void extendLineBounds(Vector2 start, Vector2 end, float halfWidth) {
        bounds.extend(start, halfWidth);
        bounds.extend(end, halfWidth);
    }

    private void extendCurveSamples(Vector2 p0, Vector2 c1, Vector2 c2, Vector2 p3, float padding) {
        for (int step = 0; step <= ARC_SEGMENTS; step++) {
            float t = step / (float) ARC_SEGMENTS;
            Bezier.cubic(bezierPoint, t, p0, c1, c2, p3, bezierTmp);
            bounds.extend(bezierPoint, padding);
        }
    }

    /**
     * Blends from edge to center by how far a sample lies inside the farthest sample's distance.
     * With a farthest distance of 100, radius 72 and choke 0.29, the choke distance is 20.88 and
     * the fade range is 51.12. A sample 60 units out then has an inset of 40 and t = (40 - 20.88)
     * / 51.12 ≈ 0.37. The farthest sample always gets the edge color.
     */
    private void computeVertexColor(float cx, float cy, float vx, float vy, Color center, Color edge,
                                    float radius, float choke, boolean gradientEnabled, float vertexRadius,
                                    int vertexCount, Color out) {
        if (!gradientEnabled || radius <= 0f || vertexRadius <= 0f) {
            out.set(edge);
            return;
        }
        // distance of the vertex inward from the outermost vertex radius
        float inset = vertexRadius - Vector2.dst(cx, cy, vx, vy);
        if (inset <= 0f) {
            out.set(edge);
            return;
        }
        float safeRadius = Math.max(1f, radius);
        float chokeDist = MathUtils.clamp(choke, 0f, 1f) * safeRadius;
        float fadeRange = safeRadius - chokeDist;
        if (fadeRange <= 0f) {
            out.set(edge);
            return;
        }
        float t = MathUtils.clamp((inset - chokeDist) / fadeRange, 0f, 1f);
        out.set(edge).lerp(center, t);
    }

    private boolean isGradientActive() {
        return config.isGradientEnabled() && config.getGradientSize() > 0f;
    }

    /**
     * Switches from the batch to ShapeRenderer using the batch's own projection and transform, so
     * overlay shapes land in the same space as the sprites. It must be paired with
     * endOverlayShapes, which restarts the batch.
     */
    private void beginOverlayShapes(Batch batch) {
        batch.flush();
        batch.end();
        sr.setProjectionMatrix(batch.getProjectionMatrix());
        sr.setTransformMatrix(batch.getTransformMatrix());
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        sr.begin(ShapeRenderer.ShapeType.Filled);
    }

    private void endOverlayShapes(Batch batch) {
        sr.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
        batch.begin();
    }

    private void drawOverlay(Batch batch) {
        updateOverlayPoints();
        beginOverlayShapes(batch);
        drawSeparators();
        drawCentroidLines();
        endOverlayShapes(batch);
    }

    /**
     * A linesOverlayAlpha of 0 or less skips the on-top pass. The scaled alpha goes into
     * tmpColor1, leaving the config color unchanged.
     */
    private void drawForegroundCentroidLines(Batch batch) {
        float alpha = MathUtils.clamp(config.getLinesOverlayAlpha(), 0f, 1f);
        if (alpha <= 0f) {
            return;
        }
        updateOverlayPoints();
        tmpColor1.set(config.getLinesColor());
        tmpColor1.a *= alpha;
        beginOverlayShapes(batch);
        drawCentroidLines(tmpColor1, config.getLinesSize());
        endOverlayShapes(batch);
    }

    /**
     * Builds stage-space geometry without the boink scale, so separators and spokes keep their
     * size while the fill bounces.
     */
    private void updateOverlayPoints() {
        positionTriangle(getX(), getY(), getWidth(), getHeight(), false);
    }

    /**
     * Returns true once a shader is cached. On GL3, a failed GL3 compile falls back to the GL2
     * files; if that also fails, the broken flag turns the gradient shader off for this instance.
     */
    private boolean ensureGradientShader() {
        if (gradientShader != null) {
            return true;
        }
        if (gradientShaderBroken) {
            return false;
        }
        String base = Gdx.graphics.isGL30Available() ? SHADER_BASE_GL3 : SHADER_BASE_GL2;
        ShaderProgram shader = compileShader(base);
        if (shader == null && !base.equals(SHADER_BASE_GL2)) {
            shader = compileShader(SHADER_BASE_GL2);
        }
        if (shader == null) {
            gradientShaderBroken = true;
            return false;
        }
        gradientShader = shader;
        return true;
    }

    /**
     * Sets values only while a gradient shader exists. Radius and bias are floored at 0.0001, and
     * smoothness and choke are clamped to 0 to 1.
     */
    private void setGradientUniforms(Color center, Color edge) {
        if (gradientShader == null) {
            return;
        }
        gradientShader.setUniformf("u_centerColor", center.r, center.g, center.b, center.a);
        gradientShader.setUniformf("u_edgeColor", edge.r, edge.g, edge.b, edge.a);
        gradientShader.setUniformf("u_edgeRadius", Math.max(0.0001f, config.getGradientRadius()));
        gradientShader.setUniformf("u_bias", Math.max(0.0001f, config.getGradientBias()));
        gradientShader.setUniformf("u_smoothness", MathUtils.clamp(config.getGradientSmoothness(), 0f, 1f));
        gradientShader.setUniformf("u_choke", MathUtils.clamp(config.getGradientChoke(), 0f, 1f));

        float centerU;
        float centerV;
        // Expresses the fill centroid as a fraction of the frame rectangle; with an origin of -8,
        // a width of 316 and a centroid x of 150, u is 158 / 316 = 0.5.
        if (config.isGradientUseShapeCentroid()) {
            float safeWidth = Math.max(0.0001f, renderWidth);
            float safeHeight = Math.max(0.0001f, renderHeight);
            centerU = MathUtils.clamp((fillCentroid.x - renderOriginX) / safeWidth, 0f, 1f);
            centerV = MathUtils.clamp((fillCentroid.y - renderOriginY) / safeHeight, 0f, 1f);
        } else {
            centerU = 0.5f;
            centerV = 0.5f;
        }
        gradientShader.setUniformf("u_centerUv", centerU, centerV);

        if (frameBuffer != null) {
            // Texel size is based on the actual buffer dimensions, which may exceed the frame,
            // floored at 1 pixel.
            float inv = 1f / Math.max(1, frameBuffer.getWidth());
            float invH = 1f / Math.max(1, frameBuffer.getHeight());
            gradientShader.setUniformf("u_texelSize", inv, invH);
        }
    }

    /**
     * Reads the vertex and fragment sources from internal files; a program that fails to compile
     * is logged and null is returned. A missing file makes readString throw instead of returning
     * null.
     */
    private ShaderProgram compileShader(String basePath) {
        String vs = Gdx.files.internal(basePath + ".vert.glsl").readString();
        String fs = Gdx.files.internal(basePath + ".frag.glsl").readString();
        ShaderFlags flags = new ShaderFlags();
        ShaderProgram program = SpriteShaderCompiler.getOrCreateShader("MochiStatGraphGradient:" + basePath, vs, fs, flags);
        if (!program.isCompiled()) {
            String log = program.getLog();
            Gdx.app.error("MochiStatGraph", "Failed to compile gradient shader (" + basePath + "): " + log);
            return null;
        }
        return program;
    }

    /**
     * Keeps the existing buffer when it is at least as large in both dimensions. Otherwise the old
     * buffer is disposed and a new RGBA8888 buffer without depth is created, with linear filtering
     * and a vertical flip because framebuffer textures are stored bottom-up.
     */
    private void ensureFrameBuffer(int width, int height) {
        int safeWidth = Math.max(1, width);
        int safeHeight = Math.max(1, height);

        if (frameBuffer != null && frameBuffer.getWidth() >= safeWidth && frameBuffer.getHeight() >= safeHeight) {
            return;
        }

        if (frameBuffer != null) {
            frameBuffer.dispose();
        }

        frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, safeWidth, safeHeight, false);
        frameRegion = new TextureRegion(frameBuffer.getColorBufferTexture());
        frameRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        frameRegion.flip(false, true);
    }

    /**
     * Disposes underlying GPU resources.
     */
    @Override
    public void dispose() {
        // Clearing the references makes ensureFrameBuffer create a fresh buffer instead of reusing
        // a disposed one.
        sr.dispose();
        if (frameBuffer != null) {
            frameBuffer.dispose();
            frameBuffer = null;
            frameRegion = null;
        }
    }

    /**
     * Configures the MochiGraph instance.
     */
    @Getter
    @Setter
    @Builder
    public static class Config {

        /**
         * Tension scales each corner tangent. At 0 the control points fall on the endpoints,
         * giving straight sides; larger values round the shape more.
         */
        @Builder.Default private float tensionA = 0.5f;
        @Builder.Default private float tensionB = 0.5f;
        @Builder.Default private float tensionC = 0.5f;

        /**
         * Number of separator rings; 0 or less draws none.
         */
        @Builder.Default private int segmentsCount = 5;
        /**
         * Stroke widths in pixels; half of each is used as bounds padding.
         */
        @Builder.Default private int segmentSize = 10;

        @Builder.Default private Color segmentColor = new Color(Color.WHITE);

        @Builder.Default private Color linesColor = new Color(Color.WHITE);
        @Builder.Default private int linesSize = 10;
        /**
         * Alpha factor for the spokes redrawn on top of the fill, clamped to 0 to 1.
         */
        @Builder.Default private float linesOverlayAlpha = 0.35f;

        @Builder.Default private Color gradientCenterColor = new Color(1f, 1f, 1f, 1f);
        @Builder.Default private Color gradientEdgeColor = new Color(1f, 1f, 1f, 0.55f);
        /**
         * Radius, bias and smoothness reach only the shader, gradientSize is used only by the
         * per-vertex fallback, and choke feeds both.
         */
        @Builder.Default private float gradientRadius = 0.72f;
        @Builder.Default private float gradientSize = 0.72f;
        @Builder.Default private float gradientChoke = 0.29f;
        @Builder.Default private float gradientBias = 1f;
        @Builder.Default private float gradientSmoothness = 0.5f;
        @Builder.Default private boolean gradientEnabled = true;
        /**
         * When false, the shader gradient is centered on the frame instead of on the shape.
         */
        @Builder.Default private boolean gradientUseShapeCentroid = true;

        @Builder.Default private boolean shadowEnabled = false;
        @Builder.Default private Color shadowColor = Color.BLACK;
        @Builder.Default private float shadowSpread = 32f;
    }

    /**
     * Axis-aligned box grown point by point; reset uses extreme values so the first extend sets
     * all four edges.
     */
    private static final class Bounds {
        float minX;
        float minY;
        float maxX;
        float maxY;

        Bounds() {
            reset();
        }

        void reset() {
            minX = Float.MAX_VALUE;
            minY = Float.MAX_VALUE;
            maxX = -Float.MAX_VALUE;
            maxY = -Float.MAX_VALUE;
        }

        void extend(Vector2 point) {
            extend(point.x, point.y);
        }

        /**
         * Grows the box to include a square of half-size padding around the point.
         */
        void extend(Vector2 point, float padding) {
            extend(point.x - padding, point.y - padding);
            extend(point.x + padding, point.y + padding);
        }

        void extend(float x, float y) {
            if (x < minX) minX = x;
            if (x > maxX) maxX = x;
            if (y < minY) minY = y;
            if (y > maxY) maxY = y;
        }
    }

    /**
     * Two-phase animation. The first half of the duration eases from start to peak with sineOut,
     * and the second half eases from peak to target with sineIn. At the end it returns exactly the
     * target and deactivates; with 0.3 s each half lasts 0.15 s. While inactive, update returns
     * the target unchanged.
     */
    private static final class PointBumpAnimation {
        private float start;
        private float peak;
        private float target;
        private float duration;
        private float elapsed;
        private boolean active;

        void start(float startValue, float peakValue, float targetValue, float durationSeconds) {
            start = startValue;
            peak = peakValue;
            target = targetValue;
            duration = Math.max(0.0001f, durationSeconds);
            elapsed = 0f;
            active = true;
        }

        float update(float delta) {
            if (!active) {
                return target;
            }

            float value;

            elapsed += delta;
            float halfDuration = duration * 0.5f;
            // Flooring the half duration keeps the phase divisions finite when the duration is
            // tiny.
            float safeHalf = Math.max(0.0001f, halfDuration);

            if (elapsed <= halfDuration) {
                float phase = MathUtils.clamp(elapsed / safeHalf, 0f, 1f);
                float eased = Interpolation.sineOut.apply(phase);
                value = MathUtils.lerp(start, peak, eased);
            } else {
                float phase = MathUtils.clamp((elapsed - halfDuration) / safeHalf, 0f, 1f);
                float eased = Interpolation.sineIn.apply(phase);
                value = MathUtils.lerp(peak, target, eased);
            }

            if (elapsed >= duration) {
                active = false;
                value = target;
            }

            return value;
        }

        /**
         * Only deactivates and does not restore a value; updateStatAnimations snaps the current
         * value back to its target afterwards.
         */
        void reset() {
            active = false;
            elapsed = 0f;
        }

        boolean isActive() {
            return active;
        }
    }

}
