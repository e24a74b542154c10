/*
 * Gson-mapped reply item that pairs one FaqSection with its list of Faq entries; each field stays
 * null when the JSON leaves it out.
 */
package com.brivino.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * One FAQ section with its questions.
 */
public class FaqSectionWithFaqList {
    @SerializedName("section")
    private FaqSection section = null;

    @SerializedName("faqs")
    private List<Faq> faqs = null;

    public FaqSection getSection() {
        return section;
    }

    public List<Faq> getFaqs() {
        return faqs;
    }
}
