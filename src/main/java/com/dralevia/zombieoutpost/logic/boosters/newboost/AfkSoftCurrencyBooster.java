/*
 * Scalable trade boost for offline revenue in soft currency. execute adds the owner's level-scaled
 * value to the offline revenue multiplier, skipping the ASM navigation state. getDescription shows
 * the per-level value as a percent.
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

public class AfkSoftCurrencyBooster extends AScalableTradeBoost {

	@Override
	public void execute(BoosterManager.BoostReporter reporter, IBoosterOwner owner) {

		if (Navigation.currentState() == Navigation.NavigationState.ASM) {
			return;
		}

		float result = getFinalValue(owner);

		// The untagged parameter is used here, while the brave coin booster tags the same
		// parameter with its currency name.
		reporter.addValue(GameParams.OFFLINE_REV_MUL.get(), result);
	}

	@Override
	public CharSequence getDescription(int level) {
		Localization localization = API.get(Localization.class);

		return localization.format(I18NKeys.BOOST_DESCRIPTION_AFK_SOFT_CURRENCY.getKey(), MiscUtils.formatPercent(getValueForLevel(level)));
	}
}
