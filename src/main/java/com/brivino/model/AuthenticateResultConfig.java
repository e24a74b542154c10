/*
 * Holds a single optional limit, which is null when the server omits it.
 */
package com.brivino.model;

import com.google.gson.annotations.SerializedName;

/**
 * Settings of the application: the largest file a user may upload, in bytes.
 */
public class AuthenticateResultConfig {
    /**
     * Because it is an Integer, the largest value it can hold is 2147483647 bytes.
     */
    @SerializedName("fileUploadLimit")
    private Integer fileUploadLimit = null;

    public Integer getFileUploadLimit() {
        return fileUploadLimit;
    }
}
