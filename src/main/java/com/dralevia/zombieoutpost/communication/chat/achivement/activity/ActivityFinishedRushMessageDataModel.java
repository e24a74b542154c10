package com.dralevia.zombieoutpost.communication.chat.achivement.activity;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.zombieoutpost.communication.ChatMessageType;
import com.dralevia.zombieoutpost.communication.chat.achivement.ActivityMessageDataModel;

/**
 * Chat message announcing a finished rush event, carrying the player's final rank under the "rank"
 * key as a plain integer.
 */
public class ActivityFinishedRushMessageDataModel extends ActivityMessageDataModel {

    private int rank;

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    @Override
    public void load(JsonValue jsonData) {
        super.load(jsonData);
        // Unlike has_gift, rank has no default: getInt throws if "rank" is missing.
        this.rank = jsonData.getInt("rank");
    }

    @Override
    public void write(Json json) {
        super.write(json);
        json.writeValue("rank", this.rank);
    }

    @Override
    public ChatMessageType getType() {
        return ChatMessageType.FINISHED_RUSH_EVENT;
    }
}
