/*
 * Same shape as the tag profit booster, but for speed. Outside ASM, a global perk adds value/100
 * to the unkeyed slot speed parameter, and a tagged perk adds it to each tag's slot-tag speed
 * parameter. The value is read again for each tag from the owner's live booster level.
 */
package com.dralevia.zombieoutpost.logic.boosters;

import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.boosters.IBoosterOwner;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.GameParams;

/**
 * Boosts all slots that have a specific tag associated with them
 */
public class SlotTagSpeedBooster extends ATagItemBooster {
    @Override
    public void execute(BoosterManager.BoostReporter reporter, IBoosterOwner owner) {
        if (Navigation.currentState() == Navigation.NavigationState.ASM) return;
        if(global) {
            float boostValue = valueFromInjectedLiveBoosterLevel(owner);
            reporter.addValue(GameParams.SLOT_SPEED_MUL.get(), boostValue / 100f);
        } else {
            for (String tag : tags) {
                float boostValue = valueFromInjectedLiveBoosterLevel(owner);
                reporter.addValue(GameParams.SLOT_TAG_SPEED_MUL.get(tag), boostValue / 100f);
            }
        }
    }
}
