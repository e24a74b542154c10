/*
 * Drives the card progress bar from a station's cards. Progress is the cards held out of the cards
 * needed to level up. A station is never locked.
 */
package com.dralevia.zombieoutpost.ui.widgets.lte.awesome.renovation;

import com.dralevia.zombieoutpost.logic.lte.awesome.stations.ASMStation;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.ASMCardProgressbar;

public class ASMRenovateProgressbar extends ASMCardProgressbar<ASMStation<?>> {

    @Override
    protected boolean isMaxLevel() {
        // With a max level index of 9, a level of 9 or more counts as maxed.
        return data.getLevel() >= data.getData().getMaxLevelIndex();
    }

    @Override
    protected boolean canBeUpgraded() {
        // At max level this short-circuits, so affordability is not checked.
        return !isMaxLevel() && data.canAffordUpgrade();
    }

    @Override
    protected int getProgress() {
        return data.getCards();
    }

    @Override
    protected int getRequiredAmount() {
        return data.getRequiredCardsForLevelUp();
    }

    @Override
    protected boolean isLocked() {
        return false;
    }
}
