/*
 * Outside the ASM state, adds the owner's live booster level value, read as a percent, to the
 * global profit parameter; a value of 20 adds 0.2. getPriority reports a fixed 1 to the booster
 * system.
 */
package com.dralevia.zombieoutpost.logic.boosters;

import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.boosters.IBoosterOwner;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.GameParams;

public class ProfitBooster extends AItemBooster {
    @Override
    public void execute(BoosterManager.BoostReporter reporter, IBoosterOwner owner) {
        if (API.get(Navigation.class).getState() == Navigation.NavigationState.ASM) return;

        float boostValue = valueFromInjectedLiveBoosterLevel(owner);
        reporter.addValue(GameParams.PROFIT_MUL.get(), boostValue / 100f);
    }

    @Override
    public int getPriority() {
        return 1;
    }
}
