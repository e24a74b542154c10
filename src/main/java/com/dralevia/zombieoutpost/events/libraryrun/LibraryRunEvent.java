/*
 * Reports a finished library run to tracking: fire() fills an event from the EventModule with the
 * level reached and the outcome's name, then fires it. The annotations publish both fields under
 * the tracked names.
 */
package com.dralevia.zombieoutpost.events.libraryrun;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;
import com.dralevia.zombieoutpost.events.ModeEvent;

@TrackingEvent(eventName = "library_run")
public class LibraryRunEvent extends ModeEvent {

    /** Level reached in this run. Victory = levelIndex - 1; otherwise levelIndex */
    @TrackingField(fieldName = "library_level")
    protected int libraryRunLevel;

    /** Name of the run outcome */
    @TrackingField(fieldName = "outcome")
    protected String outcome;

    public static void fire(int levelIndex, Outcome outcome) {
        LibraryRunEvent instance = API.get(EventModule.class).obtainFreeEvent(LibraryRunEvent.class);
        // A win at levelIndex 5 records 4, while any other outcome at 5 records 5. The outcome
        // must be non-null, because name() is called on it below.
        instance.libraryRunLevel = outcome == Outcome.WIN
            ? levelIndex - 1
            : levelIndex;
        instance.outcome = outcome.name();
        API.get(EventModule.class).fireEvent(instance);
    }
}
