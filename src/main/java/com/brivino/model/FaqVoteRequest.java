/*
 * Request body built fluently: upvote(...) sets the only field and returns this, so the call can
 * be chained.
 */
package com.brivino.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of POST /application/own/faq/{faqId}/vote: whether the answer helped.
 */
public class FaqVoteRequest {
    @SerializedName("upvote")
    private Boolean upvote = null;

    public FaqVoteRequest upvote(Boolean upvote) {
        this.upvote = upvote;
        return this;
    }
}
