/*
 * Chat widget for EventBrokeTopMessageDataModel messages. Its behavior comes from
 * AActivityMessageWidget, and getMessageBox only supplies a new ActivityBrokeRankMessageBox on
 * each call to render the message.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.achivement.activity;

import com.dralevia.zombieoutpost.communication.chat.achivement.event.EventBrokeTopMessageDataModel;
import com.dralevia.zombieoutpost.ui.communication.chat.achivement.AActivityMessageWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityBrokeRankMessageBox;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityMessageBox;

public class EventBrokeTopWidget extends AActivityMessageWidget<EventBrokeTopMessageDataModel> {

    @Override
    protected ActivityMessageBox<EventBrokeTopMessageDataModel> getMessageBox() {
        return new ActivityBrokeRankMessageBox();
    }
}
