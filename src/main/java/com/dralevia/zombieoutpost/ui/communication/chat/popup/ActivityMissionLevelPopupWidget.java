/*
 * Activity popup for mission-level milestones. The base class asks for this box once, during
 * construction, then styles it and routes every setData call into it.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.popup;

import com.dralevia.zombieoutpost.communication.chat.achivement.event.ActivityMissionLevelReachMessageDataModel;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityMessageBox;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityMissionLevelMessageBox;

public class ActivityMissionLevelPopupWidget extends ActivityPopupWidget<ActivityMissionLevelReachMessageDataModel> {


    @Override
    protected ActivityMessageBox<ActivityMissionLevelReachMessageDataModel> getMessageBox() {
        return new ActivityMissionLevelMessageBox();
    }
}
