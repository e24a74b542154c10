/*
 * Event with no fields, tagged for AppsFlier as survey_whale.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.Event;

@AppsFlierEvent(eventName = "survey_whale")
public class SurveyPlayerSegmentationWhaleEvent extends Event {

}
