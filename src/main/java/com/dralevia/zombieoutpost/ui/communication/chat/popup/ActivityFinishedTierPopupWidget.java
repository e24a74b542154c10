/*
 * Activity popup for finished tiers. The base class builds and styles the layout around the
 * tier-finished box that this override returns during construction.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.popup;

import com.dralevia.zombieoutpost.communication.chat.achivement.event.EventTierFinishMessageDataModel;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityMessageBox;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityTierFinishedMessageBox;

public class ActivityFinishedTierPopupWidget extends ActivityPopupWidget<EventTierFinishMessageDataModel> {


    @Override
    protected ActivityMessageBox<EventTierFinishMessageDataModel> getMessageBox() {
        return new ActivityTierFinishedMessageBox();
    }
}
