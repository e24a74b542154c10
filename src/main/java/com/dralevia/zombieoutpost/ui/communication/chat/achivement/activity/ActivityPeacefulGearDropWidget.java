/*
 * Chat widget for peaceful gear drop activity messages; it relies on AActivityMessageWidget and
 * only names the message box that renders them.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.achivement.activity;

import com.dralevia.zombieoutpost.communication.chat.achivement.activity.ActivityPeacefulGearMessageDataModel;
import com.dralevia.zombieoutpost.ui.communication.chat.achivement.AActivityMessageWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityMessageBox;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityPeacefulGearMessageBox;

public class ActivityPeacefulGearDropWidget extends AActivityMessageWidget<ActivityPeacefulGearMessageDataModel> {
    @Override
    protected ActivityMessageBox<ActivityPeacefulGearMessageDataModel> getMessageBox() {
        // Builds a new ActivityPeacefulGearMessageBox on every call, bound to
        // ActivityPeacefulGearMessageDataModel like the widget's generic parameter.
        return new ActivityPeacefulGearMessageBox();
    }
}
