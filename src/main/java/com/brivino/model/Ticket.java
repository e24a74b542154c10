/*
 * Gson-mapped ticket: its TicketStatus and full list of ChatMessage entries, each null when the
 * JSON omits it.
 */
package com.brivino.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * The user's ticket with its chat.
 */
public class Ticket {
    @SerializedName("ticketStatus")
    private TicketStatus ticketStatus = null;

    /**
     * Mapped from the JSON key chatMessages, unlike the messages key of MessageListResult.
     */
    @SerializedName("chatMessages")
    private List<ChatMessage> chatMessages = null;

    public TicketStatus getTicketStatus() {
        return ticketStatus;
    }

    public List<ChatMessage> getChatMessages() {
        return chatMessages;
    }
}
