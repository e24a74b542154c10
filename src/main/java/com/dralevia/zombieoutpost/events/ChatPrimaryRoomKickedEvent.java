package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.ui.communication.rooms.ChatRoomType;

public class ChatPrimaryRoomKickedEvent extends Event {

	private ChatRoomType roomType;

	/**
	 * @return type of the chat room from which the player has been kicked out
	 */
	public ChatRoomType getRoomType() {
		return roomType;
	}

	public static void fire(ChatRoomType type) {
		// A null room type drops the event silently, so listeners never see a null type.
		if(type == null){
			return;
		}
		ChatPrimaryRoomKickedEvent event = API.get(EventModule.class).obtainFreeEvent(ChatPrimaryRoomKickedEvent.class);
		event.roomType = type;
		API.get(EventModule.class).fireEvent(event);
	}
}
