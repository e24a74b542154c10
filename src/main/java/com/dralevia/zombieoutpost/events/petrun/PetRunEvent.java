/*
 * Fills a pooled tracking event with a pet-run outcome name and level, then fires it through the
 * shared event module, which sends it as pet_run.
 */
package com.dralevia.zombieoutpost.events.petrun;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;
import com.dralevia.zombieoutpost.events.ModeEvent;

@TrackingEvent(eventName = "pet_run")
public class PetRunEvent extends ModeEvent {

    @TrackingField(fieldName = "outcome")
    protected String outcome;

    @TrackingField(fieldName = "pet_level")
    protected int petRunLevel;

    public static void fire(int level, ModeEvent.Outcome outcome) {
        PetRunEvent petRunEvent = API.get(EventModule.class).obtainFreeEvent(PetRunEvent.class);
        // A win reports one level below the argument: level 5 with WIN records 4, while any other
        // outcome records 5 as given.
        petRunEvent.petRunLevel = outcome == Outcome.WIN ? level - 1 : level;
        petRunEvent.outcome = outcome.name();
        API.get(EventModule.class).fireEvent(petRunEvent);
    }
}
