/*
 * Reports a harvest into the cart: the tile harvested and how many herbs went in. fire takes a
 * pooled instance from the event module, fills it and dispatches it, and reset clears both fields
 * before the instance is reused.
 */
package com.dralevia.zombieoutpost.farm.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.farm.logic.FarmTile;

/**
 * Fired when herbs are harvested from a tile into the cart; count is how many.
 */
public class FarmHarvestEvent extends Event {

    private FarmTile tile;
    private int count;

    public FarmTile getTile() {
        return tile;
    }

    public int getCount() {
        return count;
    }

    public static void fire(FarmTile tile, int count) {
        EventModule eventModule = API.get(EventModule.class);
        FarmHarvestEvent event = eventModule.obtainFreeEvent(FarmHarvestEvent.class);
        event.tile = tile;
        event.count = count;
        eventModule.fireEvent(event);
    }

    @Override
    public void reset() {
        super.reset();
        // Nulling the tile means a pooled event left between uses keeps no reference to a farm
        // tile.
        tile = null;
        count = 0;
    }
}
