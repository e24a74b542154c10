/*
 * Loads the home-base scene for the current trade location, puts the player character and a
 * mannequin where the scene's placeholder objects were, and then updates and draws the scene with
 * the shared global batch. The constructor registers the event listener and the home input. A
 * scene is loaded by loadScene or by a HOME navigation event. After that, update and render are
 * called each frame. Save-data events re-dress the character or the mannequin in place. The
 * objects that were swapped in are tracked so that dispose can detach them before it disposes the
 * scene.
 */
package com.dralevia.zombieoutpost.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.engine.render.PolygonSpriteBatchMultiTextureMULTIBIND;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.screens.FixedWidthViewport;
import com.dralevia.engine.talos.GameObjectRendererPMA;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.CameraData;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.missions.save.MilitaryGearSaveData;
import com.dralevia.zombieoutpost.events.MissionItemSkinVisibilityChangeEvent;
import com.dralevia.zombieoutpost.events.PeacefulItemEquipChanged;
import com.dralevia.zombieoutpost.events.missions.MilitaryGearSkinEquippedEvent;
import com.dralevia.zombieoutpost.events.missions.PlayerCharacterChangedEvent;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.gamelogic.HomeWorldInteraction;
import com.dralevia.zombieoutpost.game.render.CameraController;
import com.dralevia.zombieoutpost.logic.TradeLevelManager;
import com.dralevia.zombieoutpost.logic.tutorial.features.TradeGearFeature;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.TradeGearPage;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;
import com.dralevia.zombieoutpost.utils.CharacterGOWrapper;
import com.lorbenia.talos.runtime.assets.GameAsset;
import com.lorbenia.talos.runtime.assets.GameAssetType;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.GameObjectRenderer;
import com.lorbenia.talos.runtime.scene.Prefab;
import com.lorbenia.talos.runtime.scene.Scene;
import com.lorbenia.talos.runtime.scene.components.DataComponent;
import com.lorbenia.talos.runtime.scene.components.RendererComponent;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;
import com.lorbenia.talos.runtime.scene.render.RenderState;
import com.lorbenia.talos.runtime.vfx.ParticleEffectInstance;
import com.lorbenia.talos.runtime.vfx.render.SpriteBatchParticleRenderer;

import java.util.Iterator;

public class HomeWorld implements EventListener, Disposable {

    /**
     * This flag is only stored and returned; update and render in this class never read it.
     */
    private boolean paused = false;

    private CharacterGOWrapper characterWrapper;
    private CharacterGOWrapper mannequinWrapper;

    /**
     * Holds the objects that swapPlaceHolder inserted, the character and the mannequin, so that
     * dispose can detach each of them from its parent.
     */
    private final Array<GameObject> activeGameObjects = new Array<>();

    /**
     * Name of the location whose scene is currently loaded; reloadSceneIfChanged does no loading
     * while this equals the current location name.
     */
    private String currentLoadedLocation = "";
    private Scene activeScene;
    private final OrthographicCamera camera;
    private Viewport viewport;

    private final SpriteBatchParticleRenderer vfxRenderer;
    ParticleEffectInstance debugInstance;

    private PolygonSpriteBatchMultiTextureMULTIBIND batch;
    private final GameObjectRenderer gameObjectRenderer;

    /**
     * Null means no scene has been loaded; loadScene checks this, and dispose sets it back to
     * null.
     */
    private GameAsset<Scene> sceneGameAsset;

    /**
     * Rebuilt on every scene load so that render state built for an earlier scene is not reused.
     */
    private RenderState renderState;
    private GameObject activePetGameObject;

    public Viewport getViewport() {
        return viewport;
    }

    public CameraController getCameraController() {
        return cameraController;
    }

    private final InputProcessor worldInteraction;

    public InputProcessor getWorldInteraction() {
        return worldInteraction;
    }

    private final CameraController cameraController;
    public SpriteBatchParticleRenderer getVfxRenderer() {
        return vfxRenderer;
    }

    public Scene getActiveScene() {
        return activeScene;
    }

    /**
     * The viewport is sized to the current screen straight away, so the camera has valid
     * dimensions before any scene exists. The particle renderer shares the global batch and the
     * viewport camera, and it is set to premultiplied alpha to match GameObjectRendererPMA.
     */
    public HomeWorld() {
        API.get(EventModule.class).registerEventListener(this);

        camera = new OrthographicCamera();
        viewport = new FixedWidthViewport(10f, camera);
        viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        camera.position.set(0, 0, 0f); /* we center the camera */
        camera.update();

        batch = API.get(Resources.class).getGlobalBatch();

        vfxRenderer = new SpriteBatchParticleRenderer(viewport.getCamera(), batch);
        vfxRenderer.setPMA(true);

        gameObjectRenderer = new GameObjectRendererPMA();

        worldInteraction = new HomeWorldInteraction(this);
        cameraController = new CameraController(viewport);

        // The camera controller and the world interaction are registered as home input together,
        // so both receive input while the home view is active.
        API.get(GameInput.class).registerHomeInput(cameraController, worldInteraction);
    }

    public boolean isPaused() {
        return paused;
    }

    public CharacterGOWrapper getCharacterWrapper() {
        return characterWrapper;
    }

    public CharacterGOWrapper getMannequinWrapper() {
        return mannequinWrapper;
    }

    /**
     * Loads only when no scene asset is held. Once a scene is loaded, later location changes reach
     * this class only through onNavigationEvent.
     */
    public void loadScene() {
        if (sceneGameAsset == null) {
            reloadSceneIfChanged();
        }
    }

    @EventHandler
    public void onNavigationEvent(NavigationCompletedEvent navigationCompletedEvent) {
        // Only arriving at HOME triggers a reload, and even then it is skipped when the location
        // name has not changed.
        if (navigationCompletedEvent.getState() == Navigation.NavigationState.HOME) {
            reloadSceneIfChanged();
        }
    }

    /**
     * The scene asset is loaded synchronously for the current location name, and the scene is
     * configured. Its transforms are updated once with a dt of 0, so objects have positions before
     * the first frame. The location name is recorded last, so an exception anywhere above leaves
     * the old name in place and the next call tries the load again.
     */
    private void reloadSceneIfChanged() {
        String location = TradeLevelManager.getCurrentLocation().getName();
        if (!currentLoadedLocation.equals(location)) {
            // This means we have changed zone;

            GameAsset<Scene> scene = API.get(Resources.class).getAssetOrLoadSync("home-base", GameAssetType.SCENE, location);

            activeScene = scene.getResource();
            configureScene(scene);

            sceneGameAsset =  scene;

            // bake transforms once after loading
            gameObjectRenderer.update(activeScene.getSelfObject(), 0);
            renderState = new RenderState();
            currentLoadedLocation = TradeLevelManager.getCurrentLocation().getName();
        }
    }

    /**
     * The main character must be configured before the mannequin, because configureMannequin uses
     * characterWrapper to set an animation.
     */
    private void configureScene(GameAsset<Scene> scene) {
        configureCamera();
        configureMainChar(scene);
        configureMannequin(scene);

        updatePet();
    }

    /**
     * Every location gets the same fixed camera framing; the controller takes its values from this
     * CameraData.
     */
    private void configureCamera() {
        CameraData cameraData = new CameraData();
        cameraData.setZoom(1.13f);
        cameraData.setTop(2);
        cameraData.setBottom(-2);
        cameraData.setY(1.5f);
        cameraData.setX(-1);
        cameraController.setFrom(cameraData);
    }

    /**
     * The scene must contain a "container" object with a "character" object below it; if either is
     * missing, a NullPointerException follows. The wrapper builds its own object, which takes the
     * placeholder's transform, loops idle on track 0, and is then dressed from save data.
     */
    private void configureMainChar(GameAsset<Scene> scene) {
        GameObject container = scene.getResource().root.getChildByName("container", false);
        GameObject placeHolderGO = container.getChildByName("character", true);

        characterWrapper = new CharacterGOWrapper();
        GameObject go = characterWrapper.getCharacterGO();

        swapWithPlaceHolder(container, placeHolderGO, go);

        characterWrapper.getAnimationState().setAnimation(0, "idle", true);

        updateMainChar();
    }

    /**
     * Reads the chosen character and the current military loadout from the missions save data on
     * every call. This runs on scene load and after each of three gear or character events.
     */
    private void updateMainChar() {
        MissionsSaveData missionsData = API.get(SaveData.class).get().getMissionsData();
        MilitaryGearSaveData militaryGearSaveData = missionsData.getMilitaryGearSaveData();
        characterWrapper.initializeMilitary(missionsData.getCharacter(), militaryGearSaveData.getCurrentLoadout());
    }

    /**
     * Unlike the player character, the mannequin object comes from a prefab and is then wrapped.
     * It is swapped into the "maneken" placeholder and dressed. A "peaceful-profit-change" object
     * is then built, raised 2 units, scaled to 1.8 with a renderer fakeOffsetY of -100, and added
     * as a child of the mannequin.
     */
    private void configureMannequin(GameAsset<Scene> scene) {
        GameObject go = buildGo("home-peaceful-maneken");

        GameObject container = scene.getResource().root.getChildByName("container", false);

        // place holder hook will be replaced now with the mannequin for the home scene
        GameObject placeHolderGO = container.getChildByName("maneken", true);
        swapWithPlaceHolder(container, placeHolderGO, go);

        mannequinWrapper = new CharacterGOWrapper(go);

        updateMannequin();

        GameObject peacefulGO = buildGo("peaceful-profit-change");
        TransformComponent peacefulTransform = peacefulGO.getComponent(TransformComponent.class);
        peacefulTransform.position.y += 2f;

        RendererComponent peacefulGORend = peacefulGO.getComponentAssignableFrom(RendererComponent.class);
        peacefulGORend.fakeOffsetY = -100;

        peacefulTransform.scale.set(1.8f, 1.8f);

        go.addGameObject(peacefulGO);

        // The UI widget gets both the profit object and the mannequin it hangs from, so GameUI's
        // layout must already exist when a scene loads.
        API.get(GameUI.class).getBaseUILayout().getMainLayout().getPeacefulDisplayWidget().setPeacefulPrefabGO(peacefulGO, go);

        characterWrapper.getAnimationState().setAnimation(0, "idle", true);
    }

    /**
     * The mannequin draws on other data than the main character: the character comes from the
     * missions global player data, and the gear from the equipped peaceful gear.
     */
    private void updateMannequin() {
        String mannequinCharacter = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().getCharacter();
        PlayerData playerData = API.get(SaveData.class).get();
        mannequinWrapper.initializePeaceful(mannequinCharacter, playerData.getEquippedPeacefulGear());
    }

    /**
     * Copies the placeholder's position, scale and rotation onto the target. It adds the target
     * before removing the placeholder, and records the target so that dispose can detach it later.
     */
    private void swapWithPlaceHolder(GameObject container, GameObject placeholder, GameObject target) {
        TransformComponent placeHolderTransform = placeholder.getTransformComponent();
        target.getTransformComponent().position.set(placeHolderTransform.position);
        target.getTransformComponent().scale.set(placeHolderTransform.scale);
        target.getTransformComponent().rotation = placeHolderTransform.rotation;
        container.addGameObject(target);

        container.removeObject(placeholder);

        activeGameObjects.add(target);
    }

    /**
     * Detaches the current pet from its parent and stops tracking it; when no pet is set, nothing
     * happens.
     */
    private void updatePet() {
        // remove current pet if exists

        if (activePetGameObject != null) {
            removeGameObjectFromScene(activePetGameObject);
            activeGameObjects.removeValue(activePetGameObject, true);
        }
    }

    /**
     * Loads the prefab asset synchronously if it is not already loaded, and returns the object
     * that MiscUtils.copyPrefab builds from it.
     */
    protected GameObject buildGo(String prefabName){
        GameAsset<Prefab> peacefulPrefabGA = API.get(Resources.class).getAssetOrLoadSync(prefabName, GameAssetType.PREFAB);
        Prefab peacefulPrefab = peacefulPrefabGA.getResource();
        return MiscUtils.copyPrefab(peacefulPrefab);
    }

    /**
     * Does nothing until a scene is loaded. The camera controller moves first, so the scene update
     * and the next render use this frame's camera.
     */
    public void update(float dt) {
        if (activeScene == null) {
            return;
        }

        cameraController.update(dt);

        if (activeScene != null) {
            gameObjectRenderer.update(activeScene.getSelfObject(), dt);
        }
    }

    /**
     * The batch begins and ends on every call, even with no scene loaded, so begin and end calls
     * stay paired. The camera is updated right before drawing so this frame's controller changes
     * reach camera.combined.
     */
    public void render() {

        viewport.apply();

        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        if (activeScene != null) {
            camera.update();
            renderTalos();
        }

        batch.end();
    }

    /**
     * Needs a loaded scene; with activeScene null, getSelfObject throws. render calls this only
     * after it has checked for a scene.
     */
    public void renderTalos() {
        gameObjectRenderer.buildRenderStateAndRender(batch, camera, renderState, activeScene.getSelfObject());
    }

    /**
     * Walks the tree depth first. Inactive or editor-hidden objects are skipped along with all
     * their children. An object is collected when its renderer is visible and its DataComponent
     * has a "light" string. A renderer with childrenVisible false stops the descent, and objects
     * with no renderer always descend. For example, a visible object with a light entry and
     * childrenVisible false is added, but its children are never visited.
     */
    private void buildSeparateRenderState(Array<GameObject> targetObjects, Array<GameObject> separateRenderState) {
        for (GameObject gameObject : targetObjects) {

            if (!gameObject.active || !gameObject.isEditorVisible()) continue;

            boolean renderChildren = true;
            if (gameObject.hasComponentType(RendererComponent.class)) {
                RendererComponent component = gameObject.getComponentAssignableFrom(RendererComponent.class);
                renderChildren = component.childrenVisible;
                if (component.visible) {
                    if (gameObject.hasComponent(DataComponent.class)) {
                        DataComponent data = gameObject.getComponent(DataComponent.class);
                        if (data.getStringOrNull("light") != null)
                            separateRenderState.add(gameObject);
                    }
                }
            }

            if (renderChildren && gameObject.getGameObjects() != null) {
                buildSeparateRenderState(gameObject.getGameObjects(), separateRenderState);
            }
        }
    }

    /**
     * Draws only the given objects, in list order, one by one, with no render state built. The
     * parameter hides the renderState field, which is not used here.
     */
    public void renderTargets(Array<GameObject> renderState) {
        viewport.apply();

        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        if (activeScene != null) {
            camera.update();

            for (GameObject gameObject : renderState) {
                gameObjectRenderer.renderObject(batch, gameObject);
            }

        }

        batch.end();
    }


    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * The three handlers below rebuild the main character from save data whenever its skins, gear
     * or chosen character change.
     */
    @EventHandler
    public void onMissionItemSkinVisibilityChangeEvent(MissionItemSkinVisibilityChangeEvent event) {
        updateMainChar();
    }

    @EventHandler
    public void onMilitaryGearSkinEquippedEvent(MilitaryGearSkinEquippedEvent event) {
        updateMainChar();
    }

    @EventHandler
    public void onPlayerAvatarChangedEvent(PlayerCharacterChangedEvent event) {
        updateMainChar();
    }

    /**
     * A change to peaceful gear re-dresses only the mannequin; the main character is left alone.
     */
    @EventHandler
    public void onItemEquipChanged(PeacefulItemEquipChanged event) {
        updateMannequin();
    }

    /**
     * Tracked objects are detached from their parents before the scene is disposed. The list, the
     * asset and the scene are then cleared.
     */
    @Override
    public void dispose() {
        for (GameObject go : activeGameObjects) {
            removeGameObjectFromScene(go);
        }

        if (activeScene != null) {
            activeScene.dispose();
        }
        activeGameObjects.clear();
        sceneGameAsset = null;
        activeScene = null;
    }

    /**
     * Objects with no parent are left alone.
     */
    private void removeGameObjectFromScene(GameObject go) {
        GameObject parent = go.getParent();

        if (parent != null) {
            // remove from parent
            parent.removeObject(go);

        }
    }

    /**
     * Opens the trade gear page only while the TradeGearFeature tutorial step is ACTIVE; at any
     * other time a hit does nothing.
     */
    public void onMannequinHit() {
        if (API.get(TutorialFeatureManager.class).getFeature(TradeGearFeature.class).getState() == TutorialFeatureManager.FeatureState.ACTIVE) {
            PageManager.show(TradeGearPage.class);
        }
    }

    /**
     * At global level 0 a character hit does nothing; from level 1 on it opens the looting page.
     */
    public void onCharacterHit() {
        PlayerData playerData = API.get(SaveData.class).get();

        if (playerData.globalLevel >= 1) {
            PageManager.show(LootingPage.class);
        }
    }
}
