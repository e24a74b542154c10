/*
 * Pairs each kind of player activity with the string name used for it in JSON and with the model
 * class that carries its data.
 */
package com.dralevia.zombieoutpost.communication.activity;

import com.dralevia.zombieoutpost.communication.activity.types.LevelPassActivityModel;
import com.dralevia.zombieoutpost.communication.activity.types.ReachedLocationActivityModel;
import com.dralevia.zombieoutpost.communication.activity.types.TopThreeRushActivityModel;

/**
 * All types of activities that any player can do
 */
public enum GameActivityType {

    LEVEL_PASS("level_pass", LevelPassActivityModel.class),
    REACHED_LOCATION("location_reach", ReachedLocationActivityModel.class),
    TOP_3_IN_RUSH("leaderboard_top_rush", TopThreeRushActivityModel.class),

    ;

    /**
     * GameActivityModel.write puts this value under the "name" key, and
     * ActivityChatMessageDataModel passes it to ChatMessageType.fromString to pick the chat
     * message type.
     */
    private final String name;
    /**
     * ActivityChatMessageDataModel creates instances of this class through libGDX Pools, so each
     * model class needs a public no-argument constructor.
     */
    private final Class<? extends GameActivityModel> modelClass;

    public String getName() {
        return name;
    }

    public Class<? extends GameActivityModel> getModelClass() {
        return modelClass;
    }

    GameActivityType(String name, Class<? extends GameActivityModel> modelClass) {
        this.name = name;
        this.modelClass = modelClass;
    }

}
