/*
 * Holds one parsed adventure position and reports whether a given world, location, encounter and
 * level equal it.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.adventure.level;

import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;
import com.dralevia.zombieoutpost.shop.and.offers.requirements.adventurelevel.AdventureLevel;

import lombok.Getter;

public class AdventureLevelReachedOfferTriggerData extends AOfferTriggerData {

    @Getter
    private final AdventureLevel level;

    public AdventureLevelReachedOfferTriggerData(AdventureLevel level) {
        this.level = level;
    }

    public boolean isMet(int worldId, int locationId, int encounterId, int levelId) {
        // Only a zero compareTo result counts, so being past the stored position does not match.
        return level.compareTo(worldId, locationId, encounterId, levelId) == 0;
    }
}
