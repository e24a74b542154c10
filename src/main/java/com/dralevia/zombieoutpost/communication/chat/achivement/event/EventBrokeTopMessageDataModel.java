/*
 * Chat entry for breaking into the top places of an event, storing the place. Unlike its sibling
 * entries it overrides read(Json, JsonValue) instead of load, and write adds place after the base
 * fields.
 */
package com.dralevia.zombieoutpost.communication.chat.achivement.event;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.zombieoutpost.communication.ChatMessageType;
import com.dralevia.zombieoutpost.communication.chat.achivement.ActivityMessageDataModel;

public class EventBrokeTopMessageDataModel extends ActivityMessageDataModel {

    private int place;

    public int getPlace() {
        return place;
    }

    @Override
    public ChatMessageType getType() {
        return ChatMessageType.BROKE_TOP;
    }

    @Override
    public void read(Json json, JsonValue jsonValue) {
        super.read(json, jsonValue);
        // getInt without a default throws when place is absent, so the incoming JSON must carry
        // it.
        place = jsonValue.getInt("place");
    }

    @Override
    public void write(Json json) {
        super.write(json);
        json.writeValue("place", place);
    }
}
