/*
 * Contributes the owner's final boost value to the ZOMBIE_TAP_PROFIT_MUL game parameter. It
 * describes the per-level value as a localized percentage string through the
 * BOOST_DESCRIPTION_ZOMBIE_TAP_PROFIT key.
 */
package com.dralevia.zombieoutpost.logic.boosters.newboost;

import com.dralevia.engine.api.API;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.boosters.IBoosterOwner;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.GameParams;

public class ZombieTapProfitBooster extends AScalableTradeBoost {


    @Override
    public void execute(BoosterManager.BoostReporter reporter, IBoosterOwner owner) {
        // When navigation is in the ASM state, the method returns before computing the value, so
        // no tap profit multiplier is reported.
        if (Navigation.currentState() == Navigation.NavigationState.ASM) {
            return;
        }

        float boostValue = getFinalValue(owner);

        reporter.addValue(GameParams.ZOMBIE_TAP_PROFIT_MUL.get(), boostValue);
    }

    @Override
    public CharSequence getDescription(int level) {
        Localization localization = API.get(Localization.class);

        return localization.format(I18NKeys.BOOST_DESCRIPTION_ZOMBIE_TAP_PROFIT.getKey(), MiscUtils.formatPercent(getValueForLevel(level)));
    }
}
