/*
 * Pooled tracking event: fire takes a free instance, writes step and stepName and fires it; the
 * annotated fields are reported as step and step_name.
 */
package com.dralevia.engine.events.list;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

/**
 * Tracked when a step of the first tutorial is finished, with its index and name.
 */
@TrackingEvent(eventName = "tutorial_step_complete")
public class TutorialStepCompleteEvent extends Event {

    @TrackingField(fieldName = "step")
    private int step;

    @TrackingField(fieldName = "step_name")
    private String stepName;

    public void setStep(int step) {
        this.step = step;
    }

    public void setStepName(String stepName) {
        this.stepName = stepName;
    }

    /**
     * Both fields are written on every fire, so a reused instance never carries an earlier step
     * into this one.
     */
    public static void fire(int step, String stepName) {
        EventModule eventModule = API.get(EventModule.class);
        TutorialStepCompleteEvent event = eventModule.obtainFreeEvent(TutorialStepCompleteEvent.class);
        event.step = step;
        event.stepName = stepName;
        eventModule.fireEvent(event);
    }
}
