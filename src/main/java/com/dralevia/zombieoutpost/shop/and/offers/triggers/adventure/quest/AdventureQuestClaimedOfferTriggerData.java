/*
 * Holds the quest id an offer trigger waits for and decides whether a claimed quest id satisfies
 * it; a null or empty configured id acts as a wildcard.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.adventure.quest;

import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;

public final class AdventureQuestClaimedOfferTriggerData extends AOfferTriggerData {
    private final String questId;
    public String getQuestId() {
        return questId;
    }

    public AdventureQuestClaimedOfferTriggerData(String questId) {
        this.questId = questId;
    }

    public boolean matches(String claimedQuestId) {
        // A trigger without a configured quest matches any claimed quest
        if (questId == null || questId.isEmpty()) {
            return true;
        }
        // When a specific quest is configured, a missing or empty claimed id can never match.
        if (claimedQuestId == null || claimedQuestId.isEmpty()) {
            return false;
        }
        return this.questId.equals(claimedQuestId);
    }
}
