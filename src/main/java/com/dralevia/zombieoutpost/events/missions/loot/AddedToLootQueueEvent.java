/*
 * Carries one MilitaryGear item; with no fire helper here, the gear reaches the event only through
 * setGear.
 */
package com.dralevia.zombieoutpost.events.missions.loot;

import com.dralevia.engine.events.Event;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;

public class AddedToLootQueueEvent extends Event {

    private MilitaryGear gear;

    public MilitaryGear getGear() {
        return gear;
    }

    public void setGear(MilitaryGear gear) {
        this.gear = gear;
    }

}
