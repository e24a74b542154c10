/*
 * Chat widget for EventLastBarrierBreakModel messages. Its behavior comes from
 * AActivityMessageWidget, and getMessageBox only supplies a new ActivityLastBarrierBreakMessageBox
 * on each call to render the message.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.achivement.activity;

import com.dralevia.zombieoutpost.communication.chat.achivement.event.EventLastBarrierBreakModel;
import com.dralevia.zombieoutpost.ui.communication.chat.achivement.AActivityMessageWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityLastBarrierBreakMessageBox;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityMessageBox;

public class EventLastBarrierBreakWidget extends AActivityMessageWidget<EventLastBarrierBreakModel> {

    @Override
    protected ActivityMessageBox<EventLastBarrierBreakModel> getMessageBox() {
        return new ActivityLastBarrierBreakMessageBox();
    }
}
