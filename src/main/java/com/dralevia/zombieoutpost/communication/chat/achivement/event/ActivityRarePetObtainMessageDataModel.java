package com.dralevia.zombieoutpost.communication.chat.achivement.event;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.zombieoutpost.communication.ChatMessageType;
import com.dralevia.zombieoutpost.communication.chat.achivement.ActivityMessageDataModel;

/**
 * Chat message data for obtaining a rare pet, tagged OBTAINED_RARE_PET, holding a single integer
 * rarity number stored as "rarity_number". The base fields are always loaded and written first,
 * then this value.
 */
public class ActivityRarePetObtainMessageDataModel extends ActivityMessageDataModel {

    private int rarityNumber;

    public int getRarityNumber() {
        return rarityNumber;
    }

    public void setRarityNumber(int rarityNumber) {
        this.rarityNumber = rarityNumber;
    }

    @Override
    public void load(JsonValue dataValue) {
        super.load(dataValue);
        // No default is given, so a message without "rarity_number" fails to load instead of
        // falling back to zero; the key matches the one write emits.
        rarityNumber = dataValue.getInt("rarity_number");
    }

    @Override
    public void write(Json json) {
        super.write(json);
        json.writeValue("rarity_number", rarityNumber);
    }


    @Override
    public ChatMessageType getType() {
        return ChatMessageType.OBTAINED_RARE_PET;
    }
}
