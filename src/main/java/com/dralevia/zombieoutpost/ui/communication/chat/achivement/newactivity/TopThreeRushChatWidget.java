/*
 * Chat widget for top-three rush activity entries: it ties TopThreeRushChatModel to the shared
 * activity widget base and overrides getMessageBox so each call builds a new
 * TopThreeRushMessageBox for that model.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.achivement.newactivity;

import com.dralevia.zombieoutpost.communication.chat.achivement.activitychatmodel.TopThreeRushChatModel;
import com.dralevia.zombieoutpost.ui.communication.chat.achivement.AChatActivityWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activitynew.AChatActivityMessageBox;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activitynew.TopThreeRushMessageBox;

public class TopThreeRushChatWidget extends AChatActivityWidget<TopThreeRushChatModel> {
    @Override
    protected AChatActivityMessageBox<TopThreeRushChatModel> getMessageBox() {
        return new TopThreeRushMessageBox();
    }
}
