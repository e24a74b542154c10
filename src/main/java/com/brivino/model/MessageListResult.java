/*
 * Gson-mapped reply of a message fetch: the call's Status, the ticket's current TicketStatus, a
 * total count and the new ChatMessage entries, each null when absent.
 */
package com.brivino.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * The messages of the ticket after the ones the user has seen, the ticket's status and how many
 * messages it has in all.
 */
public class MessageListResult {
    @SerializedName("status")
    private Status status = null;

    @SerializedName("ticketStatus")
    private TicketStatus ticketStatus = null;

    /**
     * Counts the whole ticket, so it can be larger than messages.size() when only unseen messages
     * are returned; null if the reply omits it.
     */
    @SerializedName("totalMessageCount")
    private Integer totalMessageCount = null;

    @SerializedName("messages")
    private List<ChatMessage> messages = null;

    public Status getStatus() {
        return status;
    }

    public TicketStatus getTicketStatus() {
        return ticketStatus;
    }

    public Integer getTotalMessageCount() {
        return totalMessageCount;
    }

    public List<ChatMessage> getMessages() {
        return messages;
    }
}
