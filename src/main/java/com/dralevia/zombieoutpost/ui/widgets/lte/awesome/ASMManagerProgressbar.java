/*
 * Feeds a manager's card counts into the shared card progress bar: progress is the cards held, and
 * the target is the cards needed for the next level.
 */
package com.dralevia.zombieoutpost.ui.widgets.lte.awesome;

import com.dralevia.zombieoutpost.logic.lte.awesome.managers.Manager;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;

public class ASMManagerProgressbar extends ASMCardProgressbar<Manager<?>> {

    @Override
    protected boolean isLocked() {
        return data.isLocked();
    }

    @Override
    protected boolean isMaxLevel() {
        return data.isMaxLevel();
    }

    @Override
    protected boolean canBeUpgraded() {
        // Defers to the rush controller's manager system, which decides whether the held cards
        // cover the upgrade.
        return ASMRushController.get().getManagerSystem().canAffordCardsForUpgrade(data);
    }

    @Override
    protected int getProgress() {
        return data.getCards();
    }

    @Override
    protected int getRequiredAmount() {
        return data.getRequiredCardsForLevelUp();
    }
}
