/*
 * Uses the same headless talos setup as the arena test, but with a new player's save. Each named
 * effect is obtained through ParticleActor, and the test checks that the actor it returns reports
 * that same effect name.
 */
package com.dralevia.zombieoutpost.content;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.ParticleActor;
import com.dralevia.engine.resources.Resources;
import com.lorbenia.talos.runtime.RuntimeContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The UI effects that the spinner page (its wheel's sparkle and the chosen slice's) and reward
 * icons obtain by name load from the app's talos export; a missing one stopped the game when the
 * spinner page opened.
 */
public class SpinnerEffectsTest {
    @Rule
    public TemporaryFolder localStorage = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        DownloadedContent.install(localStorage.getRoot().toPath(), true);
        GdxNativesLoader.load();
        Gdx.gl = Gdx.gl20 = DownloadedContent.proxy(GL20.class);
        Gdx.graphics = DownloadedContent.proxy(Graphics.class);
        Resources resources = API.Instance().register(Resources.class, new Resources() {
            @Override
            public void dispose() {
                RuntimeContext.getInstance().disposeContext();
            }
        });
        resources.loadAndInjectTalosProject(Gdx.files.internal("talos"), "default");
    }

    @After
    public void tearDown() {
        // ParticleActor is disposed first, while the GL proxy and the API modules are still in
        // place.
        ParticleActor.dispose();
        Gdx.gl = Gdx.gl20 = null;
        Gdx.graphics = null;
        DownloadedContent.dispose();
    }

    @Test
    public void spinnerAndRewardEffectsLoad() {
        for (String effect : new String[]{"spinner-sparkle", "spinner-sparkle-select", "arrows-up-vfx"}) {
            // The effect's name is also the message, so a failure names the effect that did not
            // load.
            assertEquals(effect, ParticleActor.obtain(effect).getEffectName());
        }
    }
}
