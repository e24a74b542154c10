/*
 * Event with no fields, tagged for AppsFlier as survey_dolphin.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.Event;

@AppsFlierEvent(eventName = "survey_dolphin")
public class SurveyPlayerSegmentationDolphinEvent extends Event {

}
