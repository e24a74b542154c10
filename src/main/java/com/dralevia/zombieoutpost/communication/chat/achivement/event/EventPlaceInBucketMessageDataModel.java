/*
 * Chat entry reporting a player's place within an event bucket; load reads the place after the
 * base fields and write emits it back under the same key.
 */
package com.dralevia.zombieoutpost.communication.chat.achivement.event;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.zombieoutpost.communication.ChatMessageType;
import com.dralevia.zombieoutpost.communication.chat.achivement.ActivityMessageDataModel;

public class EventPlaceInBucketMessageDataModel extends ActivityMessageDataModel {
    private int place;
    public int getPlace() {
        return place;
    }

    public void setPlace(int place) {
        this.place = place;
    }

    @Override
    public ChatMessageType getType() {
        return ChatMessageType.PLACE_IN_BUCKET;
    }

    @Override
    public void load(JsonValue jsonValue) {
        super.load(jsonValue);
        // getInt without a default throws when place is absent, and the value is read from the top
        // level with no payload unwrapping.
        this.place = jsonValue.getInt("place");
    }

    @Override
    public void write(Json json) {
        super.write(json);
        json.writeValue("place", place);
    }
}
