/*
 * Activity popup for peaceful-gear messages. The gear box returned here gets the base class's
 * background, width and press settings, and each setData call is forwarded to it.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.popup;

import com.dralevia.zombieoutpost.communication.chat.achivement.activity.ActivityPeacefulGearMessageDataModel;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityMessageBox;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityPeacefulGearMessageBox;

public class ActivityGearPopupWidget extends ActivityPopupWidget<ActivityPeacefulGearMessageDataModel> {

    @Override
    protected ActivityMessageBox<ActivityPeacefulGearMessageDataModel> getMessageBox() {
        return new ActivityPeacefulGearMessageBox();
    }
}
