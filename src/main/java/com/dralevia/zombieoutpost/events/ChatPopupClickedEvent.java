/*
 * Hands the clicked chat popup's message data to listeners: fire obtains an event, stores the
 * message and fires it, using one EventModule reference for both calls.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class ChatPopupClickedEvent extends Event {

	private ChatClient.MessageData messageData;

	/**
	 * @return message
	 */
	public ChatClient.MessageData getMessageData() {
		return messageData;
	}

	public static void fire(ChatClient.MessageData messageData) {
		EventModule module = API.get(EventModule.class);
		ChatPopupClickedEvent event = module.obtainFreeEvent(ChatPopupClickedEvent.class);
		event.messageData = messageData;
		module.fireEvent(event);
	}
}
