/*
 * Contributes a production speed boost to the booster system: execute reports the owner's final
 * boost value under the SLOT_SPEED_MUL game parameter. getDescription fills a localized template
 * with the value for a given level, formatted as a percentage.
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

public class ProductionSpeedBooster extends AScalableTradeBoost {

    @Override
    public void execute(BoosterManager.BoostReporter reporter, IBoosterOwner owner) {
        // No contribution is reported while navigation is in the ASM state, so the slot speed
        // parameter gets nothing from this booster there.
        if (Navigation.currentState() == Navigation.NavigationState.ASM) {
            return;
        }

        float boostValue = getFinalValue(owner);

        reporter.addValue(GameParams.SLOT_SPEED_MUL.get(), boostValue);
    }

    @Override
    public CharSequence getDescription(int level) {
        Localization localization = API.get(Localization.class);

        return localization.format(I18NKeys.BOOST_DESCRIPTION_PRODUCTION_SPEED.getKey(), MiscUtils.formatPercent(getValueForLevel(level)));
    }
}
