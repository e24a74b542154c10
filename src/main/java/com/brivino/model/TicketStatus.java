/*
 * Plain enum without @SerializedName, so Gson matches the JSON text to the constant names exactly.
 */
package com.brivino.model;

/**
 * State of a ticket: answered tickets are RESOLVED until the user closes or reopens them.
 */
public enum TicketStatus {
    OPEN,
    RESOLVED,
    CLOSED
}
