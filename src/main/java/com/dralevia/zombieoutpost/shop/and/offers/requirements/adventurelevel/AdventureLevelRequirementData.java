/*
 * An offer requirement that passes while the current live fight position lies within an inclusive
 * range; either bound may be null to leave that side open.
 */
package com.dralevia.zombieoutpost.shop.and.offers.requirements.adventurelevel;

import com.badlogic.gdx.utils.Null;
import com.dralevia.engine.api.API;
import com.dralevia.engine.offers.campaigns.requirements.AOfferRequirementData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSaveData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdventureLevelRequirementData extends AOfferRequirementData {
    private static final Logger log = LoggerFactory.getLogger(AdventureLevelRequirementData.class);

    private final AdventureLevel minLevel;
    private final AdventureLevel maxLevel;

    @Null
    public AdventureLevel getMinLevel() {
        return minLevel;
    }

    @Null
    public AdventureLevel getMaxLevel() {
        return maxLevel;
    }

    public AdventureLevelRequirementData(@Null AdventureLevel minLevel, @Null AdventureLevel maxLevel) {
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
    }

    @Override
    public boolean isMet() {
        LiveFightSaveData fightData = API.get(SaveData.class).get().getLiveFightSaveData();

        int currentLocation = fightData.getLocation();
        int currentLevel = fightData.getLevel();
        int currentEncounter = fightData.getEncounter();
        int currentWave = fightData.getWave();

        if (minLevel != null && minLevel.compareTo(currentLocation, currentLevel, currentEncounter, currentWave) > 0) {
            return false;
        }

        // With both bounds null this always returns true.
        return maxLevel == null || maxLevel.compareTo(currentLocation, currentLevel, currentEncounter, currentWave) >= 0;
    }
}
