/*
 * Signals a change to a smart payload's eligible reward index and carries the SmartPayload so
 * listeners can read it through the getter. fire() stores the caller's reference as given on an
 * event from the EventModule, then fires it.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.logic.shop.SmartPayload;

public class SmartPayloadEligibleRewardIndexUpdatedEvent extends Event {

    private SmartPayload smartPayload;

    public SmartPayload getSmartPayload() {
        return smartPayload;
    }

    public static void fire(SmartPayload smartPayload) {
        SmartPayloadEligibleRewardIndexUpdatedEvent e = API.get(EventModule.class).
            obtainFreeEvent(SmartPayloadEligibleRewardIndexUpdatedEvent.class);

        e.smartPayload = smartPayload;

        API.get(EventModule.class).fireEvent(e);
    }
}
