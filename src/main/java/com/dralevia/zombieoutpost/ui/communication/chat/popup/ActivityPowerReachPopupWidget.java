/*
 * Activity popup for power milestones. Construction asks this class for a power-reach box; after
 * that the base class owns its layout, styling and data updates.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.popup;

import com.dralevia.zombieoutpost.communication.chat.achivement.event.ActivityPowerReachMessageDataModel;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityMessageBox;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityPowerReachMessageBox;

public class ActivityPowerReachPopupWidget extends ActivityPopupWidget<ActivityPowerReachMessageDataModel> {



    @Override
    protected ActivityMessageBox<ActivityPowerReachMessageDataModel> getMessageBox() {
        return new ActivityPowerReachMessageBox();
    }
}
