/*
 * Read-only reply. faqSectionList is null, not empty, when the JSON lacks it, so callers must
 * check it before iterating.
 */
package com.brivino.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Reply of GET /application/own/faq/list.
 */
public class FaqListResult {
    @SerializedName("status")
    private Status status = null;

    @SerializedName("faqSectionList")
    private List<FaqSectionWithFaqList> faqSectionList = null;

    public Status getStatus() {
        return status;
    }

    public List<FaqSectionWithFaqList> getFaqSectionList() {
        return faqSectionList;
    }
}
