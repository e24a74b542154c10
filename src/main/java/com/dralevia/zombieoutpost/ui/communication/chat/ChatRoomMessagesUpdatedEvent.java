/*
 * A pooled event signals that the messages of one chat room type changed. fire takes a free
 * instance from EventModule, stores the room type on it and fires it, and listeners read
 * getRoomType to learn which room changed.
 */
package com.dralevia.zombieoutpost.ui.communication.chat;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.ui.communication.rooms.ChatRoomType;

public class ChatRoomMessagesUpdatedEvent extends Event {

	/**
	 * Written only by fire; pooled instances are reused, so each fire overwrites the value.
	 */
	private ChatRoomType roomType;

	public ChatRoomType getRoomType() {
		return roomType;
	}

	public static void fire(ChatRoomType roomType) {
		EventModule eventModule = API.get(EventModule.class);
		ChatRoomMessagesUpdatedEvent chatRoomMessagesUpdatedEvent = eventModule.obtainFreeEvent(ChatRoomMessagesUpdatedEvent.class);
		chatRoomMessagesUpdatedEvent.roomType = roomType;
		eventModule.fireEvent(chatRoomMessagesUpdatedEvent);
	}
}
