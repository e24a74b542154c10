/*
 * Gson-mapped reply about the user's own ticket; the two flags are read through null-tolerant
 * getters, while status and ticket are returned as received.
 */
package com.brivino.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of GET /ticket/own: whether the user has an open ticket (and it), and whether the application
 * has FAQs.
 */
public class OwnTicketResult {
    @SerializedName("status")
    private Status status = null;

    @SerializedName("hasOpenTicket")
    private Boolean hasOpenTicket = null;

    @SerializedName("hasFaq")
    private Boolean hasFaq = null;

    @SerializedName("ticket")
    private Ticket ticket = null;

    public Status getStatus() {
        return status;
    }

    /**
     * Boolean.TRUE.equals turns a missing or null flag into false, so callers never unbox a null
     * Boolean.
     */
    public boolean isHasOpenTicket() {
        return Boolean.TRUE.equals(hasOpenTicket);
    }

    public boolean isHasFaq() {
        return Boolean.TRUE.equals(hasFaq);
    }

    public Ticket getTicket() {
        return ticket;
    }
}
