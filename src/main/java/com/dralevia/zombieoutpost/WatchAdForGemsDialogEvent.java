/*
 * Sends tracking events named missing_hc_dialogue, whose action field records one of three steps:
 * show, click or get_reward, one per static fire method. Each method takes an instance from
 * EventModule.obtainFreeEvent, sets the action, then passes it to fireEvent.
 */
package com.dralevia.zombieoutpost;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@TrackingEvent(eventName = "missing_hc_dialogue")
public class WatchAdForGemsDialogEvent extends Event {
    /**
     * Reported under the tracking key action; within this class it is written only by set, with
     * one of the three fixed strings.
     */
    @TrackingField(fieldName = "action")
    String action;

    public static void fireAppear () {
        WatchAdForGemsDialogEvent watchAdForGemsDialogEvent = API.get(EventModule.class).obtainFreeEvent(WatchAdForGemsDialogEvent.class);

        watchAdForGemsDialogEvent.set("show");

        // The action must already be set here, since fireEvent receives the instance as filled.
        API.get(EventModule.class).fireEvent(watchAdForGemsDialogEvent);

    }
    public static void fireClick () {
        WatchAdForGemsDialogEvent watchAdForGemsDialogEvent = API.get(EventModule.class).obtainFreeEvent(WatchAdForGemsDialogEvent.class);

        watchAdForGemsDialogEvent.set("click");

        API.get(EventModule.class).fireEvent(watchAdForGemsDialogEvent);

    }
    public static void fireRewardGet () {
        WatchAdForGemsDialogEvent watchAdForGemsDialogEvent = API.get(EventModule.class).obtainFreeEvent(WatchAdForGemsDialogEvent.class);

        watchAdForGemsDialogEvent.set("get_reward");

        API.get(EventModule.class).fireEvent(watchAdForGemsDialogEvent);
    }
    private void set(String action) {
        this.action = action;
    }
}
