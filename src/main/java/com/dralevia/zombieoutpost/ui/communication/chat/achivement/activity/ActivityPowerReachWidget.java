/*
 * Chat widget for power reach activity messages; AActivityMessageWidget provides the behaviour,
 * and this subclass only selects the message box.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.achivement.activity;

import com.dralevia.zombieoutpost.communication.chat.achivement.event.ActivityPowerReachMessageDataModel;
import com.dralevia.zombieoutpost.ui.communication.chat.achivement.AActivityMessageWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityMessageBox;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityPowerReachMessageBox;

public class ActivityPowerReachWidget extends AActivityMessageWidget<ActivityPowerReachMessageDataModel> {
    @Override
    protected ActivityMessageBox<ActivityPowerReachMessageDataModel> getMessageBox() {
        // Returns a new ActivityPowerReachMessageBox on every call, typed to
        // ActivityPowerReachMessageDataModel to match the widget's type parameter.
        return new ActivityPowerReachMessageBox();
    }
}
