/*
 * Tells listeners that a herb was converted. fire takes a free instance from EventModule, stores
 * the herb on it, which may be null, and fires it.
 */
package com.dralevia.zombieoutpost.events.trade.herbs;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.farm.data.Herb;

public class HerbConvertedEvent extends Event {
    private Herb item;

    public Herb getItem() {
        return item;
    }

    public static void fire(Herb item) {
        HerbConvertedEvent instance = API.get(EventModule.class).obtainFreeEvent(HerbConvertedEvent.class);
        instance.item = item;
        API.get(EventModule.class).fireEvent(instance);
    }
}
