/*
 * Passes a chat gift's local data to event listeners when the gift is registered. fire gets an
 * instance from the event module, stores the data on it and dispatches it.
 */
package com.dralevia.zombieoutpost.events.chat;

import com.dralevia.engine.api.API;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class ChatGiftRegisteredEvent extends Event {

    private ChatClient.GiftLocalData giftLocalData;

    public ChatClient.GiftLocalData getGiftLocalData() {
        return giftLocalData;
    }

    public static void fire(ChatClient.GiftLocalData giftLocalData) {
        // The event is obtained from the event module rather than constructed, so its field is
        // always assigned before firing.
        ChatGiftRegisteredEvent event = API.get(EventModule.class).obtainFreeEvent(ChatGiftRegisteredEvent.class);
        event.giftLocalData = giftLocalData;
        API.get(EventModule.class).fireEvent(event);
    }

}
