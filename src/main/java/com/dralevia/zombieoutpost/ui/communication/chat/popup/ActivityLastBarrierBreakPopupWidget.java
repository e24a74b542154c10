/*
 * Activity popup for last-barrier-break events. getMessageBox runs from the base constructor
 * before this subclass is set up, so it builds a fresh box without touching instance state.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.popup;

import com.dralevia.zombieoutpost.communication.chat.achivement.event.EventLastBarrierBreakModel;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityLastBarrierBreakMessageBox;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityMessageBox;

public class ActivityLastBarrierBreakPopupWidget extends ActivityPopupWidget<EventLastBarrierBreakModel> {


    @Override
    protected ActivityMessageBox<EventLastBarrierBreakModel> getMessageBox() {
        return new ActivityLastBarrierBreakMessageBox();
    }
}
