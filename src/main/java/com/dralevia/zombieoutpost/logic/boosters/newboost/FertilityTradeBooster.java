/*
 * Scalable trade boost for fertility. execute adds the owner's level-scaled value to the fertility
 * parameter, and getDescription shows the value for a given level as a percent.
 */
package com.dralevia.zombieoutpost.logic.boosters.newboost;

import com.dralevia.engine.api.API;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.boosters.IBoosterOwner;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.GameParams;

public class FertilityTradeBooster extends AScalableTradeBoost {

	@Override
	public void execute(BoosterManager.BoostReporter reporter, IBoosterOwner owner) {
		// No navigation check comes before this, so the value is added in every state, ASM
		// included.
		float finalValue = getFinalValue(owner);

		reporter.addValue(GameParams.FERTILITY.get(), finalValue);
	}

	@Override
	public CharSequence getDescription(int level) {
		Localization localization = API.get(Localization.class);

		return localization.format(I18NKeys.BOOST_DESCRIPTION_FERTILITY_TRADE.getKey(), MiscUtils.formatPercent(getValueForLevel(level)));
	}
}
