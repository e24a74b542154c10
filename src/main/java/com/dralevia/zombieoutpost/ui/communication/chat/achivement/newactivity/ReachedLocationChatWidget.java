/*
 * Chat widget for reached-location activity entries: it ties ReachedLocationChatModel to the
 * shared activity widget base, and its getMessageBox override returns a new
 * ReachedLocationActivityBox on every call to render that model.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.achivement.newactivity;

import com.dralevia.zombieoutpost.communication.chat.achivement.activitychatmodel.ReachedLocationChatModel;
import com.dralevia.zombieoutpost.ui.communication.chat.achivement.AChatActivityWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activitynew.AChatActivityMessageBox;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activitynew.ReachedLocationActivityBox;

public class ReachedLocationChatWidget extends AChatActivityWidget<ReachedLocationChatModel> {
    @Override
    protected AChatActivityMessageBox<ReachedLocationChatModel> getMessageBox() {
        return new ReachedLocationActivityBox();
    }
}
