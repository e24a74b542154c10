/*
 * Immutable pairing of a quest id with the JSON text built for it; both values are set once in the
 * constructor and only read afterwards.
 */
package com.dralevia.zombieoutpost.logic.livefight.quests;

public class LFQuestGeneratedTemplate {

    private final String questId;
    private final String questJson;

    public LFQuestGeneratedTemplate(final String questId, final String questJson) {
        this.questId = questId;
        this.questJson = questJson;
    }

    public String getQuestId() {
        return questId;
    }

    public String getQuestJson() {
        return questJson;
    }
}
