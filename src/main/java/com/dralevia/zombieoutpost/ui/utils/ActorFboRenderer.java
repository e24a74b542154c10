/*
 * Renders a scene2d actor off-screen into a frame buffer and returns a texture region of the
 * result. render sizes the buffer, saves the batch matrices and the actor's position and size, and
 * draws the actor at the origin filling the buffer. It then restores the saved batch state and the
 * actor's position and size. The region belongs to this object and is rebuilt whenever the buffer
 * size changes, so a region obtained earlier points at a disposed texture after a resize or after
 * dispose. Debug outlines and coloured corner marks can be drawn into the buffer, and savePng
 * writes the buffer to a local file.
 */
package com.dralevia.zombieoutpost.ui.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.Viewport;

public final class ActorFboRenderer {
    private FrameBuffer buffer;
    private TextureRegion region;
    private Texture debugPixel;
    private TextureRegion debugPixelRegion;
    private boolean debugEnabled = false;
    private int debugThickness = 2;
    private final Color debugColor = new Color(Color.RED);

    private final Matrix4 projectionBackup = new Matrix4();
    private final Matrix4 transformBackup = new Matrix4();
    private final Matrix4 ortho = new Matrix4();
    /**
     * Reset to identity before each render, so any transform the caller had on the batch is
     * ignored while drawing into the buffer.
     */
    private Matrix4 transform = new Matrix4();

    public TextureRegion getRegion() { return region; }
    public void setDebugEnabled(boolean enabled) { this.debugEnabled = enabled; }

    public TextureRegion render(Batch batch, Actor actor, int width, int height) {
        // A null batch or actor returns null and leaves the buffer, the batch and the actor
        // untouched.
        if (batch == null || actor == null) return null;

        ensureBuffer(width, height);

        projectionBackup.set(batch.getProjectionMatrix());
        transformBackup.set(batch.getTransformMatrix());

        float oldX = actor.getX();
        float oldY = actor.getY();
        float oldWidth = actor.getWidth();
        float oldHeight = actor.getHeight();

        // When the caller is mid-batch, its queued sprites are flushed so they reach the current
        // target and not the frame buffer. Otherwise the batch is begun here and ended at the end,
        // so the batch is left in the state it was found in.
        boolean wasDrawing = batch.isDrawing();
        if (wasDrawing) {
            batch.flush();
        } else {
            batch.begin();
        }

        buffer.begin();
        // The buffer is cleared to fully transparent, so pixels the actor does not cover stay
        // see-through.
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // One unit maps to one buffer pixel, with the origin at the bottom-left.
        ortho.setToOrtho2D(0, 0, buffer.getWidth(), buffer.getHeight());
        batch.setProjectionMatrix(ortho);
        transform.idt();
        batch.setTransformMatrix(transform);

        // The actor is drawn at the origin at exactly the requested size. Its old position and
        // size are restored after drawing.
        actor.setPosition(0, 0);
        actor.setSize(width, height);
        // Validating lets layout widgets lay out their children for the new size before they are
        // drawn.
        if (actor instanceof Layout) {
            ((Layout) actor).validate();
        }

        actor.draw(batch, 1f);

        if (debugEnabled) {
            drawDebugCorners(batch, width, height);
        }

        // The flush must come before buffer.end, or the queued draws would land on the screen
        // instead of the buffer.
        batch.flush();
        buffer.end();

        actor.setPosition(oldX, oldY);
        actor.setSize(oldWidth, oldHeight);

        batch.setProjectionMatrix(projectionBackup);
        batch.setTransformMatrix(transformBackup);
        if (!wasDrawing) {
            batch.end();
        }
        return region;
    }

    public void setDebugThickness(int px) {
        // Values below 1 are clamped to 1.
        debugThickness = Math.max(1, px);
    }

    public void setDebugColor(Color color) {
        // A null colour is ignored. The channel values are copied, so later changes to the
        // argument have no effect.
        if (color == null) return;
        debugColor.set(color);
    }

    private void ensureBuffer(int width, int height) {
        width = Math.max(1, width);
        height = Math.max(1, height);
        // Sizes are at least 1 pixel. An existing buffer of the same size is reused; any other
        // size disposes it and builds a new buffer and region.
        if (buffer != null && buffer.getWidth() == width && buffer.getHeight() == height) return;
        if (buffer != null) buffer.dispose();
        buffer = new FrameBuffer(Pixmap.Format.RGBA8888, width, height, false);

        region = new TextureRegion(buffer.getColorBufferTexture());
        // Frame buffer colour textures are stored bottom-up, so the region is flipped vertically
        // to draw upright.
        region.flip(false, true);
        region.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    }

    /**
     * Lazily builds one 1×1 white texture. The batch colour tints it to draw solid rectangles of
     * any colour.
     */
    private void ensureDebugPixel() {
        if (debugPixel != null) return;
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.WHITE);
        pixmap.fill();
        debugPixel = new Texture(pixmap);
        debugPixel.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        pixmap.dispose();
        debugPixelRegion = new TextureRegion(debugPixel);
    }

    private void drawDebugCorners(Batch batch, float width, float height) {
        ensureDebugPixel();
        if (debugPixelRegion == null) return;
        Color oldColor = batch.getColor();
        // The thickness is clamped between 1 and the smaller side, and the corner squares are
        // three times that, at least 6. For example, with thickness 2 the squares are 6 wide, and
        // with thickness 5 they are 15.
        float thickness = Math.min(Math.min(width, height), Math.max(1, debugThickness));
        float black = Math.max(6f, thickness * 3f);

        batch.setColor(debugColor);
        batch.draw(debugPixelRegion, 0, 0, width, thickness);
        batch.draw(debugPixelRegion, 0, height - thickness, width, thickness);
        batch.draw(debugPixelRegion, 0, 0, thickness, height);
        batch.draw(debugPixelRegion, width - thickness, 0, thickness, height);

        // Because y points up here, the marks are red top-left, green top-right, blue bottom-left
        // and yellow bottom-right, which shows the output's orientation.
        batch.setColor(1f, 0f, 0f, 1f);
        batch.draw(debugPixelRegion, 0, height - black, black, black);
        batch.setColor(0f, 1f, 0f, 1f);
        batch.draw(debugPixelRegion, width - black, height - black, black, black);
        batch.setColor(0f, 0f, 1f, 1f);
        batch.draw(debugPixelRegion, 0, 0, black, black);
        batch.setColor(1f, 1f, 0f, 1f);
        batch.draw(debugPixelRegion, width - black, 0, black, black);

        batch.setColor(oldColor);
    }

    /**
     * The fields are nulled, so a second call does nothing and the next render builds a new
     * buffer.
     */
    public void dispose() {
        if (buffer != null) {
            buffer.dispose();
            buffer = null;
            region = null;
        }
        if (debugPixel != null) {
            debugPixel.dispose();
            debugPixel = null;
            debugPixelRegion = null;
        }
    }

    /**
     * Draws whatever the last render produced. It does nothing before the first render or after
     * dispose.
     */
    public void drawDebug(Batch batch, float x, float y, float width, float height) {
        if (batch == null || region == null) return;
        batch.draw(region, x, y, width, height);
    }

    /**
     * Pixels are read while the buffer is bound, and the path is resolved against local storage.
     * Afterwards the given viewport is applied, or the full back buffer when none is given.
     */
    public void savePng(String path, Viewport restoreViewport) {
        if (buffer == null) return;
        buffer.begin();
        Pixmap pixmap = ScreenUtils.getFrameBufferPixmap(0, 0, buffer.getWidth(), buffer.getHeight());
        PixmapIO.writePNG(Gdx.files.local(path), pixmap);
        pixmap.dispose();
        buffer.end();

        if (restoreViewport != null) {
            restoreViewport.apply();
        } else {
            Gdx.gl.glViewport(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());
        }
    }

}
