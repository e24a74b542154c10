/*
 * Fires a tracking event named spinner_main_reward_unlocked, carrying the reward id and the
 * spinner ticket total passed by the caller.
 */
package com.dralevia.zombieoutpost.events.rush;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@TrackingEvent(eventName = "spinner_main_reward_unlocked")
public class SpinnerMainRewardDropEvent extends Event {

    @TrackingField(fieldName = "reward_id")
    private String rewardId;

    /**
     * Exported as an int under total_spinner_tickets_spent, exactly as the caller passed it, with
     * no conversion.
     */
    @TrackingField(fieldName = "total_spinner_tickets_spent")
    private int totalTicketsSpent;

    public static void fire(String rewardId, int totalTicketsSpent) {
        EventModule eventModule = API.get(EventModule.class);
        SpinnerMainRewardDropEvent event = eventModule.obtainFreeEvent(SpinnerMainRewardDropEvent.class);
        event.rewardId = rewardId;
        event.totalTicketsSpent = totalTicketsSpent;
        eventModule.fireEvent(event);
    }
}
