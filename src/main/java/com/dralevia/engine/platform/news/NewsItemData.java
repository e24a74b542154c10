/*
 * One news entry filled from JSON by field name. Lombok @Data generates its getters, setters,
 * equals, hashCode and toString.
 */
package com.dralevia.engine.platform.news;

import lombok.Data;

@Data
public class NewsItemData {
    private boolean ios;
    private boolean android;
    private int likes;
    private boolean productionReady; // if news item is Ready
    private String title;
    private String description;
    private String externalLink;
    private String buttonText;

    private float duration;

    private String cardColorHex;
    private String uid; // Unique id
    private String imageLink;
    private String youtubeLink;

    private long activationDateMs;
}
