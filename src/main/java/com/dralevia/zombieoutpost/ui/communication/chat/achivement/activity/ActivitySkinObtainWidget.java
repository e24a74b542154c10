/*
 * Chat widget for skin obtain activity messages; AActivityMessageWidget supplies the behaviour,
 * and this subclass only picks the message box.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.achivement.activity;

import com.dralevia.zombieoutpost.communication.chat.achivement.event.ActivitySkinObtainMessageDataModel;
import com.dralevia.zombieoutpost.ui.communication.chat.achivement.AActivityMessageWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityMessageBox;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivitySkinObtainMessageBox;

public class ActivitySkinObtainWidget extends AActivityMessageWidget<ActivitySkinObtainMessageDataModel> {
    @Override
    protected ActivityMessageBox<ActivitySkinObtainMessageDataModel> getMessageBox() {
        // Returns a new ActivitySkinObtainMessageBox on every call, typed to
        // ActivitySkinObtainMessageDataModel to match the widget's generic parameter.
        return new ActivitySkinObtainMessageBox();
    }
}
