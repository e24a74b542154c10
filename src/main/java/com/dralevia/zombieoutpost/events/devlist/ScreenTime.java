/*
 * Sends the saved play-time totals as "gameplay_progress" to both tracking targets. fire gets an
 * instance from the event module, fills it through the inherited configure, then dispatches it.
 */
package com.dralevia.zombieoutpost.events.devlist;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;

@AppsFlierEvent(eventName = "gameplay_progress")
@TrackingEvent(eventName = "gameplay_progress")
public class ScreenTime extends ScreenTimeGenericEvent {

    public static void fire() {
        ScreenTime event = API.get(EventModule.class).obtainFreeEvent(ScreenTime.class);

        event.configure();

        API.get(EventModule.class).fireEvent(event);
    }

}
