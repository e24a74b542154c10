/*
 * Reports soft tutorial steps as "soft_tutorial" under both @AppsFlierEvent and @TrackingEvent.
 * Both fire overloads obtain an instance and assign all four fields. One takes a last-step flag
 * and leaves subName empty; the other takes a sub-name and clears the flag.
 */
package com.dralevia.engine.events.aq;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@AppsFlierEvent(eventName = "soft_tutorial")
@TrackingEvent(eventName = "soft_tutorial")
public class SoftTutorialEvent extends Event {

    @AppsflierTrackingField(fieldName = "tutorial_name")
    @TrackingField(fieldName = "tutorial_name")
    private String tutorialName;

    @AppsflierTrackingField(fieldName = "step")
    @TrackingField(fieldName = "step")
    private int step;

    @TrackingField(fieldName = "is_last_step")
    boolean isLastStep;

    @TrackingField(fieldName = "sub_name")
    private String subName;

    public static void fire(String tutorialName, int step, boolean isLastStep) {
        EventModule eventModule = API.get(EventModule.class);

        SoftTutorialEvent e = eventModule.obtainFreeEvent(SoftTutorialEvent.class);

        e.tutorialName = tutorialName;
        e.step = step;
        e.isLastStep = isLastStep;
        // Set to empty rather than left alone, so the instance holds no sub-name from any earlier
        // assignment.
        e.subName = "";

        eventModule.fireEvent(e);
    }

    /**
     * For steps of a soft tutorial that are told apart by a name rather than by being the last.
     */
    public static void fire(String tutorialName, int step, String subName) {
        EventModule eventModule = API.get(EventModule.class);

        SoftTutorialEvent e = eventModule.obtainFreeEvent(SoftTutorialEvent.class);

        e.tutorialName = tutorialName;
        e.step = step;
        // Always false in this overload, so a step identified by a sub-name is never marked as the
        // last.
        e.isLastStep = false;
        e.subName = subName;

        eventModule.fireEvent(e);
    }

}
