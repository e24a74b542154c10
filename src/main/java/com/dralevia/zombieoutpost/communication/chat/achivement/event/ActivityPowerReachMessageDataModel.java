/*
 * Adds one int, the reached power value, to the base activity chat message. load and write each
 * let the parent handle its fields first and then handle "value", so the key must stay the same in
 * both.
 */
package com.dralevia.zombieoutpost.communication.chat.achivement.event;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.zombieoutpost.communication.ChatMessageType;
import com.dralevia.zombieoutpost.communication.chat.achivement.ActivityMessageDataModel;

/**
 * Chat message for reaching a power value. It carries only the value on top of the base activity fields.
 */
public class ActivityPowerReachMessageDataModel extends ActivityMessageDataModel {

    private int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public ChatMessageType getType() {
        return ChatMessageType.POWER_REACH;
    }

    @Override
    public void load(JsonValue dataValue) {
        super.load(dataValue);
        // getInt with no default throws when "value" is absent, instead of reading 0.
        value = dataValue.getInt("value");
    }

    @Override
    public void write(Json json) {
        super.write(json);

        json.writeValue("value", value);
    }
}
