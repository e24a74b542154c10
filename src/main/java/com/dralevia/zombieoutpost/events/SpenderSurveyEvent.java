/*
 * Tracking event with two actions. fireShow sends action "show" with an empty response, and
 * fireRespond sends "respond" with the given text. Both go through the private fire, which takes a
 * pooled event from EventModule, fills both tracked fields and fires it.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@TrackingEvent(eventName = "spender_survey")
public class SpenderSurveyEvent extends Event {

    @TrackingField(fieldName = "action")
    private String action;

    @TrackingField(fieldName = "response")
    private String response;

    /**
     * Being private, it leaves fireShow and fireRespond as the only callers, so action is always
     * "show" or "respond".
     */
    private static void fire(String action, String response) {
        EventModule eventModule = API.get(EventModule.class);
        SpenderSurveyEvent surveyPlayerSegmentationWhaleEvent = eventModule.obtainFreeEvent(SpenderSurveyEvent.class);
        surveyPlayerSegmentationWhaleEvent.action = action;
        surveyPlayerSegmentationWhaleEvent.response = response;
        eventModule.fireEvent(surveyPlayerSegmentationWhaleEvent);
    }

    public static void fireShow(){
        fire("show", "");
    }
    public static void fireRespond(String response){
        fire("respond", response);
    }
}
