/*
 * Chat entry reporting a finished event tier; load reads the tier number after the base fields and
 * write emits it back under the same key.
 */
package com.dralevia.zombieoutpost.communication.chat.achivement.event;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.zombieoutpost.communication.ChatMessageType;
import com.dralevia.zombieoutpost.communication.chat.achivement.ActivityMessageDataModel;

public class EventTierFinishMessageDataModel extends ActivityMessageDataModel {

    private int tier;

    public int getTier() {
        return tier;
    }

    public void setTier(int tier) {
        this.tier = tier;
    }

    @Override
    public ChatMessageType getType() {
        return ChatMessageType.FINISHED_TIER;
    }

    @Override
    public void load(JsonValue jsonValue) {
        super.load(jsonValue);
        // getInt without a default throws when tier is absent, and the value is read from the top
        // level with no payload unwrapping.
        this.tier = jsonValue.getInt("tier");
    }

    @Override
    public void write(Json json) {
        super.write(json);
        json.writeValue("tier", tier);
    }
}
