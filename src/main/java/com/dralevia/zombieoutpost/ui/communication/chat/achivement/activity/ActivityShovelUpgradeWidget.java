/*
 * Chat widget for shovel upgrade activity messages; it uses AActivityMessageWidget as is and only
 * names the message box that renders the data.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.achivement.activity;

import com.dralevia.zombieoutpost.communication.chat.achivement.event.ActivityShovelUpgradeMessageDataModel;
import com.dralevia.zombieoutpost.ui.communication.chat.achivement.AActivityMessageWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityMessageBox;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityShovelUpgradeMessageBox;

public class ActivityShovelUpgradeWidget extends AActivityMessageWidget<ActivityShovelUpgradeMessageDataModel> {
    @Override
    protected ActivityMessageBox<ActivityShovelUpgradeMessageDataModel> getMessageBox() {
        // Creates a new ActivityShovelUpgradeMessageBox on each call, typed to
        // ActivityShovelUpgradeMessageDataModel so it agrees with the widget's type parameter.
        return new ActivityShovelUpgradeMessageBox();
    }
}
