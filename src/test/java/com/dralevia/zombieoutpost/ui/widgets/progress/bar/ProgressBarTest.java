/*
 * Unit test of ProgressBar drawing without a GPU. The libGDX globals get headless files, mock
 * graphics and a GL20 proxy that does nothing, and a custom 8 by 4 texture backs the fill region.
 * Each check draws the bar into a proxy Batch that adds up the widths of texture draws. The fill
 * width can then be compared with the value's share of the bar.
 */
package com.dralevia.zombieoutpost.ui.widgets.progress.bar;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import java.lang.reflect.Proxy;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A progress bar draws its fill as wide as its value's share of the bar, and moves to a new value
 * at its speed.
 */
public class ProgressBarTest {

    /**
     * Created once, after GL is set, because the Texture constructor makes GL calls.
     */
    private static Texture texture;
    /**
     * Total width drawn during the last fillWidth call.
     */
    private float drawnWidth;

    /** No GPU here: GL calls do nothing, and the texture only gives the fill its size. */
    @BeforeClass
    public static void setUpGraphics() {
        Gdx.files = new HeadlessFiles();
        Gdx.graphics = new MockGraphics();
        // Every GL call answers the neutral value for its return type, so texture creation and
        // binding go through without a context.
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class},
                (proxy, method, args) -> neutral(method.getReturnType()));
        // Custom data that is already prepared: upload goes through consumeCustomData, which does
        // nothing here, and the texture takes its 8 by 4 size.
        texture = new Texture(new TextureData() {
            public TextureDataType getType() { return TextureDataType.Custom; }
            public boolean isPrepared() { return true; }
            public void prepare() { }
            public Pixmap consumePixmap() { return null; }
            public boolean disposePixmap() { return false; }
            public void consumeCustomData(int target) { }
            public int getWidth() { return 8; }
            public int getHeight() { return 4; }
            public Pixmap.Format getFormat() { return Pixmap.Format.RGBA8888; }
            public boolean useMipMaps() { return false; }
            public boolean isManaged() { return false; }
        });
    }

    /**
     * Answers zero, false or null by return type. A proxy method with a primitive return type
     * cannot answer null, which would fail to unbox.
     */
    private static Object neutral(Class<?> type) {
        if (type == int.class) return 0;
        if (type == float.class) return 0f;
        if (type == boolean.class) return false;
        return null;
    }

    /** Records the width of the fill that the bar draws. */
    private Batch recordingBatch() {
        return (Batch) Proxy.newProxyInstance(Batch.class.getClassLoader(), new Class<?>[]{Batch.class}, (proxy, method, args) -> {
            // Only the nine-argument draw(Texture, x, y, width, height, u, v, u2, v2) counts, and
            // its fourth argument is the width. Widths add up in case the fill is drawn in several
            // pieces.
            if (method.getName().equals("draw") && args.length == 9 && args[0] instanceof Texture) {
                drawnWidth += (Float) args[3];
            }
            // A new white Color on each call, so the bar never receives null and any change it
            // makes never touches Color.WHITE itself.
            if (method.getReturnType() == Color.class) return new Color(Color.WHITE);
            return neutral(method.getReturnType());
        });
    }

    private float fillWidth(ProgressBar bar) {
        drawnWidth = 0;
        // A parent alpha of 1, so nothing is faded.
        bar.draw(recordingBatch(), 1f);
        return drawnWidth;
    }

    @Test
    public void fillShowsTheValueAndMovesToANewOneAtItsSpeed() {
        ProgressBar bar = new ProgressBar(null, new TextureAtlas.AtlasRegion(texture, 0, 0, 8, 4), Color.WHITE);
        bar.setSize(200, 20);
        bar.setMaxProgress(100);
        // true applies the value at once, so the first draw already shows 25 of 100: 25 / 100 ×
        // 200 = 50.
        bar.setCurrentProgress(25, true);
        assertEquals(50, fillWidth(bar), 0.01f);

        // Default speed is 50 a second: half a second moves it from 25 to 50.
        bar.setCurrentProgress(75);
        bar.act(0.5f);
        assertEquals(100, fillWidth(bar), 0.01f);
        // A further full second would carry it to 100, but it stops at the target 75, giving 75 /
        // 100 × 200 = 150.
        bar.act(1f);
        assertEquals(75, bar.getCurrentProgress(), 0.001f);
        assertEquals(150, fillWidth(bar), 0.01f);
    }
}
