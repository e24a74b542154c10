/*
 * Binds the top-three rush activity model to the generic activity chat message base and reports
 * TOP_3_IN_RUSH as the activity type for this chat message.
 */
package com.dralevia.zombieoutpost.communication.chat.achivement.activitychatmodel;

import com.dralevia.zombieoutpost.communication.activity.GameActivityType;
import com.dralevia.zombieoutpost.communication.activity.types.TopThreeRushActivityModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.ActivityChatMessageDataModel;

public class TopThreeRushChatModel extends ActivityChatMessageDataModel<TopThreeRushActivityModel> {

    @Override
    protected GameActivityType getActivity() {
        return GameActivityType.TOP_3_IN_RUSH;
    }
}
