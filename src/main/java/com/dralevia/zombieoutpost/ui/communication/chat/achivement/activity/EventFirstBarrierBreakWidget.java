/*
 * Chat widget for EventFirstBarrierBreakModel messages. Its behavior comes from
 * AActivityMessageWidget, and getMessageBox only supplies a new
 * ActivityFirstBarrierBreakMessageBox on each call to render the message.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.achivement.activity;

import com.dralevia.zombieoutpost.communication.chat.achivement.event.EventFirstBarrierBreakModel;
import com.dralevia.zombieoutpost.ui.communication.chat.achivement.AActivityMessageWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityFirstBarrierBreakMessageBox;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityMessageBox;

public class EventFirstBarrierBreakWidget extends AActivityMessageWidget<EventFirstBarrierBreakModel>{

    @Override
    protected ActivityMessageBox<EventFirstBarrierBreakModel> getMessageBox() {
        return new ActivityFirstBarrierBreakMessageBox();
    }
}
