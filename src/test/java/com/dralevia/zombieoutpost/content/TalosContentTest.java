/*
 * Loads the app's talos export and the desert's downloaded export under two names, then builds the
 * game data and Prefabs pools and checks that every object the game obtains by name is there. The
 * first test walks every desert level: survivor prefabs, the collision surface, spawn and exit
 * markers, order spots and station slots. It then checks the home base and the pet and mission
 * enemy skins. The second test loads the ASM map's export straight from the content folder and
 * dresses that map's survivors and characters from its XML. Lookups pass "desert" or "asm-map" for
 * assets in a downloaded export, and no name for the app's own.
 */
package com.dralevia.zombieoutpost.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.XmlReader;
import com.esotericsoftware.spine.SkeletonData;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.CharacterData;
import com.dralevia.zombieoutpost.data.LevelData;
import com.dralevia.zombieoutpost.data.SurvivorData;
import com.dralevia.zombieoutpost.data.SurvivorInstanceData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.game.gamelogic.Prefabs;
import com.dralevia.zombieoutpost.logic.petrun.PetRunFightSystem;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionEnemies;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.lorbenia.talos.runtime.RuntimeContext;
import com.lorbenia.talos.runtime.assets.GameAssetType;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.Prefab;
import com.lorbenia.talos.runtime.scene.Scene;
import com.lorbenia.talos.runtime.scene.components.PaintSurfaceComponent;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The talos exports a new player's trade and home worlds load: the app's export and the desert's,
 * read by Resources through the talos runtime as the game reads them after download, give the
 * prefab pools their objects (each starting character's and survivor's skin, the throwing items),
 * and each desert level's scene holds what the level's parser and the level data ask for.
 */
public class TalosContentTest {
    @Rule
    public TemporaryFolder localStorage = new TemporaryFolder();

    private Resources resources;

    @Before
    public void setUp() throws Exception {
        // "desert" adds the desert's groups, so its export is in local storage at the path loaded
        // at the end of setUp.
        DownloadedContent.install(localStorage.getRoot().toPath(), true, "desert");
        GdxNativesLoader.load();
        // textures load on a GL that does nothing
        Gdx.gl = Gdx.gl20 = DownloadedContent.proxy(GL20.class);
        Gdx.graphics = DownloadedContent.proxy(Graphics.class);
        // only the talos part of Resources is set up here, so only the talos contexts are let go
        resources = API.Instance().register(Resources.class, new Resources() {
            @Override
            public void dispose() {
                RuntimeContext.getInstance().disposeContext();
            }
        });
        resources.loadAndInjectTalosProject(Gdx.files.internal("talos"), "default");
        // This is the location-talos category's unzipped folder for local id "desert", the name
        // under which the scenes are requested below.
        resources.loadAndInjectTalosProject(Gdx.files.local("resourcesDownloads/location-talos/unzipped/desert"), "desert");
    }

    @After
    public void tearDown() {
        Gdx.gl = Gdx.gl20 = null;
        Gdx.graphics = null;
        DownloadedContent.dispose();
    }

    @Test
    public void tradeAndHomeWorldsFindTheirObjects() {
        GameData gameData = GameData.get();
        // Location, character and survivor data are all loaded before the prefab pools are built
        // and drawn from.
        gameData.loadLocationData();
        gameData.loadCharactersData();
        gameData.loadSurvivorsData();

        Prefabs prefabs = new Prefabs();
        // Core prefabs come before the desert's, which are taken from the "desert" context.
        prefabs.loadCorePrefabs();
        prefabs.loadDesertPrefabs("desert");
        // Every character key in the data is obtained as a worker, so a character without a skin
        // in the worker skeleton fails here.
        for (String character : gameData.getCharacterMap().keys()) {
            // throws for a skin the skeleton lacks
            assertNotNull(prefabs.obtainWorker(character).getComponent(SpineRendererComponent.class).skeleton.getSkin());
        }
        // the trading pass worker (subscriptions page, trade outpost) is a character of the data
        assertNotNull(prefabs.obtainTradingPassWorker().getComponent(SpineRendererComponent.class).skeleton.getSkin());
        assertNotNull(prefabs.obtainZombie().getComponent(SpineRendererComponent.class).skeleton);
        assertNotNull(prefabs.obtainScavenger().getComponent(SpineRendererComponent.class).skeleton);
        assertNotNull(prefabs.obtainWorkerCrate().getChildByName("worker-box", true).getComponent(SpineRendererComponent.class).skeleton);
        assertNotNull(prefabs.obtainFreeCrate().getComponent(SpineRendererComponent.class).skeleton);
        assertNotNull(prefabs.obtainTipIcon());
        assertNotNull(prefabs.obtainGiftIcon(CustomCurrency.SEED));
        assertNotNull(prefabs.obtainTargetIcon());
        // Each throwable item's prefab must hold a child named "empty".
        for (String item : new String[] {"molotov-cocktail", "gas", "oil", "fire-starter"}) {
            assertNotNull(item, prefabs.obtainItemToThrow(item).getChildByName("empty", false));
        }

        // Level indexes are zero-based: with three metadata entries, fetchLevelData is called for
        // 0, 1 and 2.
        for (int level = 0; level < gameData.getLocationArray().first().getLevelMetaData().size; level++) {
            LevelData levelData = gameData.fetchLevelData("desert", level);
            for (SurvivorInstanceData survivor : levelData.getSurvivors()) {
                // Every survivor the level lists must be obtainable as a customer with a skeleton.
                assertNotNull(prefabs.obtainRandomCustomer(survivor.getName()).getComponent(SpineRendererComponent.class).skeleton);
            }
            Scene scene = (Scene) resources.getAssetOrLoadSync(levelData.getMapName(), GameAssetType.SCENE, "desert").getResource();
            // World.processCollision reads the surface's pixels over its whole size
            PaintSurfaceComponent surface = scene.findGameObjects("collision").first().getComponent(PaintSurfaceComponent.class);
            TextureAtlas.AtlasSprite collision = surface.getGameResource().getResource();
            // A surface 512 by 256 in size, for example, needs a region at least 512 wide and 256
            // tall.
            assertTrue(collision.getRegionWidth() >= surface.size.x && collision.getRegionHeight() >= surface.size.y);
            for (String required : new String[] {"*.scavengerPoint", "*.scavengerSpawn", "*.scavengerExit", "*.orders",
                    "*.chefspawn*", "data.customerspawn", "data.customerexit"}) {
                // The patterns may contain '*', and each must match exactly one object, so either
                // a missing marker or a duplicate fails.
                assertEquals(required, 1, scene.findGameObjects(required).size);
            }
            // Every child of the one orders object needs both a tip location and a worker
            // location.
            for (GameObject order : scene.findGameObjects("*.orders").first().getGameObjects()) {
                assertNotNull(order.getChildByName("tiplocation", false));
                assertNotNull(order.getChildByName("workerlocation", false));
            }
            GameObject slots = scene.findGameObjects("slots").first();
            // The counts must be equal, so both an extra slot object in the scene and a slot
            // missing from it fail.
            assertEquals(levelData.getSlotSortedArray().size, slots.getGameObjects().size);
            for (String slot : levelData.getSlotSortedArray()) {
                GameObject slotObject = slots.getChildByName(slot, false);
                assertNotNull(slot, slotObject.getChildByName("main", false));
                assertNotNull(slot, slotObject.getChildByName("station1", false));
            }
        }

        // The home base scene comes from the desert's export; its character and mannequin sit
        // under the root's "container" child.
        Scene home = (Scene) resources.getAssetOrLoadSync("home-base", GameAssetType.SCENE, "desert").getResource();
        GameObject container = home.root.getChildByName("container", false);
        assertNotNull(container.getChildByName("character", true));
        assertNotNull(container.getChildByName("maneken", true));
        // These prefabs are requested without a name, so they must be in the app's own export.
        for (String prefab : new String[] {"character", "home-peaceful-maneken", "peaceful-profit-change"}) {
            assertFalse(prefab, resources.getAssetOrLoadSync(prefab, GameAssetType.PREFAB).isBroken());
        }

        // the pet run's page dresses its enemy in the zombie pet of each win count
        SkeletonData pets = (SkeletonData) resources.getAssetOrLoadSync("character-pets", GameAssetType.SKELETON).getResource();
        // Win counts 0 to 9, each at index 0, must name existing pet skins.
        for (int wins = 0; wins < 10; wins++) {
            assertNotNull(pets.findSkin(PetRunFightSystem.getIndexedEnemyString(wins, 0)));
        }
        // and the other mission modes' pages theirs (zombie hunt, endless graveyard, library run)
        SkeletonData workers = (SkeletonData) resources.getAssetOrLoadSync("character-workers", GameAssetType.SKELETON).getResource();
        // One check per entry of fullSkins, with the count passed to getSkinForCount.
        for (int wins = 0; wins < MissionEnemies.fullSkins.size; wins++) {
            assertNotNull(workers.findSkin(MissionEnemies.getSkinForCount(wins)));
        }
    }

    /**
     * The ASM map's own customer and worker (asm-data, flagged asm) come from the ASM map's export,
     * dressed as Prefabs dresses them: the survivor's name, the character's "characters/" skin.
     */
    @Test
    public void theAsmMapDressesItsOwnCustomerAndWorker() {
        // The ASM export and data are read straight from src/main/content, not from local storage.
        resources.loadAndInjectTalosProject(new FileHandle("src/main/content/asm-talos/asm-map-1"), "asm-map");
        FileHandle data = new FileHandle("src/main/content/asm-data/asm-map-1");
        XmlReader reader = new XmlReader();
        // Each survivor's prefab is dressed with the survivor's name, and the skeleton must then
        // report that same skin.
        for (XmlReader.Element element : reader.parse(data.child("survivors.xml")).getChildrenByName("survivor")) {
            SurvivorData survivor = new SurvivorData(element);
            SpineRendererComponent spine = prefabObject(survivor.getPrefab()).getComponent(SpineRendererComponent.class);
            spine.setAndUpdateSkin(survivor.getName());
            assertEquals(survivor.getName(), spine.skeleton.getSkin().getName());
        }
        for (XmlReader.Element element : reader.parse(data.child("characters.xml")).getChildrenByName("character")) {
            CharacterData character = new CharacterData(element);
            SpineRendererComponent spine = prefabObject(character.getPrefab()).getComponent(SpineRendererComponent.class);
            // Characters use the name with a "characters/" prefix, the same way Prefabs dresses
            // workers.
            spine.setAndUpdateSkin("characters/" + character.getName());
            assertEquals("characters/" + character.getName(), spine.skeleton.getSkin().getName());
        }
    }

    /**
     * Each call makes a fresh copy from the "asm-map" context, so every survivor and character is
     * dressed on its own object.
     */
    private GameObject prefabObject(String prefab) {
        return MiscUtils.copyPrefab((Prefab) resources.getAssetOrLoadSync(prefab, GameAssetType.PREFAB, "asm-map").getResource());
    }
}
