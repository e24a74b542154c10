/*
 * Builds a quest-claimed trigger from an XML element's trimmed quest attribute.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.adventure.quest;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;

public final class AdventureQuestClaimedOfferTriggerReader {
    private static final String QUEST_KEY = "quest";

    private AdventureQuestClaimedOfferTriggerReader() { }

    public static AOfferTriggerData parse(XmlReader.Element element) {
        String quest = element.getAttribute(QUEST_KEY, null);
        // A missing, empty or whitespace-only attribute becomes null, so "  " gives null and the
        // trigger then matches any claimed quest.
        if (quest != null) {
            quest = quest.trim();
            if (quest.isEmpty()) {
                quest = null;
            }
        }
        return new AdventureQuestClaimedOfferTriggerData(quest);
    }
}
