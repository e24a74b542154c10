/*
 * Gson-mapped reply with just a Status; getStatus() returns null if the JSON has none.
 */
package com.brivino.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply that carries only its status.
 */
public class StatusOnlyResult {
    @SerializedName("status")
    private Status status = null;

    public Status getStatus() {
        return status;
    }
}
