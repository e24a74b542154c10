/*
 * Event carrying a survey name and a nested array of chosen survey options, filled and fired
 * through the static helper.
 */
package com.dralevia.zombieoutpost.events;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.surveys.SurveyOptionData;

public class SurveyCompletedEvent extends Event {

    private String name;
    private Array<Array<SurveyOptionData>> answers;

    public String getName() {
        return name;
    }

    public Array<Array<SurveyOptionData>> getAnswers() {
        return answers;
    }

    /**
     * Stores the caller's answers array itself rather than a copy, so listeners see the same
     * object the caller holds.
     */
    public static void fire(String name, Array<Array<SurveyOptionData>> answers) {
        EventModule eventModule = API.get(EventModule.class);
        SurveyCompletedEvent surveyCompletedEvent = eventModule.obtainFreeEvent(SurveyCompletedEvent.class);
        surveyCompletedEvent.name = name;
        surveyCompletedEvent.answers = answers;
        eventModule.fireEvent(surveyCompletedEvent);
    }
}
