/*
 * Chat widget for EventTierFinishMessageDataModel messages. Its behavior comes from
 * AActivityMessageWidget, and getMessageBox only supplies a new ActivityTierFinishedMessageBox on
 * each call to render the message.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.achivement.activity;

import com.dralevia.zombieoutpost.communication.chat.achivement.event.EventTierFinishMessageDataModel;
import com.dralevia.zombieoutpost.ui.communication.chat.achivement.AActivityMessageWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityMessageBox;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityTierFinishedMessageBox;

public class EventTierFinishWidget extends AActivityMessageWidget <EventTierFinishMessageDataModel>{

    @Override
    protected ActivityMessageBox<EventTierFinishMessageDataModel> getMessageBox() {
        return new ActivityTierFinishedMessageBox();
    }
}
