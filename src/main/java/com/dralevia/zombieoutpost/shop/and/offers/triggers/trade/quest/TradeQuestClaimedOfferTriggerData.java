/*
 * Trigger definition for claiming a main quest, optionally restricted to one quest id.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.trade.quest;

import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;

public final class TradeQuestClaimedOfferTriggerData extends AOfferTriggerData {

    private final String questId;

    public String getQuestId() {
        return questId;
    }

    public TradeQuestClaimedOfferTriggerData(String questId) {
        this.questId = questId;
    }

    /**
     * A null or empty questId matches any claim, even one with a null claimed id. Otherwise the
     * two ids must be exactly equal, with no trimming.
     */
    public boolean matches(String claimedQuestId) {
        if (questId == null || questId.isEmpty()) {
            return true;
        }

        return claimedQuestId != null && !claimedQuestId.isEmpty() && questId.equals(claimedQuestId);
    }
}
