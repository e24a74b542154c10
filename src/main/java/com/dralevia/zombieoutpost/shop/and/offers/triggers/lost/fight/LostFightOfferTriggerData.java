/*
 * Holds the fight mode that a lost-fight trigger requires, and decides whether the handler's
 * recorded loss satisfies it.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.lost.fight;

import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;

import lombok.Getter;

@Getter
public class LostFightOfferTriggerData extends AOfferTriggerData {

    private final FightMode mode;

    public LostFightOfferTriggerData(FightMode mode) {
        this.mode = mode;
    }

    /**
     * A null mode accepts a loss in any mode, and UNKNOWN accepts none. Any other mode must equal
     * the mode of the latest recorded loss.
     */
    public boolean matches(boolean hasLostFight, FightMode lostFightMode) {
        if (mode == null) {
            return hasLostFight;
        }

        if (mode == FightMode.UNKNOWN) {
            return false;
        }

        return this.mode == lostFightMode;
    }
}
