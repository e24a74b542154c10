/*
 * Local placeholder that is built as a file message and stamped with its creation time in epoch
 * milliseconds.
 */
package com.brivino;

import com.brivino.model.ChatMessage;

/**
 * Stands in the chat for a file while it is uploaded, until the server's message list replaces
 * it.
 */
public class UploadProgressChatMessage extends ChatMessage {

    public UploadProgressChatMessage() {
        setFile(true);
        setDate(System.currentTimeMillis());
    }
}
