/*
 * Request body built through two fluent setters that each return this, so message and metadata can
 * be chained in one expression.
 */
package com.brivino.model;

import com.google.gson.annotations.SerializedName;
import java.util.Map;

/**
 * Body of POST /ticket/create: the first message, and what the app tells about the user.
 */
public class TicketCreateRequest {
    @SerializedName("message")
    private String message = null;

    /**
     * Stores the caller's map itself rather than a copy, so later changes to that map reach this
     * request.
     */
    @SerializedName("metadata")
    private Map<String, String> metadata = null;

    public TicketCreateRequest message(String message) {
        this.message = message;
        return this;
    }

    public TicketCreateRequest metadata(Map<String, String> metadata) {
        this.metadata = metadata;
        return this;
    }
}
