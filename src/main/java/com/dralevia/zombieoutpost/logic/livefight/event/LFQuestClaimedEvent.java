/*
 * Carries the identifiers of a claimed quest as plain mutable fields, each with a getter and
 * setter and no validation, so whoever sends it must fill them before firing.
 */
package com.dralevia.zombieoutpost.logic.livefight.event;

import com.dralevia.engine.events.Event;

public class LFQuestClaimedEvent extends Event {
    /**
     * Defaults to 0 until set, so an unset index cannot be told apart from index 0.
     */
    private int questIndex;
    /**
     * These string identifiers default to null; nothing here checks that they were set or that
     * they agree with one another.
     */
    private String questId;
    private String questInstanceId;
    private String campaignId;
    private String questTemplateId;
    private String questTypeId;

    public void setQuestIndex(int questIndex) {
        this.questIndex = questIndex;
    }

    public int getQuestIndex() {
        return questIndex;
    }

    public String getQuestId() {
        return questId;
    }

    public void setQuestId(String questId) {
        this.questId = questId;
    }

    public String getQuestInstanceId() {
        return questInstanceId;
    }

    public void setQuestInstanceId(String questInstanceId) {
        this.questInstanceId = questInstanceId;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public String getQuestTemplateId() {
        return questTemplateId;
    }

    public void setQuestTemplateId(String questTemplateId) {
        this.questTemplateId = questTemplateId;
    }

    public String getQuestTypeId() {
        return questTypeId;
    }

    public void setQuestTypeId(String questTypeId) {
        this.questTypeId = questTypeId;
    }

}
