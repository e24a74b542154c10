/*
 * Event that carries the MFlagItem passed to fire, stored through setFlagItem before the event is
 * dispatched through EventModule. Listeners read the item back through getFlagItem or the public
 * field.
 */
package com.dralevia.zombieoutpost.events.missions;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.logic.missions.MFlagItem;

public class FlagUnlockedEvent extends Event {
    public MFlagItem flagItem;

    public MFlagItem getFlagItem() {
        return flagItem;
    }

    public void setFlagItem(MFlagItem flagItem) {
        this.flagItem = flagItem;
    }

    public static void fire (MFlagItem flagItem) {
        FlagUnlockedEvent createEvent = API.get(EventModule.class).obtainFreeEvent(FlagUnlockedEvent.class);
        createEvent.setFlagItem(flagItem);
        API.get(EventModule.class).fireEvent(createEvent);
    }
}
