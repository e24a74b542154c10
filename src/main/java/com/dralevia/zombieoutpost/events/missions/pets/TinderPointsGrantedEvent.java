/*
 * Reports granted points: fire stores the amount in an obtained instance and fires it.
 */
package com.dralevia.zombieoutpost.events.missions.pets;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class TinderPointsGrantedEvent extends Event {
    /**
     * A public field with no getter, so listeners read it directly and can also change it.
     */
    public int tinderPoints;

    public static void fire(int tinderPoints) {
        TinderPointsGrantedEvent tinderPointsGrantedEvent = API.get(EventModule.class)
                .obtainFreeEvent(TinderPointsGrantedEvent.class);
        tinderPointsGrantedEvent.tinderPoints = tinderPoints;
        API.get(EventModule.class).fireEvent(tinderPointsGrantedEvent);
    }
}
