/*
 * Base for activity chat messages that carry a has-gift flag; subclasses call super.load and
 * super.write before handling their own keys.
 */
package com.dralevia.zombieoutpost.communication.chat.achivement;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.zombieoutpost.communication.chat.ChatMessageDataModel;

@Deprecated
public abstract class ActivityMessageDataModel extends ChatMessageDataModel {

    private boolean hasGift;


    public void setHasGift(boolean hasGift) {
        this.hasGift = hasGift;
    }

    @Override
    public void load(JsonValue jsonData) {
        // A missing "has_gift" key reads as false instead of throwing.
        this.hasGift = jsonData.getBoolean("has_gift", false);
    }

    @Override
    public void write(Json json) {
        super.write(json);
        json.writeValue("has_gift", hasGift);
    }
}
