/*
 * Chat entry for being last to break an event barrier, holding the place and an event id. load
 * fills both after the base load, taking the id from the mapName key, while write adds only place
 * after the base fields.
 */
package com.dralevia.zombieoutpost.communication.chat.achivement.event;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.zombieoutpost.communication.ChatMessageType;
import com.dralevia.zombieoutpost.communication.chat.achivement.ActivityMessageDataModel;

public class EventLastBarrierBreakModel extends ActivityMessageDataModel {
    private int place;
    private String eventId;
    public int getPlace() {
        return place;
    }

    public void setPlace(int place) {
        this.place = place;
    }

    public String getEventId() {
        return eventId;
    }

    @Override
    public ChatMessageType getType() {
        return ChatMessageType.LAST_TO_BREAK_BARRIER;
    }

    @Override
    public void load(JsonValue jsonValue) {
        super.load(jsonValue);
        // Both reads have no default and throw when a key is absent, so place and mapName must sit
        // at the top level; no payload unwrapping happens here.
        this.place = jsonValue.getInt("place");
        this.eventId = jsonValue.getString("mapName");
    }

    @Override
    public void write(Json json) {
        super.write(json);
        json.writeValue("place", place);
    }
}
