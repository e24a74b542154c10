/*
 * Chat widget for shared fight messages, built directly on AChatMessageWidget rather than the
 * activity base, around one ActivityFightShareMessageBox created in the constructor. Data,
 * refreshes and date label updates are all forwarded to that box, and sender grouping depends on
 * the fight's origin.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.achivement.activity;

import com.dralevia.engine.chat.ChatClient;
import com.dralevia.zombieoutpost.communication.chat.achivement.activity.ActivityFightShareMessageDataModel;
import com.dralevia.zombieoutpost.ui.communication.AChatMessageWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityFightShareMessageBox;

public class ActivityFightShareWidget extends AChatMessageWidget<ActivityFightShareMessageDataModel> {

    private final ActivityFightShareMessageBox messageBox;

    public ActivityFightShareWidget() {
        this.messageBox = new ActivityFightShareMessageBox();
        // Aligns the content to the left and lets the single box cell stretch across the available
        // width.
        left();
        add(messageBox).growX();
    }

    @Override
    public void setData(ActivityFightShareMessageDataModel dataModel, ChatClient.MessageData messageData) {
        // The parent runs before the box is filled; preservesSenderGroupingContext reads the
        // inherited dataModel field, not the box.
        super.setData(dataModel, messageData);
        messageBox.setData(dataModel, messageData);
    }

    @Override
    public void refresh() {
        // Only the box is refreshed here; the parent's refresh is not called.
        messageBox.refreshData();
    }

    @Override
    public void refreshDateLabel() {
        messageBox.refreshDateLabel();
    }

    @Override
    public boolean preservesSenderGroupingContext() {
        // Returns false until data has been set; a null origin, like any origin other than DUEL,
        // yields true.
        if (dataModel == null) return false;
        // Duel-origin fights never preserve the sender grouping context.
        return dataModel.getFightOrigin() != ActivityFightShareMessageDataModel.FightOrigin.DUEL;
    }

}
