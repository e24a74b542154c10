/*
 * Passes a Cost in some ICurrency to listeners. fire() stores the given reference on an event from
 * the EventModule, and getCost() returns that same reference, so listeners see whatever the
 * caller's Cost holds.
 */
package com.dralevia.zombieoutpost.events.missions;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class DroneSearchForPartCostChangedEvent extends Event {

    private Cost<ICurrency> cost;

    public Cost<ICurrency> getCost() {
        return cost;
    }

    public static void fire(Cost<ICurrency> cost){
        EventModule eventModule = API.get(EventModule.class);
        final DroneSearchForPartCostChangedEvent event = eventModule.obtainFreeEvent(DroneSearchForPartCostChangedEvent.class);
        event.cost = cost;
        eventModule.fireEvent(event);
    }
}
