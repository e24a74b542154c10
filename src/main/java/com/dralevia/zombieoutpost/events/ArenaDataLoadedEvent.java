package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.arena.response.ArenaEnterResponseData;

public class ArenaDataLoadedEvent extends Event {

    private ArenaEnterResponseData data;

    public ArenaEnterResponseData getData() {
        return data;
    }

    public void setData(ArenaEnterResponseData data) {
        this.data = data;
    }

    /**
     * Attaches the arena response before firing, so listeners receive it through getData.
     */
    public static void fire(ArenaEnterResponseData data) {
        ArenaDataLoadedEvent event = API.get(EventModule.class).obtainFreeEvent(ArenaDataLoadedEvent.class);
        event.setData(data);
        API.get(EventModule.class).fireEvent(event);
    }
}
