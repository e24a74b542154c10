/*
 * Chat widget for finished rush event activity messages; the inherited AActivityMessageWidget
 * logic is kept, and only the message box is chosen here.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.achivement.activity;

import com.dralevia.zombieoutpost.communication.chat.achivement.activity.ActivityFinishedRushMessageDataModel;
import com.dralevia.zombieoutpost.ui.communication.chat.achivement.AActivityMessageWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityMessageBox;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityRushEventFinishMessageBox;

public class ActivityRushEventFinishWidget extends AActivityMessageWidget<ActivityFinishedRushMessageDataModel> {
    @Override
    protected ActivityMessageBox<ActivityFinishedRushMessageDataModel> getMessageBox() {
        // Builds a new ActivityRushEventFinishMessageBox on every call, bound to
        // ActivityFinishedRushMessageDataModel like the widget's generic parameter.
        return new ActivityRushEventFinishMessageBox();
    }
}
