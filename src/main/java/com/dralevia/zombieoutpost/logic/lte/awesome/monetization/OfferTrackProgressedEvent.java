/*
 * Event carrying a track index: quickFire takes a pooled instance from EventModule, sets its track
 * and fires it.
 */
package com.dralevia.zombieoutpost.logic.lte.awesome.monetization;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class OfferTrackProgressedEvent extends Event {
    public int track;

    public static void quickFire(int track) {
        OfferTrackProgressedEvent event = API.get(EventModule.class).obtainFreeEvent(OfferTrackProgressedEvent.class);
        event.track = track;
        API.get(EventModule.class).fireEvent(event);
    }
}
