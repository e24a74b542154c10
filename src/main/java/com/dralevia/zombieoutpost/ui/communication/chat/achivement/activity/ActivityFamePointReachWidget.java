/*
 * Chat widget for fame point activity messages; AActivityMessageWidget supplies the behaviour, and
 * this subclass only selects the message box.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.achivement.activity;

import com.dralevia.zombieoutpost.communication.chat.achivement.event.ActivityFamePointMessageDataModel;
import com.dralevia.zombieoutpost.ui.communication.chat.achivement.AActivityMessageWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityFamePointReachMessageBox;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityMessageBox;

public class ActivityFamePointReachWidget extends AActivityMessageWidget<ActivityFamePointMessageDataModel> {
    @Override
    protected ActivityMessageBox<ActivityFamePointMessageDataModel> getMessageBox() {
        // Returns a new ActivityFamePointReachMessageBox on every call, bound to
        // ActivityFamePointMessageDataModel to match the widget's type parameter.
        return new ActivityFamePointReachMessageBox();
    }
}
