/*
 * Checks the arena content against the app's own talos export, loaded through a Resources instance
 * registered with the API over a headless libGDX setup, by resolving the pedestal prefab, its
 * Spine animations and child objects, and the flyout effects by name. setUp calls install first,
 * because install puts in place the Gdx.files proxy that the internal("talos") lookup needs.
 * tearDown clears the GL and graphics globals that setUp set, then hands the rest back to
 * DownloadedContent.dispose.
 */
package com.dralevia.zombieoutpost.content;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.lorbenia.talos.runtime.RuntimeContext;
import com.lorbenia.talos.runtime.assets.GameAssetType;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.Prefab;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * What the arena asks of the app's talos export, read by Resources as the game reads it: the
 * arena page's pedestal copies the "leaderboard" prefab, plays each league's animation on its
 * background and binds the top three's character, name and pet slots; an arena fight spawns the
 * bone flyout effects on every hit.
 */
public class ArenaContentTest {
    @Rule
    public TemporaryFolder localStorage = new TemporaryFolder();

    private Resources resources;

    @Before
    public void setUp() throws Exception {
        // install goes first because it sets Gdx.files, which the internal("talos") handle at the
        // end of setUp reads through; false leaves the save without a player.
        DownloadedContent.install(localStorage.getRoot().toPath(), false);
        // Native libraries are loaded before any texture or other GL-backed asset is created from
        // the export.
        GdxNativesLoader.load();
        // Every GL20 and Graphics call answers with false, zero or null, so the export's textures
        // and shaders can be created without a display.
        Gdx.gl = Gdx.gl20 = DownloadedContent.proxy(GL20.class);
        Gdx.graphics = DownloadedContent.proxy(Graphics.class);
        // The override releases only the talos runtime context, the one part of Resources that
        // setUp loads.
        resources = API.Instance().register(Resources.class, new Resources() {
            @Override
            public void dispose() {
                RuntimeContext.getInstance().disposeContext();
            }
        });
        // Internal handles resolve under src/main/assets, so this reads src/main/assets/talos
        // under the name "default".
        resources.loadAndInjectTalosProject(Gdx.files.internal("talos"), "default");
    }

    @After
    public void tearDown() {
        Gdx.gl = Gdx.gl20 = null;
        Gdx.graphics = null;
        DownloadedContent.dispose();
    }

    @Test
    public void arenaPedestalAndFightFindTheirObjects() {
        // The prefab is copied, so the lookups below run on an object tree like the one the arena
        // page places on its pedestal.
        GameObject pedestal = MiscUtils.copyPrefab((Prefab) resources.getAssetOrLoadSync("leaderboard", GameAssetType.PREFAB).getResource());
        SpineRendererComponent background = pedestal.getChildByName("leaderboard-bg", true).getComponent(SpineRendererComponent.class);
        // Each league in LEAGUES is tried in turn, so a league whose leaderboard animation is
        // missing from the background skeleton stops the test at that league.
        for (MissionsManager.Leagues.LeaguesData league : MissionsManager.Leagues.LEAGUES) {
            // throws for an animation the skeleton lacks
            background.animationState.setAnimation(0, league.getLeaderboardAnimation(), true);
        }
        // Rank 2, for example, needs "character-2", "character-2-text" and "animal-2" somewhere
        // under the pedestal.
        for (int rank = 1; rank <= 3; rank++) {
            assertNotNull(pedestal.getChildByName("character-" + rank, true));
            assertNotNull(pedestal.getChildByName("character-" + rank + "-text", true));
            assertNotNull(pedestal.getChildByName("animal-" + rank, true));
        }
        // The effect's name is the assertion message, so a failure names the broken VFX asset.
        for (String effect : new String[] {"vfx-BoneFlyout-bounce", "vfx-BoneFlyout-longDrop"}) {
            assertFalse(effect, resources.getAssetOrLoadSync(effect, GameAssetType.VFX).isBroken());
        }
    }
}
