/*
 * Chat message announcing a dropped peaceful gear item. It stores the item name on top of the
 * has-gift flag and always reports DROPPED_PEACEFUL_GEAR.
 */
package com.dralevia.zombieoutpost.communication.chat.achivement.activity;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.zombieoutpost.communication.ChatMessageType;
import com.dralevia.zombieoutpost.communication.chat.achivement.ActivityMessageDataModel;

public class ActivityPeacefulGearMessageDataModel extends ActivityMessageDataModel {
    private String itemName;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public ActivityPeacefulGearMessageDataModel() {
    }

    @Override
    public void load(JsonValue jsonData) {
        super.load(jsonData);
        // Required key: getString with no default throws if "item_name" is absent, after
        // super.load has already set hasGift.
        this.itemName = jsonData.getString("item_name");
    }

    @Override
    public void write(Json json) {
        super.write(json);
        json.writeValue("item_name", this.itemName);
    }

    @Override
    public ChatMessageType getType() {
        // The type is fixed for this class and does not depend on any loaded data.
        return ChatMessageType.DROPPED_PEACEFUL_GEAR;
    }
}
