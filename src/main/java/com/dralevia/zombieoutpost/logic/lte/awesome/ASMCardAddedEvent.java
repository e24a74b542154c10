/*
 * Carries a card id and count to listeners: fire takes a pooled instance from the event module,
 * fills both fields, then dispatches it through that same module.
 */
package com.dralevia.zombieoutpost.logic.lte.awesome;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class ASMCardAddedEvent extends Event {

    private String cardId;
    private int count;

    public String getCardId() {
        return cardId;
    }

    public int getCount() {
        return count;
    }

    public static void fire(String id, int count) {
        ASMCardAddedEvent event = API.get(EventModule.class).obtainFreeEvent(ASMCardAddedEvent.class);
        event.cardId = id;
        event.count = count;
        API.get(EventModule.class).fireEvent(event);
    }
}
