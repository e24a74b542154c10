/*
 * Logs a chat room visit to AppsFlyer as chat_visited, carrying the room type's enum constant name
 * as room_type.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.ui.communication.rooms.ChatRoomType;

@AppsFlierEvent(eventName = "chat_visited")
public class ChatVisitedEvent extends Event {
	@AppsflierTrackingField(fieldName = "room_type")
	private String roomType;

	public static void fire(ChatRoomType type) {
		ChatVisitedEvent event = API.get(EventModule.class).obtainFreeEvent(ChatVisitedEvent.class);
		// The enum is reduced to its name string, so type must be non-null here.
		event.roomType = type.name();
		API.get(EventModule.class).fireEvent(event);
	}

	@Override
	public int getAppsFlyerLoggingPercent() {
		return 10;
	}
}
