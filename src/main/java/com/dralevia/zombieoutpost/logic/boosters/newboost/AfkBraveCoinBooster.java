/*
 * Scalable trade boost that raises offline revenue in brave coins. execute adds the owner's
 * level-scaled value to the offline revenue multiplier tagged with the BRAVE_COIN currency name.
 * getDescription formats the per-level value as a percent.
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
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;

public class AfkBraveCoinBooster extends AScalableTradeBoost {


	@Override
	public void execute(BoosterManager.BoostReporter reporter, IBoosterOwner owner) {

		// While navigation is in the ASM state, this boost adds nothing.
		if (Navigation.currentState() == Navigation.NavigationState.ASM) {
			return;
		}

		float result = getFinalValue(owner);

		reporter.addValue(GameParams.OFFLINE_REV_MUL.get(CustomCurrency.BRAVE_COIN.name()), result);
	}

	@Override
	public CharSequence getDescription(int level) {
		Localization localization = API.get(Localization.class);

		return localization.format(I18NKeys.BOOST_DESCRIPTION_AFK_BRAVE_COIN.getKey(), MiscUtils.formatPercent(getValueForLevel(level)));
	}
}
