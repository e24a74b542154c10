/*
 * Chat message model that carries one ChatEmoji. It is written by the enum constant name and read
 * back from the same "emoji_id" key, and it reports itself as the EMOJI message type.
 */
package com.dralevia.zombieoutpost.communication.chat.emoji;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.zombieoutpost.communication.ChatMessageType;
import com.dralevia.zombieoutpost.communication.chat.ChatMessageDataModel;
import com.dralevia.zombieoutpost.ui.communication.ChatEmoji;

public class EmojiChatMessageDataModel extends ChatMessageDataModel {

    private ChatEmoji emoji;

    public ChatEmoji getEmoji() {
        return emoji;
    }

    public void setEmoji(ChatEmoji emoji) {
        this.emoji = emoji;
    }

    @Override
    public void load(JsonValue json) {
        // A message with no "emoji_id" falls back to "happy". Any text that names no ChatEmoji
        // constant makes valueOf throw IllegalArgumentException.
        emoji = ChatEmoji.valueOf(json.getString("emoji_id", "happy"));
    }

    @Override
    public void write(Json json) {
        super.write(json);

        // emoji must be set before writing. It is stored by name() so that load can rebuild it
        // with valueOf.
        json.writeValue("emoji_id", emoji.name());
    }

    @Override
    public ChatMessageType getType() {
        return ChatMessageType.EMOJI;
    }
}
