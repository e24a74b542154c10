/*
 * Carries the name of an equipped skin. fire() sets it through setSkin() on an event from the
 * EventModule and fires it.
 */
package com.dralevia.zombieoutpost.events.missions;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class MilitaryGearSkinEquippedEvent extends Event {

    private String skin;

    public String getSkin() {
        return skin;
    }

    public void setSkin(String skin) {
        this.skin = skin;
    }


    public static void fire(String skin) {

        MilitaryGearSkinEquippedEvent event = API.get(EventModule.class).obtainFreeEvent(MilitaryGearSkinEquippedEvent.class);
        event.setSkin(skin);
        API.get(EventModule.class).fireEvent(event);
    }

    @Override
    public void reset() {
        super.reset();
        skin = null;
    }
}
