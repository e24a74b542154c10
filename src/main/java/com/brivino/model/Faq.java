/*
 * Read-only FAQ entry filled by Gson, with absent fields left null. getFaqId supplies the path
 * segment for the FAQ vote endpoint.
 */
package com.brivino.model;

import com.google.gson.annotations.SerializedName;

/**
 * One question of the FAQ with its answer.
 */
public class Faq {
    @SerializedName("faqId")
    private String faqId = null;

    @SerializedName("question")
    private String question = null;

    @SerializedName("answer")
    private String answer = null;

    public String getFaqId() {
        return faqId;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
