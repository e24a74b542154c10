/*
 * Activity popup for location-finish messages. It supplies the location box that
 * ActivityPopupWidget places beside its left pointer and fills whenever setData is called.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.popup;

import com.dralevia.zombieoutpost.communication.chat.achivement.activity.ActivityLocationFinishMessageDataModel;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityLocationMessageBox;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityMessageBox;

public class ActivityLocationPopupWidget extends ActivityPopupWidget<ActivityLocationFinishMessageDataModel> {

    @Override
    protected ActivityMessageBox<ActivityLocationFinishMessageDataModel> getMessageBox() {
        return new ActivityLocationMessageBox();
    }
}
