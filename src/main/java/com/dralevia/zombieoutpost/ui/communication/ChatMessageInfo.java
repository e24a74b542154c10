/*
 * Pooled holder pairing a chat client message with its data model, taken from the shared data
 * pool. obtain fills a pooled instance, free releases the model and then hands the holder back to
 * the pool, and reset nulls both fields so a reused instance keeps no old message. The accessors
 * accept null message data or a null model and return null or false instead.
 */
package com.dralevia.zombieoutpost.ui.communication;

import com.badlogic.gdx.utils.Pool;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.communication.AMessageDataModel;
import com.dralevia.zombieoutpost.communication.ChatMessageType;

public class ChatMessageInfo implements Pool.Poolable {

    private ChatClient.MessageData messageData;
    private AMessageDataModel dataModel;

    static {
        // Runs once when the class loads, so the pool can build instances before the first obtain
        // call.
        Pooling.DATA_POOL.addPool(ChatMessageInfo::new, ChatMessageInfo.class, 150);
    }

    @Override
    public String toString() {
        return "ChatMessageInfo(messageData=" + this.getMessageData() + ", dataModel=" + this.getDataModel() + ")";
    }

    public ChatClient.MessageData getMessageData() {
        return messageData;
    }

    public AMessageDataModel getDataModel() {
        return dataModel;
    }

    /**
     * Both fields are assigned straight after obtain, so a reused instance is fully overwritten.
     */
    public static ChatMessageInfo obtain(ChatClient.MessageData messageData, AMessageDataModel dataModel) {
        ChatMessageInfo messageInfo = Pooling.DATA_POOL.obtain(ChatMessageInfo.class);
        messageInfo.messageData = messageData;
        messageInfo.dataModel = dataModel;
        return messageInfo;
    }

    public String getUid() {
        return messageData == null ? null : messageData.getUid();
    }

    public boolean isGift() {
        if (messageData == null) return false;
        return messageData.isGift();
    }

    public String getGiftId() {
        return messageData == null ? null : messageData.getGiftId();
    }

    public ChatMessageType getMessageType() {
        return dataModel == null ? null : dataModel.getType();
    }

    /**
     * The model is freed before the holder goes back to the pool; the caller must not use this
     * instance afterwards.
     */
    public void free() {
        if (dataModel != null) dataModel.free();
        Pooling.DATA_POOL.free(this);
    }

    @Override
    public void reset() {
        messageData = null;
        dataModel = null;
    }
}
