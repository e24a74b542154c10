/*
 * Tracks completion of a quest, sending the campaign and quest identifiers as strings under
 * quest_campaign and quest_number. fire stores both arguments without any checks, then fires the
 * event.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@TrackingEvent(eventName = "idle_fight_quest_complete")
public class IdleFightQuestCompleteEvent extends Event {

	@TrackingField(fieldName = "quest_campaign")
	private String campaign;

	@TrackingField(fieldName = "quest_number")
	private String quest;

	public static void fire(String campaign, String quest) {
		EventModule eventModule = API.get(EventModule.class);
		IdleFightQuestCompleteEvent event = eventModule.obtainFreeEvent(IdleFightQuestCompleteEvent.class);

		event.campaign = campaign;
		event.quest = quest;

		eventModule.fireEvent(event);
	}
}
