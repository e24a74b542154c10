/*
 * Activity popup for fame-point milestones. Its single override returns the box type that
 * ActivityPopupWidget lays out, styles and fills on setData; a new box is made per popup.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.popup;

import com.dralevia.zombieoutpost.communication.chat.achivement.event.ActivityFamePointMessageDataModel;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityFamePointReachMessageBox;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityMessageBox;

public class ActivityFamePointPopupWidget extends ActivityPopupWidget<ActivityFamePointMessageDataModel> {


    @Override
    protected ActivityMessageBox<ActivityFamePointMessageDataModel> getMessageBox() {
        return new ActivityFamePointReachMessageBox();
    }
}
