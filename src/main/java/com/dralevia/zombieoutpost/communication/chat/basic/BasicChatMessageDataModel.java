/*
 * Carries one text string under the key "message". write adds it after the parent's written
 * fields, and getType marks the message as BASIC.
 */
package com.dralevia.zombieoutpost.communication.chat.basic;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.zombieoutpost.communication.ChatMessageType;
import com.dralevia.zombieoutpost.communication.chat.ChatMessageDataModel;

/**
 * A player's plain text message.
 */
public class BasicChatMessageDataModel extends ChatMessageDataModel {

    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void load(JsonValue json) {
        // Only "message" is read here, and getString with no default throws when the key is
        // absent.
        message = json.getString("message");
    }

    @Override
    public void write(Json json) {
        super.write(json);

        json.writeValue("message", message);
    }

    @Override
    public ChatMessageType getType() {
        return ChatMessageType.BASIC;
    }
}
