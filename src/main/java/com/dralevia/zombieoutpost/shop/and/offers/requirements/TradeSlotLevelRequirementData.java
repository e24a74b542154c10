/*
 * Requirement tied to a global trade level plus one named slot's level. Players past that global
 * level always meet it and players below it never do. At exactly that level, the slot's saved
 * level decides.
 */
package com.dralevia.zombieoutpost.shop.and.offers.requirements;

import com.dralevia.engine.api.API;
import com.dralevia.engine.offers.campaigns.requirements.AOfferRequirementData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.logic.TradeLevelManager;

import lombok.Getter;

@Getter
public class TradeSlotLevelRequirementData extends AOfferRequirementData {

    private final int globalLevel;
    private final String slotName;
    private final int slotLevel;

    public TradeSlotLevelRequirementData(int globalLevel, String slotName, int slotLevel) {
        this.globalLevel = globalLevel;
        this.slotName = slotName;
        this.slotLevel = slotLevel;
    }

    @Override
    public boolean isMet() {
        final PlayerData playerData = API.get(SaveData.class).get();
        final int currentGlobalLevel = TradeLevelManager.getCurrentGlobalLevelIndex();
        // Example with globalLevel 2 and slotLevel 3: index 1 fails and index 3 passes without any
        // slot lookup.
        if (currentGlobalLevel < globalLevel) {
            return false;
        } else if (currentGlobalLevel > globalLevel) {
            return true;
        }

        if (slotName != null && !slotName.isEmpty()) {
            // A slot missing from the saved slot levels counts as level 0. So at index 2 the slot
            // must have reached level 3 or more.
            final int currentSlotLevel = playerData.getMainGameLevelData().getSlotLevels().get(slotName, 0);
            return slotLevel <= currentSlotLevel;
        }

        // At the exact global level, a null or empty slot name means the requirement is never met.
        return false;
    }
}
