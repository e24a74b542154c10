/*
 * Scalable trade boost for customer speed. execute adds the owner's level-scaled value to the
 * customer speed multiplier unless navigation is in the ASM state. getDescription formats the
 * value for a given level as a percent.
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

public class CustomerSpeedBooster extends AScalableTradeBoost {
	@Override
	public void execute(BoosterManager.BoostReporter reporter, IBoosterOwner owner) {
		if (Navigation.currentState() == Navigation.NavigationState.ASM) {
			return;
		}

		// An owner without a level counts as level 0 here.
		float finalValue = getFinalValue(owner);

		reporter.addValue(GameParams.CUSTOMER_SPEED_MUL.get(), finalValue);
	}

	@Override
	public CharSequence getDescription(int level) {
		Localization localization = API.get(Localization.class);

		return localization.format(I18NKeys.BOOST_DESCRIPTION_CUSTOMER_SPEED.getKey(), MiscUtils.formatPercent(getValueForLevel(level)));
	}
}
