/*
 * Gson-mapped reply carrying only a Status, the same shape as StatusOnlyResult but its own type.
 */
package com.brivino.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of POST /ticket/create.
 */
public class TicketCreateResult {
    @SerializedName("status")
    private Status status = null;

    public Status getStatus() {
        return status;
    }
}
