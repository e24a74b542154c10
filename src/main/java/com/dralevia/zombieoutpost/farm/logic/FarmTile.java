/*
 * Holds one tile's index, its scene object and its shown state, and turns taps into farm actions:
 * click() picks add, plant or harvest from the current state and hands the work to FarmTileManager
 * or FarmManager. The state is set from outside through setState, and every state change or object
 * rebinding toggles the matching child objects so the scene follows the state.
 */
package com.dralevia.zombieoutpost.farm.logic;

import com.dralevia.zombieoutpost.farm.data.FarmTileSaveData;
import com.lorbenia.talos.runtime.scene.GameObject;

import java.util.Locale;

/**
 * One farm tile: its index, its game object in the farm scene and its shown state. The saved
 * state lives in FarmTileSaveData; this class only reflects it.
 */
public class FarmTile {

    /**
     * Shown states. Each one shows the scene child of the same lower-case name, if the tile
     * object has it, and hides the others.
     */
    public enum State {
        LOCKED, UNLOCKED, EMPTY, GROWING, READY
    }

    private final int tileId;
    private GameObject tileGO;
    private boolean clickDisabled;
    private State state = State.LOCKED;

    public FarmTile(int tileId) {
        this.tileId = tileId;
    }

    public int getTileId() {
        return tileId;
    }

    /**
     * Null until the farm scene has bound an object to this tile.
     */
    public GameObject getTileGO() {
        return tileGO;
    }

    /**
     * Reapplies the current state, so an object bound after the state was set still shows it.
     */
    public void setTileGO(GameObject tileGO) {
        this.tileGO = tileGO;
        applyState();
    }

    public void setClickDisabled(boolean clickDisabled) {
        this.clickDisabled = clickDisabled;
    }

    public State getState() {
        return state;
    }

    public FarmTileSaveData getSaveData() {
        return FarmManager.getSaveData().getTileSaveData().get(tileId);
    }

    /**
     * Adds, plants or harvests, whichever the tile's state allows. Ignored while clicks are
     * disabled (the tutorial limits clicks to one tile this way).
     */
    public boolean click() {
        // Returns whether an action happened: the results of addTile and plant, or true for a
        // harvest only when at least one herb was taken; LOCKED tiles do nothing.
        if (clickDisabled) return false;
        switch (state) {
            case UNLOCKED:
                return FarmManager.get().getTileManager().addTile(tileId);
            case EMPTY:
                return FarmManager.plant(tileId);
            case GROWING:
            case READY:
                return FarmManager.harvest(tileId) > 0;
            default:
                return false;
        }
    }

    /**
     * Package-private; in the code shown, only FarmTileManager.updateTilesVisualStates sets the
     * state, deriving it from the save data.
     */
    void setState(State state) {
        this.state = state;
        applyState();
    }

    private void applyState() {
        // Does nothing before the scene binds an object or when it has no children. Children named
        // after the other states are deactivated, and a state whose child is missing is skipped.
        if (tileGO == null || tileGO.getGameObjects() == null) return;
        for (State value : State.values()) {
            GameObject child = tileGO.getChildByName(value.name().toLowerCase(Locale.ENGLISH), false);
            if (child != null) {
                child.active = value == state;
            }
        }
    }
}
