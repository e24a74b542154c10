/*
 * Chat message announcing a completed location, carrying the global level that was reached and
 * reporting FINISHED_LOCATION as its type.
 */
package com.dralevia.zombieoutpost.communication.chat.achivement.activity;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.zombieoutpost.communication.ChatMessageType;
import com.dralevia.zombieoutpost.communication.chat.achivement.ActivityMessageDataModel;

public class ActivityLocationFinishMessageDataModel extends ActivityMessageDataModel {

    private int completedGlobalLevel;

    public int getCompletedGlobalLevel() {
        return completedGlobalLevel;
    }

    public void setCompletedGlobalLevel(int completedGlobalLevel) {
        this.completedGlobalLevel = completedGlobalLevel;
    }

    @Override
    public void load(JsonValue jsonData) {
        super.load(jsonData);

        // getInt accepts both 7 and "7" here, so this reads the numeric form written below as well
        // as LevelPassActivityModel's string form. A missing key throws.
        this.completedGlobalLevel = jsonData.getInt("global_level");
    }

    @Override
    public void write(Json json) {
        super.write(json);
        // Written as a JSON number, unlike LevelPassActivityModel, which writes the same key as a
        // string.
        json.writeValue("global_level", this.completedGlobalLevel);
    }

    @Override
    public ChatMessageType getType() {
        return ChatMessageType.FINISHED_LOCATION;
    }
}
