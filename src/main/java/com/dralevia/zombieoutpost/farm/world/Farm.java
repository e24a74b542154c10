/*
 * Owns the farm's camera, viewport and scene renderer. The constructor builds a fixed-width
 * viewport, takes the shared global batch and registers the camera and drag controllers with
 * GameInput. loadScene must run once before update and render do anything with the scene. After
 * that, update advances the camera, the scene objects and FarmManager unless paused. render draws
 * the whole scene and renderTargets draws only the chosen objects, each with its own begin/end on
 * the shared batch.
 */
package com.dralevia.zombieoutpost.farm.world;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.dralevia.engine.api.API;
import com.dralevia.engine.render.PolygonSpriteBatchMultiTextureMULTIBIND;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.screens.FixedWidthViewport;
import com.dralevia.engine.talos.GameObjectRendererPMA;
import com.dralevia.zombieoutpost.data.CameraData;
import com.dralevia.zombieoutpost.farm.logic.FarmManager;
import com.dralevia.zombieoutpost.farm.logic.FarmTile;
import com.dralevia.zombieoutpost.farm.logic.input.FarmDragController;
import com.dralevia.zombieoutpost.game.GameInput;
import com.dralevia.zombieoutpost.game.render.CameraController;
import com.lorbenia.talos.runtime.assets.GameAsset;
import com.lorbenia.talos.runtime.assets.GameAssetType;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.GameObjectRenderer;
import com.lorbenia.talos.runtime.scene.Scene;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;
import com.lorbenia.talos.runtime.scene.render.RenderState;

/**
 * Farm scene holder, made like HomeWorld: it loads the "farm" scene once, binds each farm tile to
 * the scene object "tile-N" (or to a plain object laid out on a grid when the scene has none),
 * draws through the shared global batch and hands its camera and tile input to GameInput.
 */
public class Farm {

    /**
     * Fallback layout for tiles the scene lacks: tile ids fill rows of three from left to right,
     * and rows run downward.
     */
    private static final int GRID_COLUMNS = 3;
    /**
     * Distance in world units between neighbouring fallback tile centres, both across and down.
     */
    private static final float GRID_SPACING = 2.2f;

    /**
     * Only update reads this flag; render keeps drawing while paused.
     */
    private boolean paused = false;

    private final OrthographicCamera camera;
    private final Viewport viewport;
    private final PolygonSpriteBatchMultiTextureMULTIBIND batch;
    private final GameObjectRenderer gameObjectRenderer;
    private final CameraController cameraController;
    private final FarmDragController dragController;

    private Scene activeScene;
    private RenderState renderState;
    private ShapeRenderer debugRenderer;

    public Farm() {
        camera = new OrthographicCamera();
        // The world is 10 units wide; its height follows the screen's aspect ratio.
        viewport = new FixedWidthViewport(10f, camera);
        viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        camera.position.set(0, 0, 0f);
        camera.update();

        // Because the batch is shared, every draw here brackets its own begin and end and sets the
        // farm projection again.
        batch = API.get(Resources.class).getGlobalBatch();
        gameObjectRenderer = new GameObjectRendererPMA();

        cameraController = new CameraController(viewport);
        dragController = new FarmDragController(this);

        // The tile input goes first, so a touch on a tile keeps the camera still.
        API.get(GameInput.class).registerFarmInput(cameraController, dragController);
    }

    public Viewport getViewport() {
        return viewport;
    }

    public CameraController getCameraController() {
        return cameraController;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Loads the farm scene the first time and binds the tiles to it. Later calls do nothing.
     */
    public void loadScene() {
        // This guard keeps the scene and tile bindings from being rebuilt. Nothing here unloads,
        // so the first loaded scene stays.
        if (activeScene != null) return;
        GameAsset<Scene> scene = API.get(Resources.class).getAssetOrLoadSync("farm", GameAssetType.SCENE);
        activeScene = scene.getResource();

        CameraData cameraData = new CameraData();
        cameraData.setZoom(1.13f);
        cameraData.setTop(2);
        cameraData.setBottom(-2);
        cameraController.setFrom(cameraData);

        bindTiles();
        // A zero-time renderer update processes the scene, including the tile objects just added,
        // before the first frame and before the tile visuals are refreshed.
        gameObjectRenderer.update(activeScene.getSelfObject(), 0);
        renderState = new RenderState();
        // Runs after bindTiles, so every tile already has its object when its visual state is
        // applied.
        FarmManager.get().getTileManager().updateTilesVisualStates();
    }

    private void bindTiles() {
        GameObject root = activeScene.getSelfObject();
        Array<FarmTile> tiles = FarmManager.get().getTileManager().getTiles();
        for (FarmTile tile : tiles) {
            // The search is recursive, so a tile object may sit anywhere under the scene root.
            GameObject go = root.getChildByName("tile-" + tile.getTileId(), true);
            if (go == null) {
                go = new GameObject();
                go.setName("tile-" + tile.getTileId());
                go.addComponent(new TransformComponent());
                // Worked example: tile 4 is column 1, row 1, so x = (1 - 1) * 2.2 = 0 and y =
                // -2.2. Tile 0 sits at x = -2.2, y = 0, which centres the middle column on x = 0.
                int column = tile.getTileId() % GRID_COLUMNS;
                int row = tile.getTileId() / GRID_COLUMNS;
                go.getTransformComponent().position.set((column - (GRID_COLUMNS - 1) / 2f) * GRID_SPACING, -row * GRID_SPACING);
                root.addGameObject(go);
            }
            // Every tile ends up bound, either to its scene object or to the fallback.
            tile.setTileGO(go);
        }
    }

    /**
     * Moves the camera, the scene and the farm clock; does nothing while paused or unloaded.
     */
    public void update(float dt) {
        // While paused FarmManager.update is skipped too, so the farm clock stops with the camera
        // and scene.
        if (paused || activeScene == null) return;
        cameraController.update(dt);
        gameObjectRenderer.update(activeScene.getSelfObject(), dt);
        FarmManager.get().update(dt);
    }

    public void render() {
        // Applied every frame because other drawing on the shared batch may have changed the GL
        // viewport since the last frame.
        viewport.apply();
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        if (activeScene != null) {
            camera.update();
            gameObjectRenderer.buildRenderStateAndRender(batch, camera, renderState, activeScene.getSelfObject());
        }
        // end is called even when no scene is loaded, so begin and end always pair.
        batch.end();

        // Drawn after batch.end, because a ShapeRenderer cannot draw while the batch is open.
        if (FarmDragController.isDebugEnabled() && activeScene != null) {
            renderDragDebug();
        }
    }

    /**
     * Circles of the drag radius around every bound tile.
     */
    private void renderDragDebug() {
        if (debugRenderer == null) {
            // Created on the first debug frame, so runs without debug never allocate one.
            debugRenderer = new ShapeRenderer();
        }
        debugRenderer.setProjectionMatrix(camera.combined);
        debugRenderer.begin(ShapeRenderer.ShapeType.Line);
        debugRenderer.setColor(Color.YELLOW);
        for (FarmTile tile : FarmManager.get().getTileManager().getTiles()) {
            // Tiles not yet bound to an object are skipped.
            if (tile.getTileGO() == null) continue;
            Vector2 position = tile.getTileGO().getComponent(TransformComponent.class).worldPosition;
            debugRenderer.circle(position.x, position.y, FarmDragController.DRAG_RADIUS, 32);
        }
        debugRenderer.end();
    }

    /**
     * Draws only the given objects in list order with the farm camera.
     */
    public void renderTargets(Array<GameObject> targets) {
        viewport.apply();
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        if (activeScene != null) {
            camera.update();
            // Objects are drawn one by one without building a render state, so the list order
            // alone sets the draw order.
            for (GameObject gameObject : targets) {
                gameObjectRenderer.renderObject(batch, gameObject);
            }
        }
        batch.end();
    }
}
