/*
 * An offer requirement that is met once the all-time highest position stored in save data has
 * reached the configured position, inclusive.
 */
package com.dralevia.zombieoutpost.shop.and.offers.requirements.adventurelevel;

import com.dralevia.engine.api.API;
import com.dralevia.engine.offers.campaigns.requirements.AOfferRequirementData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSaveData;

public final class AllTimeAdventureLevelReachedRequirementData extends AOfferRequirementData {
    private final AdventureLevel level;

    public AdventureLevel getLevel() {
        return level;
    }

    public AllTimeAdventureLevelReachedRequirementData(AdventureLevel level) {
        this.level = level;
    }

    @Override
    public boolean isMet() {
        LiveFightSaveData fightData = API.get(SaveData.class).get().getLiveFightSaveData();

        return level.compareTo(fightData.getAllTimeHighLocation(), fightData.getAllTimeHighLevel(), fightData.getAllTimeHighEncounter(), fightData.getAllTimeHighWave()) <= 0;
    }
}
