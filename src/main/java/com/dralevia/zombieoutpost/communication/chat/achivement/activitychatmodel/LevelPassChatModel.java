/*
 * Binds the level-pass activity model to the generic activity chat message base and reports
 * LEVEL_PASS as its activity type, so the base can tag the message.
 */
package com.dralevia.zombieoutpost.communication.chat.achivement.activitychatmodel;

import com.dralevia.zombieoutpost.communication.activity.GameActivityType;
import com.dralevia.zombieoutpost.communication.activity.types.LevelPassActivityModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.ActivityChatMessageDataModel;

public class LevelPassChatModel extends ActivityChatMessageDataModel<LevelPassActivityModel> {

    @Override
    protected GameActivityType getActivity() {
        return GameActivityType.LEVEL_PASS;
    }
}
