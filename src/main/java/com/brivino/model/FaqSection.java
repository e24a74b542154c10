/*
 * Read-only section heading; title stays null when the JSON omits it.
 */
package com.brivino.model;

import com.google.gson.annotations.SerializedName;

/**
 * A section of the FAQ.
 */
public class FaqSection {
    @SerializedName("title")
    private String title = null;

    public String getTitle() {
        return title;
    }
}
