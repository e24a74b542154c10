package com.dralevia.zombieoutpost.communication.chat.achivement.event;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.zombieoutpost.communication.ChatMessageType;
import com.dralevia.zombieoutpost.communication.chat.achivement.ActivityMessageDataModel;

/**
 * Chat message data for killing a boss zombie, tagged KILL_ZOMBIE_BOSS, holding an integer zombie
 * index. Load and write both call the base first and then handle "zombie_index".
 */
public class ActivityZombieBossKillMessageDataModel extends ActivityMessageDataModel {

    private int zombieIndex;

    public int getZombieIndex() {
        return zombieIndex;
    }

    public void setZombieIndex(int zombieIndex) {
        this.zombieIndex = zombieIndex;
    }

    @Override
    public ChatMessageType getType() {
        return ChatMessageType.KILL_ZOMBIE_BOSS;
    }

    @Override
    public void load(JsonValue dataValue) {
        super.load(dataValue);
        // Without a default, a payload lacking "zombie_index" makes libGDX throw; the key must
        // match the one used in write for saved messages to reload.
        zombieIndex = dataValue.getInt("zombie_index");
    }

    @Override
    public void write(Json json) {
        super.write(json);
        json.writeValue("zombie_index", zombieIndex);
    }
}
