/*
 * Fires an event with no data through the event module; the module is fetched once and reused for
 * both obtaining and firing.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class RescueBonusSkillAppliedEvent extends Event {

    public static void fire() {
        EventModule eventModule = API.get(EventModule.class);
        RescueBonusSkillAppliedEvent rescueBonusSkillAppliedEvent = eventModule.obtainFreeEvent(RescueBonusSkillAppliedEvent.class);

        eventModule.fireEvent(rescueBonusSkillAppliedEvent);

    }

}
