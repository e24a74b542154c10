/*
 * Gson-mapped chat message whose flags are stored as nullable Boolean but read as primitives. It
 * is mutable, so local placeholders can be built and updated with its setters.
 */
package com.brivino.model;

import com.google.gson.annotations.SerializedName;

/**
 * One message of a ticket's chat. For a file, message is the file's name on the server.
 */
public class ChatMessage {
    @SerializedName("message")
    private String message = null;

    @SerializedName("type")
    private ChatMessageType type = null;

    @SerializedName("username")
    private String username = null;

    /**
     * Holds epoch milliseconds when set locally, as the upload placeholder does with
     * System.currentTimeMillis.
     */
    @SerializedName("date")
    private Long date = null;

    /**
     * file and media can be true, false or absent in the JSON. isFile and isMedia treat both null
     * and false as false.
     */
    @SerializedName("file")
    private Boolean file = null;

    @SerializedName("media")
    private Boolean media = null;

    @SerializedName("fileSize")
    private Long fileSize = null;

    /**
     * Fluent variant of setMessage that returns this for chaining.
     */
    public ChatMessage message(String message) {
        this.message = message;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ChatMessageType getType() {
        return type;
    }

    public void setType(ChatMessageType type) {
        this.type = type;
    }

    /**
     * username and media have no setters, so their values only come from deserialized JSON.
     */
    public String getUsername() {
        return username;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public boolean isFile() {
        return Boolean.TRUE.equals(file);
    }

    public void setFile(Boolean file) {
        this.file = file;
    }

    public boolean isMedia() {
        return Boolean.TRUE.equals(media);
    }

    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }
}
