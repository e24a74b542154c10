/*
 * Binds the reached-location activity model to the generic activity chat message base and reports
 * REACHED_LOCATION as the activity type that identifies this kind of message.
 */
package com.dralevia.zombieoutpost.communication.chat.achivement.activitychatmodel;

import com.dralevia.zombieoutpost.communication.activity.GameActivityType;
import com.dralevia.zombieoutpost.communication.activity.types.ReachedLocationActivityModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.ActivityChatMessageDataModel;

public class ReachedLocationChatModel extends ActivityChatMessageDataModel<ReachedLocationActivityModel> {

    @Override
    protected GameActivityType getActivity() {
        return GameActivityType.REACHED_LOCATION;
    }
}
