/*
 * Subclasses supply onSuccess() and onError; the uid is set after construction, while the
 * timestamp is fixed when the handler is created.
 */
package com.dralevia.engine.chat;

import com.google.protobuf.ByteString;
import com.dralevia.engine.chat.protobuf.ChatProtocol;

/**
 * Callback for one command sent over the chat socket, found again by the uid of its ack. The
 * creation time lets CommandHandlerList drop handlers whose ack never came.
 */
public abstract class CommandHandler {

    /**
     * Defaults to 0 until setUid is called.
     */
    private long uid;
    /**
     * Taken from System.currentTimeMillis at construction, so a handler's age is now minus this
     * value.
     */
    private final long timestamp = System.currentTimeMillis();

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * The command succeeded and its ack carries no response.
     */
    public abstract void onSuccess();

    /**
     * The command succeeded with a response; handlers that need no response get onSuccess().
     */
    public void onSuccess(ByteString response) {
        onSuccess();
    }

    public abstract void onError(ChatProtocol.Error error);
}
