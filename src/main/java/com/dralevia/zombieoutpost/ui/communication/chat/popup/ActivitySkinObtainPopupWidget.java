/*
 * Activity popup for skin obtains. It returns a skin-obtain box, which ActivityPopupWidget
 * restyles and to which it forwards every setData call.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.popup;

import com.dralevia.zombieoutpost.communication.chat.achivement.event.ActivitySkinObtainMessageDataModel;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityMessageBox;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivitySkinObtainMessageBox;

public class ActivitySkinObtainPopupWidget extends ActivityPopupWidget<ActivitySkinObtainMessageDataModel> {


    @Override
    protected ActivityMessageBox<ActivitySkinObtainMessageDataModel> getMessageBox() {
        return new ActivitySkinObtainMessageBox();
    }
}
