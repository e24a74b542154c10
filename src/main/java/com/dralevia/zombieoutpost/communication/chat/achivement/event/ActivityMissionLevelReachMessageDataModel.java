/*
 * Chat message data for reaching a mission level, tagged MISSION_LEVEL_REACH, carrying one integer
 * level that is read and written under the "level" key after the base fields.
 */
package com.dralevia.zombieoutpost.communication.chat.achivement.event;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.zombieoutpost.communication.ChatMessageType;
import com.dralevia.zombieoutpost.communication.chat.achivement.ActivityMessageDataModel;

public class ActivityMissionLevelReachMessageDataModel extends ActivityMessageDataModel {

    private int level;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public ChatMessageType getType() {
        return ChatMessageType.MISSION_LEVEL_REACH;
    }

    @Override
    public void load(JsonValue dataValue) {
        super.load(dataValue);
        // getInt without a default makes libGDX throw when "level" is absent, so incoming data
        // must always carry it; write uses the same key so a saved message loads back.
        level = dataValue.getInt("level");
    }

    @Override
    public void write(Json json) {
        super.write(json);

        json.writeValue("level", level);
    }
}
