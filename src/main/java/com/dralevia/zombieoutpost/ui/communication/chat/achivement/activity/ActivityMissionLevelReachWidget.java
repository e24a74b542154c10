/*
 * Chat widget for mission level activity messages; the inherited AActivityMessageWidget behaviour
 * is kept, and only the message box choice is supplied.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.achivement.activity;

import com.dralevia.zombieoutpost.communication.chat.achivement.event.ActivityMissionLevelReachMessageDataModel;
import com.dralevia.zombieoutpost.ui.communication.chat.achivement.AActivityMessageWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityMessageBox;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityMissionLevelMessageBox;

public class ActivityMissionLevelReachWidget extends AActivityMessageWidget<ActivityMissionLevelReachMessageDataModel> {

    @Override
    protected ActivityMessageBox<ActivityMissionLevelReachMessageDataModel> getMessageBox() {
        // Returns a new ActivityMissionLevelMessageBox on every call, typed to
        // ActivityMissionLevelReachMessageDataModel to agree with the widget's type parameter.
        return new ActivityMissionLevelMessageBox();
    }

}
