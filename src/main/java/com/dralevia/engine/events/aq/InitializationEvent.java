/*
 * Carries one timed startup step as an Ocean custom event and is used by GameStartFunnel.
 * GameStartFunnel.start sets eventType to initiation and fills stepName and stepStartTime. finish
 * derives stepTime as now minus stepStartTime and timeFromStart as now minus the funnel's global
 * start, sets result from InitializationResult, and marks the event finished. send sets
 * firstSession to 1 or 0 just before firing. For example, a step started at 1000 ms and finished
 * at 1250 ms gets a stepTime of 250.
 */
package com.dralevia.engine.events.aq;

import com.dralevia.engine.events.OceanEvent;
import com.dralevia.engine.events.OceanTrackingField;

@OceanEvent(eventName = "custom")
public class InitializationEvent extends BaseOceanEvent {

    /** Custom event type for identifying what type of event it is (e.g. "initiation"). */
    @OceanTrackingField(fieldName = "event_type")
    private String eventType = "custom";

    /**
     * eventSubType keeps its default "custom" unless a caller sets it; GameStartFunnel never
     * changes it.
     */
    @OceanTrackingField(fieldName = "event_subtype")
    private String eventSubType = "custom";

    @OceanTrackingField(fieldName = "first_session")
    private int firstSession;

    @OceanTrackingField(fieldName = "result")
    private String result;

    @OceanTrackingField(fieldName = "step_name")
    private String stepName;


    /**
     * stepStartTime and finished carry no tracking annotation. They are bookkeeping for
     * GameStartFunnel, whose trySendAll uses finished to decide which cached steps it may send.
     */
    private long stepStartTime;
    private boolean finished;

    /** Duration of the step in millis */
    @OceanTrackingField(fieldName = "step_time")
    private long stepTime;

    /** Time since the global start time */
    @OceanTrackingField(fieldName = "time_from_start")
    private long timeFromStart;

    public long getStepStartTime() {
        return stepStartTime;
    }

    public void setStepStartTime(long stepStartTime) {
        this.stepStartTime = stepStartTime;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public String getStepName() {
        return stepName;
    }

    public void setStepName(String stepName) {
        this.stepName = stepName;
    }

    public long getStepTime() {
        return stepTime;
    }

    public void setStepTime(long stepTime) {
        this.stepTime = stepTime;
    }

    public long getTimeFromStart() {
        return timeFromStart;
    }

    public void setTimeFromStart(long timeFromStart) {
        this.timeFromStart = timeFromStart;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getEventSubType() {
        return eventSubType;
    }

    public void setEventSubType(String eventSubType) {
        this.eventSubType = eventSubType;
    }

    public void setFirstSession(int firstSession) {
        this.firstSession = firstSession;
    }
}
