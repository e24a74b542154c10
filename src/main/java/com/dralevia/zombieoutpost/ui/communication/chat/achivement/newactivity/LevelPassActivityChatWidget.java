/*
 * Chat widget for level-pass activity entries: it ties LevelPassChatModel to the shared activity
 * widget base and overrides getMessageBox so each call builds a new LevelPassActivityBox to render
 * that model.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.achivement.newactivity;

import com.dralevia.zombieoutpost.communication.chat.achivement.activitychatmodel.LevelPassChatModel;
import com.dralevia.zombieoutpost.ui.communication.chat.achivement.AChatActivityWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activitynew.AChatActivityMessageBox;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activitynew.LevelPassActivityBox;

public class LevelPassActivityChatWidget extends AChatActivityWidget<LevelPassChatModel> {
    @Override
    protected AChatActivityMessageBox<LevelPassChatModel> getMessageBox() {
        return new LevelPassActivityBox();
    }
}
