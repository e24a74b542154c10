/*
 * Chat message model for a support message that carries one text body. It is read from and written
 * to the "message" key, and it reports itself as the SUPPORT message type.
 */
package com.dralevia.zombieoutpost.communication.chat.support;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.zombieoutpost.communication.ChatMessageType;
import com.dralevia.zombieoutpost.communication.chat.ChatMessageDataModel;

public class SupportMessageChatDataModel extends ChatMessageDataModel {

    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void load(JsonValue json) {
        // No default is given, so libGDX throws IllegalArgumentException when the "message" key is
        // absent.
        message = json.getString("message");
    }

    @Override
    public void write(Json json) {
        super.write(json);

        // This uses the same key that load reads, so a written message round-trips.
        json.writeValue("message", message);
    }

    @Override
    public ChatMessageType getType() {
        return ChatMessageType.SUPPORT;
    }
}
