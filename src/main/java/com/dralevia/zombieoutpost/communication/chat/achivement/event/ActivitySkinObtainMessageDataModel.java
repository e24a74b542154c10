package com.dralevia.zombieoutpost.communication.chat.achivement.event;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.zombieoutpost.communication.ChatMessageType;
import com.dralevia.zombieoutpost.communication.chat.achivement.ActivityMessageDataModel;

/**
 * Chat message data for obtaining a skin, tagged OBTAINED_MILITARY_SKIN, holding the skin's name.
 * The field is serialized under the key "name", not "skinName", in both directions after the base
 * fields.
 */
public class ActivitySkinObtainMessageDataModel extends ActivityMessageDataModel {

    private String skinName;

    public String getSkinName() {
        return skinName;
    }

    public void setSkinName(String skinName) {
        this.skinName = skinName;
    }

    @Override
    public ChatMessageType getType() {
        return ChatMessageType.OBTAINED_MILITARY_SKIN;
    }

    @Override
    public void load(JsonValue dataValue) {
        super.load(dataValue);
        // getString without a default throws when "name" is missing; it is the same key write
        // emits, so renaming it must change both places.
        skinName = dataValue.getString("name");
    }

    @Override
    public void write(Json json) {
        super.write(json);
        json.writeValue("name", skinName);
    }
}
