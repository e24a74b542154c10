/*
 * Chat message announcing a dropped blueprint. It adds an item name to the has-gift flag and
 * always reports DROPPED_BLUEPRINT as its type.
 */
package com.dralevia.zombieoutpost.communication.chat.achivement.activity;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.zombieoutpost.communication.ChatMessageType;
import com.dralevia.zombieoutpost.communication.chat.achivement.ActivityMessageDataModel;

public class ActivityBlueprintDropMessageDataModel extends ActivityMessageDataModel {

    private String itemName;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    @Override
    public void load(JsonValue jsonData) {
        // has_gift is read first, so a payload without it still loads as false before the item
        // name is read.
        super.load(jsonData);
        // The item name is required: getString with no default throws if "item_name" is absent.
        this.itemName = jsonData.getString("item_name");
    }

    @Override
    public void write(Json json) {
        super.write(json);
        json.writeValue("item_name", this.itemName);
    }

    @Override
    public ChatMessageType getType() {
        return ChatMessageType.DROPPED_BLUEPRINT;
    }
}
