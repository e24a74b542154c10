/*
 * Sends an AppsFlyer daily_reward event with two integers, event_number and reward_number, which
 * fire copies from its arguments unchanged. Both fields are assigned on the obtained instance
 * before fireEvent, so the fired event always carries the values passed to this call.
 */
package com.dralevia.engine.events.aq;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

/**
 * Triggered when user claims daily reward
 */
@AppsFlierEvent(eventName = "daily_reward")
public class DailyRewardEvent extends Event {

    @AppsflierTrackingField(fieldName = "event_number")
    private int eventNumber;

    @AppsflierTrackingField(fieldName = "reward_number")
    private int rewardNumber;

    public static void fire(int eventNumber, int rewardNumber) {
        EventModule eventModule = API.get(EventModule.class);
        DailyRewardEvent event = eventModule.obtainFreeEvent(DailyRewardEvent.class);

        event.eventNumber = eventNumber;
        event.rewardNumber = rewardNumber;

        eventModule.fireEvent(event);
    }

}
