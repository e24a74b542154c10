/*
 * Turns the first pointer's touches into tile actions in the farm world. touchDown resets the
 * gesture and works the tile under the finger, touchDragged keeps working tiles along the path,
 * and touchUp clears the gesture. workTileAt unprojects the screen point through the farm
 * viewport, picks the nearest bound tile in range that this gesture has not touched yet, and
 * clicks it. The touched-tile set and the on-tiles flag are the gesture state shared by these
 * three methods, and any open page, screen or dialog blocks input.
 */
package com.dralevia.zombieoutpost.farm.logic.input;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.IntSet;
import com.dralevia.zombieoutpost.farm.logic.FarmManager;
import com.dralevia.zombieoutpost.farm.logic.FarmTile;
import com.dralevia.zombieoutpost.farm.world.Farm;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

/**
 * World input of the farm: a touch on a tile works it (add, plant or harvest), and dragging the
 * finger on from there works every tile it passes within the drag radius, each once per gesture.
 * A gesture that starts on a tile keeps the camera still.
 */
public class FarmDragController extends InputAdapter {

    /**
     * World units around a tile's centre that count as touching it.
     */
    public static final float DRAG_RADIUS = 0.9f;

    /**
     * Static, so it is shared by every controller.
     */
    private static boolean debugEnabled;

    private final Farm farm;
    private final Vector2 tmp = new Vector2();
    /**
     * Ids of the tiles already worked in the current gesture; cleared on touch down and touch up.
     */
    private final IntSet touchedTiles = new IntSet();
    /**
     * Once true, it stays true until touch up, so the rest of the gesture stays consumed.
     */
    private boolean gestureOnTiles;

    public FarmDragController(Farm farm) {
        this.farm = farm;
    }

    /**
     * Shows the drag radius around every tile (see Farm.render).
     */
    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    private boolean isBlocked() {
        return PageManager.isAnyOpen() || CustomScreenManager.isAnyOpen() || DialogManager.isAnyOpen();
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        touchedTiles.clear();
        gestureOnTiles = false;
        // Only pointer 0 drives tiles; other pointers and blocked input are passed on unhandled.
        if (pointer != 0 || isBlocked()) return false;
        gestureOnTiles = workTileAt(screenX, screenY);
        // Returning true marks the event as handled, so processors after this one in an
        // InputMultiplexer do not receive it.
        return gestureOnTiles;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if (pointer != 0 || isBlocked()) return false;
        if (workTileAt(screenX, screenY)) {
            // A drag that begins off the tiles becomes consumed from the first tile it reaches.
            gestureOnTiles = true;
        }
        return gestureOnTiles;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        boolean consumed = gestureOnTiles;
        touchedTiles.clear();
        gestureOnTiles = false;
        return consumed;
    }

    /**
     * Works the nearest tile under the point that this gesture has not touched yet.
     */
    private boolean workTileAt(int screenX, int screenY) {
        farm.getViewport().unproject(tmp.set(screenX, screenY));
        FarmTile nearest = null;
        // Distances are compared squared against the squared radius: a tile 0.8 units away gives
        // 0.64 and counts, while one 1.0 away gives 1.0 against 0.81 and does not.
        float nearestDst = DRAG_RADIUS * DRAG_RADIUS;
        for (FarmTile tile : FarmManager.get().getTileManager().getTiles()) {
            if (tile.getTileGO() == null || touchedTiles.contains(tile.getTileId())) continue;
            Vector2 position = tile.getTileGO().getComponent(TransformComponent.class).worldPosition;
            float dst = position.dst2(tmp);
            // Using <= keeps the later of two tiles at exactly the same distance.
            if (dst <= nearestDst) {
                nearestDst = dst;
                nearest = tile;
            }
        }
        if (nearest == null) return false;
        touchedTiles.add(nearest.getTileId());
        // The tile is marked as touched and true is returned whether or not the click did
        // anything, so a tile whose action was refused is not retried in this gesture.
        nearest.click();
        return true;
    }
}
