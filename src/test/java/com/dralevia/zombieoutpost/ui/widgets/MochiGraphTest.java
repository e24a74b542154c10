package com.dralevia.zombieoutpost.ui.widgets;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.GdxNativesLoader;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import org.junit.After;
import org.junit.Test;

/**
 * The stat graph keeps its fill in an offscreen frame and redraws that frame when its shape changes.
 */
public class MochiGraphTest {

    /**
     * Incremented by the GL proxy on each glClear and read by the assertion.
     */
    private int frameRedraws;

    /** No GPU here: shaders compile, frame buffers are complete, clears of the offscreen frame are counted. */
    private GL20 countingGL() {
        // Every GL20 call goes through this one handler. Calls not listed below get a neutral
        // value for their return type.
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "glGetShaderiv":
                case "glGetProgramiv":
                    ((IntBuffer) args[2]).put(0, 1);
                    return null;
                case "glCreateShader":
                case "glCreateProgram":
                    // A nonzero handle, since libGDX treats 0 from these calls as a failed create.
                    return 1;
                case "glCheckFramebufferStatus":
                    return GL20.GL_FRAMEBUFFER_COMPLETE;
                case "glClear":
                    frameRedraws++;
                    return null;
                default:
                    return neutral(method.getReturnType());
            }
        });
    }

    /**
     * The default answer for a proxied method: 0 for int and float, false for boolean, an empty
     * String for String, and null for all other types, including void.
     */
    private static Object neutral(Class<?> type) {
        if (type == int.class) return 0;
        if (type == float.class) return 0f;
        if (type == boolean.class) return false;
        if (type == String.class) return "";
        return null;
    }

    private static Batch plainBatch() {
        Matrix4 matrix = new Matrix4();
        return (Batch) Proxy.newProxyInstance(Batch.class.getClassLoader(), new Class<?>[]{Batch.class}, (proxy, method, args) -> {
            // A new white Color on every call, so no caller shares or changes one instance.
            if (method.getReturnType() == Color.class) return new Color(Color.WHITE);
            // The same matrix instance on every call, so matrices set and read through the batch
            // agree.
            if (method.getReturnType() == Matrix4.class) return matrix;
            return neutral(method.getReturnType());
        });
    }

    @After
    public void tearDown() {
        Gdx.app = null;
    }

    @Test
    public void lowerProgressRedrawsTheCachedFill() {
        GdxNativesLoader.load();
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[]{Application.class},
                (proxy, method, args) -> method.getName().equals("equals") ? proxy == args[0] : neutral(method.getReturnType()));
        Gdx.files = new HeadlessFiles();
        Gdx.graphics = new MockGraphics();
        // Both gl and gl20 point to the counting proxy, so glClear is counted whichever field the
        // graph uses.
        Gdx.gl = Gdx.gl20 = countingGL();
        MochiGraph graph = new MochiGraph(MochiGraph.Config.builder().gradientEnabled(false).build());
        graph.setSize(300, 240);
        Batch batch = plainBatch();
        // The first draw at 0.8 fills the offscreen frame.
        graph.setNormalizedProgress(0.8f, 0.8f, 0.8f);
        graph.draw(batch, 1f);
        // Dropping to 0.4 changes the shape, so the next draw must render the cached frame again
        // rather than reuse it.
        graph.setNormalizedProgress(0.4f, 0.4f, 0.4f);
        graph.draw(batch, 1f);

        // One clear for the first fill and one for the redraw after the lower progress.
        assertEquals(2, frameRedraws);
    }
}
