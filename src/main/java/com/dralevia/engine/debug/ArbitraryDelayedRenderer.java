/*
 * Collects debug drawing requests (lines, rectangles, text, triangles and sample graphs) during a
 * frame and draws them all in one render call. Each request method takes a pooled record, fills it
 * and appends it to a per-kind list. render walks the lists in a fixed order (lines, rects, text,
 * triangles, graphs), then frees every record back to its pool and clears the list, so nothing
 * carries over to the next call. Cameras and font are static and set by init, which the
 * constructor and render both depend on.
 */
package com.dralevia.engine.debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.pooling.PoolWithBookkeeping;

public class ArbitraryDelayedRenderer implements IArbitraryRenderer {

    /**
     * Created lazily by getInstance. The constructor reads the static font, so init has to run
     * before the first getInstance call or construction fails on a null font.
     */
    private static ArbitraryDelayedRenderer instance;

    private static OrthographicCamera gameCamera, uiCamera;
    private static BitmapFont font;
    private static boolean initialized;
    /**
     * Scratch vector shared by text and graph drawing in render; it is overwritten for each item
     * and holds nothing between calls.
     */
    private static Vector3 temp = new Vector3();
    private ShapeRenderer shapeRenderer;
    private SpriteBatch spritebatch;

    /**
     * Each record kind has its own pool and pending list, and render frees a whole list back to
     * its pool at once.
     */
    private PoolWithBookkeeping<Triangle> trianglePoolWithBookkeeping = new PoolWithBookkeeping<Triangle>("ArbitraryDelayedRenderer TrianglePool") {
        @Override
        protected Triangle newObject() {
            return new Triangle();
        }
    };
    private Array<Triangle> triangles = new Array<>();

    private PoolWithBookkeeping<Line> linePool = new PoolWithBookkeeping<Line>("ArbitraryDelayedRenderer LinePool") {
        @Override
        protected Line newObject() {
            return new Line();
        }
    };
    private Array<Line> lines = new Array<>();

    private PoolWithBookkeeping<Rect> rectPool = new PoolWithBookkeeping<Rect>("ArbitraryDelayedRenderer RectPool") {
        @Override
        protected Rect newObject() {
            return new Rect();
        }
    };
    private Array<Rect> rects = new Array<>();

    private PoolWithBookkeeping<Text> textPool = new PoolWithBookkeeping<Text>("ArbitraryDelayedRenderer TextPool") {
        @Override
        protected Text newObject() {
            return new Text();
        }
    };
    private Array<Text> texts = new Array<>();

    private PoolWithBookkeeping<Graph> graphPool = new PoolWithBookkeeping<Graph>("ArbitraryDelayedRenderer GraphPool") {
        @Override
        protected Graph newObject() {
            return new Graph();
        }
    };
    private Array<Graph> graphs = new Array<>();

    public static boolean isInitialized() {
        return initialized;
    }

    public static ArbitraryDelayedRenderer getInstance() {
        if (instance == null) {
            instance = new ArbitraryDelayedRenderer();
        }
        return instance;
    }

    /**
     * MUST BE INITIALIZED BEFORE USING
     *
     * @param gameCamera
     * @param uiCamera
     * @param font
     */
    public static void init(OrthographicCamera gameCamera, OrthographicCamera uiCamera, BitmapFont font) {
        ArbitraryDelayedRenderer.gameCamera = gameCamera;
        ArbitraryDelayedRenderer.uiCamera = uiCamera;
        ArbitraryDelayedRenderer.font = font;
        ArbitraryDelayedRenderer.initialized = true;
    }

    public ArbitraryDelayedRenderer() {
        this.shapeRenderer = new ShapeRenderer();
        this.spritebatch = new SpriteBatch();

        // Markup is switched on for the shared font, so color tags inside queued text are
        // interpreted when drawn.
        font.getData().markupEnabled = true;
    }

    @Override
    public void triangle(float v1, float v2, float v3, float v4, float v5,
                         float v6, Matrix4 matrix4, Matrix4 matrix41, Color color) {
        // The two matrices are multiplied into the triangle's own Matrix4, and the color is copied
        // channel by channel, so later changes to the arguments don't alter it. Lines, rects and
        // text instead keep the passed Color reference, so changing that Color before render
        // changes what they draw.
        triangles.add(trianglePoolWithBookkeeping.obtain().set(v1, v2, v3, v4, v5, v6, matrix4, matrix41,
                color.r, color.g, color.b, color.a));
    }

    @Override
    public void uiText(CharSequence text, float x, float y, Color color) {
        // UI text is stored with worldUI false, so render draws it at the given coordinates
        // directly in UI camera space.
        texts.add(textPool.obtain().set(text, x, y, color, uiCamera));
    }


    @Override
    public void uiLine(float x1, float y1, float x2, float y2, Color color) {
        lines.add(linePool.obtain().set(x1, y1, x2, y2, color, uiCamera));
    }

    @Override
    public void uiRect(float x, float y, float width, float height, Color color) {
        // uiRect passes fill true, so UI rectangles are filled, while the five-argument worldRect
        // uses the outline form.
        rects.add(rectPool.obtain().set(x, y, width, height, color, uiCamera, true));
    }

    @Override
    public void worldText(CharSequence text, float x, float y, Color color) {
        // World text is flagged worldUI. render projects its position from the game camera into UI
        // space and then draws it with the UI camera, so the glyphs keep their UI size whatever
        // the game camera's zoom.
        texts.add(textPool.obtain().set(text, x, y, color, gameCamera, true));
    }

    @Override
    public void worldLine(float x1, float y1, float x2, float y2, Color color) {
        lines.add(linePool.obtain().set(x1, y1, x2, y2, color, gameCamera));
    }

    @Override
    public void worldRect(float x, float y, float width, float height, Color color) {
        rects.add(rectPool.obtain().set(x, y, width, height, color, gameCamera));
    }


    public void uiGraph(CharSequence name, float x, float y, float w, float h, Profiler.GraphData graphData, Color color) {
        // The record keeps a reference to graphData, so the curve shows whatever the buffer holds
        // at render time, not at this call.
        graphs.add(graphPool.obtain().set(name, x, y, w, h, color, graphData));
    }

    @Override
    public void worldRect(float x, float y, float width, float height, Color color, boolean fill) {
        rects.add(rectPool.obtain().set(x, y, width, height, color, gameCamera, fill));
    }

    @Override
    public void render() {
        // Each line gets its own begin/end pair so that its own camera's combined matrix applies
        // to it.
        for (Line line : lines) {
            shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
            shapeRenderer.setProjectionMatrix(line.camera.combined);

            shapeRenderer.setColor(line.color);

            shapeRenderer.line(line.x, line.y, line.x2, line.y2);

            shapeRenderer.end();
        }
        // Freeing and clearing here means each queued line is drawn in exactly one render call.
        linePool.freeAll(lines);
        lines.clear();

        for (Rect rect : rects) {
            // The fill flag chooses the shape type separately for each rectangle.
            shapeRenderer.begin(rect.fill ? ShapeRenderer.ShapeType.Filled : ShapeRenderer.ShapeType.Line);
            shapeRenderer.setProjectionMatrix(rect.camera.combined);

            shapeRenderer.setColor(rect.color);

            shapeRenderer.rect(rect.x, rect.y, rect.w, rect.h);

            shapeRenderer.end();
        }
        rectPool.freeAll(rects);
        rects.clear();

        for (Text text : texts) {
            // The position is copied into temp so the world-to-UI conversion leaves the stored
            // coordinates untouched.
            temp.set(text.x, text.y, 0);
            if (text.worldUI) {
                worldToUISpace(temp);
            }

            spritebatch.begin();
            // All text, UI or world, is drawn with the UI camera; world positions were converted
            // just above.
            spritebatch.setProjectionMatrix(uiCamera.combined);
            font.setColor(text.color);
            font.draw(spritebatch, text.text, temp.x, temp.y);
            spritebatch.end();
        }
        textPool.freeAll(texts);
        texts.clear();


        // All triangles share one outline batch, and only the projection changes per triangle.
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        for (Triangle triangle : triangles) {
            shapeRenderer.setProjectionMatrix(triangle.combinedProjection);
            shapeRenderer.setColor(triangle.color);
            shapeRenderer.triangle(triangle.vx1, triangle.vy1, triangle.vx2, triangle.vy2, triangle.vx3, triangle.vy3);
        }
        shapeRenderer.end();
        trianglePoolWithBookkeeping.freeAll(triangles);
        triangles.clear();

        for (Graph graph : graphs) {
            // Each graph is a black filled w by h panel at (x, y) in UI space. The sample curve is
            // drawn over it in the graph color, and the name is placed 6 units in from the left
            // and 6 down from the top edge.
            temp.set(graph.x, graph.y, 0);
            shapeRenderer.setProjectionMatrix(uiCamera.combined);
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.setColor(Color.BLACK);
            shapeRenderer.rect(temp.x, temp.y, graph.w, graph.h);
            shapeRenderer.end();

            shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
            shapeRenderer.setColor(graph.color);

            Profiler.GraphData graphData = graph.graphData;
            // The full buffer length is passed as the capacity. Drawing starts at head, so that
            // slot lands on the left edge.
            drawGraphLines(graphData.samples, graphData.samples.length, graphData.head, graph.w, graph.h, temp.x, temp.y);

            spritebatch.begin();
            spritebatch.setProjectionMatrix(uiCamera.combined);
            font.setColor(Color.WHITE);
            font.draw(spritebatch, graph.name, temp.x + 6, temp.y + graph.h - 6);
            spritebatch.end();
            shapeRenderer.end();
        }
        graphPool.freeAll(graphs);
        graphs.clear();
    }

    /**
     * Plots a ring buffer as a polyline across width w, and expects the shape renderer to be begun
     * already, as render does. Capacity slots give capacity - 1 segments, read from head and
     * wrapped with modulo. Each sample is capped at 1 and scaled by h, so values are fractions of
     * the height; values above 1 sit on the top edge and negatives fall below the panel. Example:
     * capacity 5, head 3, w 100 gives 4 segments 25 wide over slots 3, 4, 0, 1, 2.
     */
    public void drawGraphLines(float[] samples, int capacity, int head, float w, float h, float offsetx, float offsety) {
        int sampleCount = capacity - 1;
        final float sampleWidth = w / sampleCount;

        for (int i = 0; i < sampleCount; i++) {
            int idx0 = (head + i) % capacity;
            int idx1 = (head + i + 1) % capacity;

            float sample0 = samples[idx0];
            float sample1 = samples[idx1];

            float x0 = i * sampleWidth;
            float y0 = Math.min(sample0, 1) * h;
            float x1 = (i + 1) * sampleWidth;
            float y1 = Math.min(sample1, 1) * h;

            shapeRenderer.line(x0 + offsetx, y0 + offsety, x1 + offsetx, y1 + offsety);
        }
    }

    /**
     * Converts in place in three steps. The game camera projects the world point to screen pixels,
     * and y is flipped because project gives a bottom-up y while unproject expects a top-down one.
     * The UI camera then maps the screen point into UI coordinates.
     */
    private void worldToUISpace(Vector3 vector3) {
        gameCamera.project(vector3);
        vector3.y = Gdx.graphics.getHeight() - vector3.y;
        uiCamera.unproject(vector3);
    }

    private static class Triangle {
        private float vx1;
        private float vy1;
        private float vx2;
        private float vy2;
        private float vx3;
        private float vy3;
        private Matrix4 combinedProjection = new Matrix4();
        private Color color = new Color();

        private Triangle set(float vx1, float vy1, float vx2, float vy2, float vx3, float vy3, Matrix4 proj,
                             Matrix4 transform, float r, float g, float b, float a) {
            this.vx1 = vx1;
            this.vy1 = vy1;

            this.vx2 = vx2;
            this.vy2 = vy2;

            this.vx3 = vx3;
            this.vy3 = vy3;

            // Stores proj times transform in this record's own matrix, so the caller can reuse or
            // change its matrices after queueing.
            combinedProjection.set(proj).mul(transform);

            color.set(r, g, b, a);
            return this;
        }
    }

    private static class Text {
        private CharSequence text;
        private float x, y;
        private Color color;
        private OrthographicCamera camera;
        private boolean worldUI;

        private Text set(CharSequence text, float x, float y, Color color, OrthographicCamera camera) {
            return set(text, x, y, color, camera, false);
        }

        private Text set(CharSequence text, float x, float y, Color color, OrthographicCamera camera, boolean worldText) {
            this.text = text;
            this.x = x;
            this.y = y;
            this.color = color;
            this.camera = camera;
            // The flag makes render convert x and y from the game camera into UI space before
            // drawing. render does not read the stored camera for text.
            this.worldUI = worldText;
            return this;
        }
    }

    private static class Line {
        private float x, y, x2, y2;
        private Color color;
        private OrthographicCamera camera;

        private Line set(float x, float y, float x2, float y2, Color color, OrthographicCamera camera) {
            this.x = x;
            this.y = y;
            this.x2 = x2;
            this.y2 = y2;
            this.color = color;
            this.camera = camera;
            return this;
        }
    }

    private static class Rect {
        private float x, y, w, h;
        private Color color;
        private OrthographicCamera camera;
        private boolean fill;

        private Rect set(float x, float y, float w, float h, Color color, OrthographicCamera camera) {
            return set(x, y, w, h, color, camera, false);
        }

        private Rect set(float x, float y, float w, float h, Color color, OrthographicCamera camera, boolean fill) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            this.color = color;
            this.camera = camera;
            this.fill = fill;
            return this;
        }
    }

    private static class Graph {
        private CharSequence name;
        private float x, y, w, h;
        private Color color;
        private Profiler.GraphData graphData;

        private Graph set(CharSequence name, float x, float y, float w, float h, Color color,
                          Profiler.GraphData graphData) {
            this.name = name;
            this.x = x;
            this.y = y;
            this.w = w;

            this.h = h;
            this.color = color;
            this.graphData = graphData;
            return this;
        }
    }
}
