/*
 * Popup for a support chat message, wrapping a SupportMessageBox. The box's message label is held
 * at 780 wide with ellipsis on, so text longer than that width ends in an ellipsis. setData
 * records the message data in the base class, then forwards both arguments to the box.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.popup;

import com.dralevia.engine.chat.ChatClient;
import com.dralevia.zombieoutpost.communication.chat.support.SupportMessageChatDataModel;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.SupportMessageBox;

public class SupportPopupWidget extends APopupWidget<SupportMessageChatDataModel> {
    private final SupportMessageBox messageBox;

    public SupportPopupWidget() {
        messageBox = new SupportMessageBox();
        add(messageBox).grow();
        messageBox.getMessageLabelCell().width(780f);
        messageBox.getMessageLabel().setEllipsis(true);
    }

    @Override
    public void setData(SupportMessageChatDataModel data, ChatClient.MessageData messageData) {
        super.setData(data, messageData);

        messageBox.setData(data, messageData);
    }
}
