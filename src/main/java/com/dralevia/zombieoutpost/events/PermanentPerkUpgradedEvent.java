/*
 * Announces a permanent perk upgrade by perk ID; fire writes the field directly and fires, while
 * the setter lets callers fill an event they obtained themselves.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class PermanentPerkUpgradedEvent extends Event {

    String perkId;


    public String getPerkId() {
        return perkId;
    }

    public void setPerkId(String perkId) {
        this.perkId = perkId;
    }

    /**
     * The ID is stored as given, with no check that it is non-null.
     */
    public static void fire(String perkId) {
        PermanentPerkUpgradedEvent event = API.get(EventModule.class).obtainFreeEvent(PermanentPerkUpgradedEvent.class);
        event.perkId = perkId;

        API.get(EventModule.class).fireEvent(event);
    }

}
