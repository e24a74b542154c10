/*
 * Holds the adventure position that an all-time-high trigger waits for, and tests a position
 * against it by equality.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.adventure.level;

import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;
import com.dralevia.zombieoutpost.shop.and.offers.requirements.adventurelevel.AdventureLevel;

import lombok.Getter;

public final class AllTimeAdventureLevelReachedOfferTriggerData extends AOfferTriggerData {

    @Getter
    private final AdventureLevel level;

    public AllTimeAdventureLevelReachedOfferTriggerData(final AdventureLevel level) {
        this.level = level;
    }

    /**
     * A zero compareTo result is required, so an all-time high that skips past this position does
     * not match it.
     */
    public boolean isMet(final int worldId, final int locationId, final int encounterId, final int levelId) {
        return level.compareTo(worldId, locationId, encounterId, levelId) == 0;
    }
}
