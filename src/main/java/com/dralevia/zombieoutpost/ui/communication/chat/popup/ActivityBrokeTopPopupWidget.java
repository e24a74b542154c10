/*
 * Activity popup for broken-top events, shown through a broke-rank message box. The box is created
 * by the base constructor calling getMessageBox, which needs no state from this class.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.popup;

import com.dralevia.zombieoutpost.communication.chat.achivement.event.EventBrokeTopMessageDataModel;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityBrokeRankMessageBox;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityMessageBox;

public class ActivityBrokeTopPopupWidget extends ActivityPopupWidget<EventBrokeTopMessageDataModel> {


    @Override
    protected ActivityMessageBox<EventBrokeTopMessageDataModel> getMessageBox() {
        return new ActivityBrokeRankMessageBox();
    }
}
