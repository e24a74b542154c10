package com.dralevia.zombieoutpost.communication.chat.achivement.event;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.zombieoutpost.communication.ChatMessageType;
import com.dralevia.zombieoutpost.communication.chat.achivement.ActivityMessageDataModel;

/**
 * Chat message data for a shovel upgrade, tagged SHOVEL_UPGRADE, holding the reached level as one
 * integer under the "level" key, handled after the base fields in both load and write.
 */
public class ActivityShovelUpgradeMessageDataModel extends ActivityMessageDataModel {

    private int level;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public ChatMessageType getType() {
        return ChatMessageType.SHOVEL_UPGRADE;
    }

    @Override
    public void load(JsonValue dataValue) {
        super.load(dataValue);
        // The key has no default, so a missing "level" makes the load throw; keep it identical to
        // the key used in write so messages round-trip.
        level = dataValue.getInt("level");
    }

    @Override
    public void write(Json json) {
        super.write(json);
        json.writeValue("level", level);
    }
}
