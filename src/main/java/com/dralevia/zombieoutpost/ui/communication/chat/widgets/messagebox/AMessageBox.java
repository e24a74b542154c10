/*
 * Abstract base for pressable chat message widgets. Each one holds a typed data model and its chat
 * message metadata. Subclasses extend setData and may override the empty refresh hooks.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox;

import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.network.ADataModel;

public abstract class AMessageBox<T extends ADataModel> extends PressableTable {

    protected ChatClient.MessageData messageData;
    protected T model;

    /**
     * Pressed scale here is 0.98; BasicPointerMessageBox overrides it with 0.96.
     */
    public AMessageBox() {
        setPressedScale(0.98f);
    }

    public ChatClient.MessageData getMessageData() {
        return messageData;
    }

    public void setData(T model, ChatClient.MessageData messageData) {
        this.messageData = messageData;
        this.model = model;
    }

    public void refreshData() {
    }

    public void refreshDateLabel() {

    }
}
