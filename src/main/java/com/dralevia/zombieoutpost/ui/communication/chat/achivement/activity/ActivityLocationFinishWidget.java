/*
 * Chat widget for location finish activity messages; the AActivityMessageWidget parent does the
 * work, and this subclass only picks the message box.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.achivement.activity;

import com.dralevia.zombieoutpost.communication.chat.achivement.activity.ActivityLocationFinishMessageDataModel;
import com.dralevia.zombieoutpost.ui.communication.chat.achivement.AActivityMessageWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityLocationMessageBox;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityMessageBox;

public class ActivityLocationFinishWidget extends AActivityMessageWidget<ActivityLocationFinishMessageDataModel> {
    @Override
    protected ActivityMessageBox<ActivityLocationFinishMessageDataModel> getMessageBox() {
        // Creates a new ActivityLocationMessageBox on each call, typed to
        // ActivityLocationFinishMessageDataModel so it matches the widget's generic parameter.
        return new ActivityLocationMessageBox();
    }
}
