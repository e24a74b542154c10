/*
 * Generic base for pressable chat popups. setData keeps the chat message data so it can be read
 * back through getMessageData; subclasses use the typed data model themselves.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.popup;

import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.zombieoutpost.communication.chat.ChatMessageDataModel;

public abstract class APopupWidget<T extends ChatMessageDataModel> extends PressableTable {
    public ChatClient.MessageData getMessageData() {
        return messageData;
    }
    private ChatClient.MessageData messageData;
    public APopupWidget () {
        setPressedScale(.965f);
    }
    public void setData (T data, ChatClient.MessageData messageData) {
        this.messageData = messageData;
    }
}
