/*
 * Reports that a slot reached a new level and whether that upgrade unlocked its machine. fire()
 * sets all three fields on an event from the EventModule and then fires it. machineUnlocked has no
 * setter, so fire() is its only writer here.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

import lombok.Getter;
import lombok.Setter;

public class SlotUpgraded extends Event {

    @Getter
    @Setter
    String slotId;

    @Getter
    @Setter
    int newLevel;

    @Getter
    private boolean machineUnlocked;

    public static void fire(String slotId, int level, boolean unlocked) {
        SlotUpgraded e = API.get(EventModule.class).obtainFreeEvent(SlotUpgraded.class);
        e.slotId = slotId;
        e.newLevel = level;
        e.machineUnlocked = unlocked;
        API.get(EventModule.class).fireEvent(e);
    }
}
