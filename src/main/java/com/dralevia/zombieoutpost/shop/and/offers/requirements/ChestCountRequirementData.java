/*
 * Checks a saved chest count against up to five optional bounds that the reader fills from XML.
 * isMet reads the count from the saved player data on each call and stops at the first bound it
 * breaks. A null bound is skipped, so the bounds that are set combine as a logical AND.
 */
package com.dralevia.zombieoutpost.shop.and.offers.requirements;

import com.dralevia.engine.api.API;
import com.dralevia.engine.offers.campaigns.requirements.AOfferRequirementData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;

// Evaluates the player chest inventory count for one chest type id.
public final class ChestCountRequirementData extends AOfferRequirementData {

    private final String chestId;
    /**
     * Each bound is nullable; null means that comparison is not applied.
     */
    private final Integer equal;
    private final Integer greaterThanOrEqual;
    private final Integer lessThanOrEqual;
    private final Integer greaterThan;
    private final Integer lessThan;

    public String getChestId() {
        return chestId;
    }

    public Integer getEqual() {
        return equal;
    }

    public Integer getGreaterThanOrEqual() {
        return greaterThanOrEqual;
    }

    public Integer getLessThanOrEqual() {
        return lessThanOrEqual;
    }

    public Integer getGreaterThan() {
        return greaterThan;
    }

    public Integer getLessThan() {
        return lessThan;
    }

    public ChestCountRequirementData(String chestId, Integer equal, Integer greaterThanOrEqual,
                                     Integer lessThanOrEqual, Integer greaterThan, Integer lessThan) {
        this.chestId = chestId;
        this.equal = equal;
        this.greaterThanOrEqual = greaterThanOrEqual;
        this.lessThanOrEqual = lessThanOrEqual;
        this.greaterThan = greaterThan;
        this.lessThan = lessThan;
    }

    @Override
    public boolean isMet() {
        if (chestId == null || chestId.isEmpty()) {
            return false;
        }

        PlayerData playerData = (API.get(SaveData.class)).get();
        // A chest id absent from the inventory map counts as 0, so eq=0 or lt=1 pass for a player
        // without that chest.
        int chestCount = playerData.getChests().get(chestId, 0);

        // Evaluate every configured comparator.
        if (equal != null && chestCount != equal) {
            return false;
        }
        if (greaterThanOrEqual != null && chestCount < greaterThanOrEqual) {
            return false;
        }
        if (lessThanOrEqual != null && chestCount > lessThanOrEqual) {
            return false;
        }
        if (greaterThan != null && chestCount <= greaterThan) {
            return false;
        }
        if (lessThan != null && chestCount >= lessThan) {
            return false;
        }

        // Reached only when no set bound failed; for example gte=2 with lte=4 accepts counts 2, 3
        // and 4, and gt=2 with lt=5 accepts 3 and 4.
        return true;
    }
}
