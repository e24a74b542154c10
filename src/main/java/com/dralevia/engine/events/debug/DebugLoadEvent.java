/*
 * Debug event holding one load-state string, annotated under the name debug_load for three
 * trackers, each with the field name load_state. quickFire obtains an instance from EventModule,
 * turns user params off, sets the state and fires it through EventModule.
 */
package com.dralevia.engine.events.debug;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.FirebaseEvent;
import com.dralevia.engine.events.FirebaseEventField;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@AppsFlierEvent(eventName = "debug_load")
@FirebaseEvent(eventName = "debug_load")
@TrackingEvent(eventName = "debug_load")
public class DebugLoadEvent extends Event {

    @TrackingField(fieldName = "load_state")
    @FirebaseEventField(fieldName = "load_state")
    @AppsflierTrackingField(fieldName = "load_state")
    private String loadState;

    public String getLoadState() {
        return loadState;
    }

    public void setLoadState(String loadState) {
        this.loadState = loadState;
    }

    public static void quickFire(String loadState) {
        EventModule eventModule = API.get(EventModule.class);
        DebugLoadEvent debugLoadEvent = eventModule.obtainFreeEvent(DebugLoadEvent.class);
        // Set before firing so this event goes out without user parameters; the state string
        // itself is passed on unchanged, null included.
        debugLoadEvent.setIgnoreUserParams(true);
        debugLoadEvent.setLoadState(loadState);
        API.get(EventModule.class).fireEvent(debugLoadEvent);
    }

    /**
     * Overrides the base class so this event always answers true for the app check.
     */
    @Override
    public boolean isAppCheck() {
        return true;
    }
}
