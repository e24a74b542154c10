/*
 * Tracks the daily reward notification as daily_reward_notification with an action field. The two
 * fire methods differ only in the action text: fireAppear sends "appear" and fireClick sends
 * "click", both through the private set.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@TrackingEvent(eventName = "daily_reward_notification")
public class DailyRewardDialogEvent extends Event {

    @TrackingField(fieldName = "action")
    String action;

    public static void fireAppear() {
        DailyRewardDialogEvent dailyRewardDialogEvent = API.get(EventModule.class).obtainFreeEvent(
            DailyRewardDialogEvent.class);
        dailyRewardDialogEvent.set("appear");
        API.get(EventModule.class).fireEvent(dailyRewardDialogEvent);
    }

    public static void fireClick() {
        DailyRewardDialogEvent dailyRewardDialogEvent = API.get(EventModule.class).obtainFreeEvent(
            DailyRewardDialogEvent.class);
        dailyRewardDialogEvent.set("click");
        API.get(EventModule.class).fireEvent(dailyRewardDialogEvent);
    }

    /**
     * Kept private so the action can only be one of the two values the fire methods pass.
     */
    private void set(String action) {
        this.action = action;
    }
}
