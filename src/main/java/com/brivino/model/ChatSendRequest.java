/*
 * Write-only Gson body that is filled through chained setters, each of which returns this.
 */
package com.brivino.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of POST /ticket/own/chat/send: the message and how many messages the user has seen.
 */
public class ChatSendRequest {
    @SerializedName("message")
    private String message = null;

    /**
     * The count is an Integer here, although the upload endpoints send the same count as a string
     * form field. A null value leaves the count unset.
     */
    @SerializedName("seenMessageCount")
    private Integer seenMessageCount = null;

    @SerializedName("username")
    private String username = null;

    public ChatSendRequest message(String message) {
        this.message = message;
        return this;
    }

    public ChatSendRequest seenMessageCount(Integer seenMessageCount) {
        this.seenMessageCount = seenMessageCount;
        return this;
    }

    public ChatSendRequest username(String username) {
        this.username = username;
        return this;
    }
}
