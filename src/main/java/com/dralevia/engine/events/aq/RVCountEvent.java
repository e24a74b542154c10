/*
 * Fires a count event only at fixed counts, and the reported name is built from the count itself.
 * checkAndQuickFire always passes the count to RVSpecialCountEvent first, so that day-zero check
 * runs even for counts this class ignores.
 */
package com.dralevia.engine.events.aq;

import com.badlogic.gdx.utils.IntSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.FirebaseEvent;

@AppsFlierEvent(eventName = "rv_count_event")
@FirebaseEvent(eventName = "rs_count_event")
public class RVCountEvent extends Event {

    /**
     * Static and filled once by the block below, then shared by every call. A count of 7 is not in
     * it, so that call returns without firing.
     */
    private static IntSet onlyShootWhen = new IntSet();

    // counts at which the event is fired
    static {
        onlyShootWhen.add(5);
        onlyShootWhen.add(10);
        onlyShootWhen.add(20);
        onlyShootWhen.add(30);
        onlyShootWhen.add(40);
        onlyShootWhen.add(50);
        onlyShootWhen.add(60);
    }

    private int count;


    public static void checkAndQuickFire(int count) {
        RVSpecialCountEvent.checkAndQuickFire(count);

        if(!onlyShootWhen.contains(count)){
            return;
        }

        EventModule eventModule = API.get(EventModule.class);

        RVCountEvent event = eventModule.obtainFreeEvent(RVCountEvent.class);

        event.count = count;

        eventModule.fireEvent(event);
    }

    /**
     * Builds the name from count, so a count of 20 gives "rv_20"; count itself has no field
     * annotation.
     */
    @Override
    public String overrideEventName() {
        return "rv_" + count;
    }
}
