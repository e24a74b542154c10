/*
 * Builds a TradeQuestClaimedOfferTriggerData from the optional quest attribute of an XML trigger
 * element.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.trade.quest;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;

public final class TradeQuestClaimedOfferTriggerReader {

    private static final String QUEST_KEY = "quest";

    private TradeQuestClaimedOfferTriggerReader() {
    }

    public static AOfferTriggerData parse(XmlReader.Element element) {
        String questId = element.getAttribute(QUEST_KEY, null);
        // The id is trimmed and a blank value becomes null, so quest=" " yields a trigger that
        // matches any claimed quest.
        if (questId != null) {
            questId = questId.trim();
            if (questId.isEmpty()) {
                questId = null;
            }
        }

        return new TradeQuestClaimedOfferTriggerData(questId);
    }
}
