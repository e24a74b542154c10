/*
 * Activity popup for first-barrier-break events. It only chooses the message box; the base
 * constructor calls getMessageBox once and keeps the result in the final messageBox field.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.popup;

import com.dralevia.zombieoutpost.communication.chat.achivement.event.EventFirstBarrierBreakModel;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityFirstBarrierBreakMessageBox;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityMessageBox;

public class ActivityFirstBarrierBreakLevelPopupWidget extends ActivityPopupWidget<EventFirstBarrierBreakModel> {


    @Override
    protected ActivityMessageBox<EventFirstBarrierBreakModel> getMessageBox() {
        return new ActivityFirstBarrierBreakMessageBox();
    }
}
