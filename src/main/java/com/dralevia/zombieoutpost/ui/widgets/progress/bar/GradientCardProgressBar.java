/*
 * Draws a progress bar fill colored by a multi-stop horizontal gradient evaluated in a shader,
 * optionally overlaid by a PatternRenderer and then a shine. setStops sorts the stops, pads them
 * to cover 0..1, and packs positions and RGBA values into fixed arrays that are uploaded as
 * uniforms on each draw. The shader is loaded once in the constructor; if loading or compiling
 * fails it stays null and the fill is drawn with the batch's current shader. Each update passes
 * the fill width to the pattern renderer, and a change of target progress asks it to start a shine
 * if it is idle.
 */
package com.dralevia.zombieoutpost.ui.widgets.progress.bar;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.render.ShaderFlags;
import com.dralevia.engine.render.ShaderSourceProvider;
import com.dralevia.engine.render.SpriteShaderCompiler;

import java.util.Comparator;

public class GradientCardProgressBar extends UniversalProgressBar {

    private static final java.lang.String GRADIENT_SHADER_ID = "core/farmGradient";

    /**
     * Upper bound on the stops kept; both stop arrays are sized from it and are always uploaded in
     * full.
     */
    public static final int MAX_STOPS = 16;

    protected PatternRenderer patternRenderer;

    private final float[] stopPositions = new float[MAX_STOPS];
    /**
     * Four floats per stop, with RGBA of stop i at indices i*4 through i*4+3.
     */
    private final float[] stopColors    = new float[MAX_STOPS * 4];

    /**
     * Number of leading entries in the stop arrays that hold current stops; entries past it are
     * left as earlier calls wrote them.
     */
    private int            stopCount;
    private final ShaderProgram gradientShader;

    public GradientCardProgressBar(Builder builder) {
        super(builder);
        this.stopCount = 0;
        this.gradientShader = compileShader();
        // Starts with a white-to-white gradient until a caller supplies stops.
        setStops(defaultStops());
    }


    public void setPatternRenderer(PatternRenderer renderer) {
        this.patternRenderer = renderer;
    }

    private Array<GradientStop> defaultStops() {
        Array<GradientStop> s = new Array<>();
        s.add(new GradientStop(0f, Color.WHITE));
        s.add(new GradientStop(1f, Color.WHITE));
        return s;
    }

    public void setStops(Array<GradientStop> in) {
        // A null or empty array is ignored and the previous stops remain in effect.
        if (in == null || in.size == 0) return;

        // Sorting works on a copy, so the caller's array keeps its order.
        Array<GradientStop> stops = new Array<>(in);
        stops.sort((Comparator<GradientStop>) (a, b) -> Float.compare(a.position, b.position));

        // The ends are padded with copies of the end colors: one red stop at 0.5 becomes red at 0,
        // 0.5 and 1, giving three stops.
        if (stops.first().position > 0f) {
            stops.insert(0, new GradientStop(0f, stops.first().color));
        }
        if (stops.peek().position < 1f) {
            stops.add(new GradientStop(1f, stops.peek().color));
        }

        // With more than 16 stops, only the first 16 after sorting are kept, which can drop the
        // padded stop at 1.
        this.stopCount = Math.max(2, Math.min(MAX_STOPS, stops.size));

        for (int i = 0; i < stopCount; i++) {
            GradientStop s = stops.get(Math.min(i, stops.size - 1));
            // Positions are clamped to [0,1], and color components are copied as floats, so later
            // changes to the GradientStop colors do not reach the gradient.
            stopPositions[i] = Math.max(0f, Math.min(1f, s.position));

            int ci = i * 4;
            stopColors[ci + 0] = s.color.r;
            stopColors[ci + 1] = s.color.g;
            stopColors[ci + 2] = s.color.b;
            stopColors[ci + 3] = s.color.a;
        }
    }

    @Override
    protected void update(float deltaTime) {
        super.update(deltaTime);

        if (patternRenderer != null) {
            // Runs after the base update, so the pattern receives this frame's fill width.
            patternRenderer.update(deltaTime, calculateFillWidth());
        }
    }

    @Override
    protected void drawProgress(Batch batch, float drawX, float drawY, float parentAlpha) {
        // Negative progress draws nothing, not even the pattern or the shine.
        if (currentProgress < 0) return;

        ShaderProgram origShader = batch.getShader();

        // The fill origin is inset by the fill padding plus one pixel on each axis.
        float x = drawX + fillPaddingX + 1f;
        float y = drawY + fillPaddingY + 1f;
        float currentWidth = calculateFillWidth();

        if (gradientShader != null) {
            batch.setShader(gradientShader);
            // setShader comes first; in libGDX it flushes sprites batched with the previous
            // shader, so they are not drawn with these uniforms.
            setShaderUniforms(x, currentWidth);
        }

        progressBarNP.draw(batch, x, y, parentAlpha);

        // Restored before the pattern and shine, so those are drawn with the original shader.
        batch.setShader(origShader);

        if (patternRenderer != null) {
            patternRenderer.draw(batch, x, y, parentAlpha,
                    currentWidth,
                    progressBarNP.getWidth(),
                    progressBarNP.getHeight());

        }

        drawShine(batch, x, y, parentAlpha, currentWidth);
    }

    private void setShaderUniforms(float fillX, float fillW) {
        gradientShader.bind();

        gradientShader.setUniformf("u_fillX",    fillX);
        // Floor of 1, so an empty fill never sends a zero width.
        gradientShader.setUniformf("u_fillW",    Math.max(1f, fillW));
        gradientShader.setUniformi("u_stopCount", stopCount);
        // The full arrays are sent each time; u_stopCount gives how many leading entries are
        // current.
        gradientShader.setUniform1fv("u_stopPos",   stopPositions, 0, MAX_STOPS);
        gradientShader.setUniform4fv("u_stopColor", stopColors,    0, MAX_STOPS * 4);
    }

    @Override
    public void setCurrentProgress(float progress) {
        setCurrentProgress(progress, false);
    }

    @Override
    public void setCurrentProgress(float progress, boolean directlySetCurrentProgress) {
        // Captured before the base call so that a real change of target can be detected afterward.
        float oldTarget = targetProgress;

        super.setCurrentProgress(progress, directlySetCurrentProgress);

        // isEqual compares with a float tolerance, so repeated calls with the same value do not
        // start a shine.
        if (patternRenderer != null && !MathUtils.isEqual(oldTarget, targetProgress)) {
            patternRenderer.startShineIfIdle();
        }
    }

    protected ShaderProgram compileShader() {
        try {
            FileHandle vsFile = ShaderSourceProvider.resolveVertex(GRADIENT_SHADER_ID);
            FileHandle fsFile = ShaderSourceProvider.resolveFragment(GRADIENT_SHADER_ID);

            ShaderProgram shader = SpriteShaderCompiler.getOrCreateShader(
                    "GradientCard",
                    vsFile.readString(),
                    fsFile.readString(),
                    new ShaderFlags()
            );

            // On failure the error is logged and null is returned, which makes drawProgress skip
            // the gradient shader.
            if (!shader.isCompiled()) {
                Gdx.app.error("GradientCardProgressBar",
                        "Failed to compile gradient shader: " + shader.getLog());
                return null;
            }

            return shader;

        } catch (Exception e) {
            Gdx.app.error("GradientCardProgressBar", "Failed to load gradient shader", e);
            return null;
        }
    }
}
