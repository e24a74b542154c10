/*
 * Reports that a seed was planted on a tile. fire fills a pooled event with the tile and its id
 * and dispatches it, and reset puts both back to their empty values.
 */
package com.dralevia.zombieoutpost.farm.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.farm.logic.FarmTile;

/**
 * Fired when a seed is planted on a tile.
 */
public class FarmPlantEvent extends Event {

    private FarmTile tile;
    private int tileId;

    public FarmTile getTile() {
        return tile;
    }

    public int getTileId() {
        return tileId;
    }

    public static void fire(FarmTile tile) {
        EventModule eventModule = API.get(EventModule.class);
        FarmPlantEvent event = eventModule.obtainFreeEvent(FarmPlantEvent.class);
        event.tile = tile;
        // A null tile gets id -1, the same value reset leaves, so listeners can test the id
        // without touching the tile.
        event.tileId = tile == null ? -1 : tile.getTileId();
        eventModule.fireEvent(event);
    }

    @Override
    public void reset() {
        super.reset();
        tile = null;
        tileId = -1;
    }
}
