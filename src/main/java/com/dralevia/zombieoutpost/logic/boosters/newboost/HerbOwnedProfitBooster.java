/*
 * Global profit bonus for an owned herb. getValue takes the bonus from FarmManager.getOwnedBonus
 * for the herb found by name. getValueForLevel and getMaxValue compute it from the configured
 * profit per rarity instead. Until setHerbItemData is called, all three return 0.
 */
package com.dralevia.zombieoutpost.logic.boosters.newboost;

import com.dralevia.engine.api.API;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.boosters.IBoosterOwner;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.farm.data.Herb;
import com.dralevia.zombieoutpost.farm.data.HerbItemData;
import com.dralevia.zombieoutpost.farm.logic.FarmManager;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.GameParams;

public class HerbOwnedProfitBooster extends TradeBoost {
	private HerbItemData herbItemData;

	public void setHerbItemData(HerbItemData herbItemData) {
		this.herbItemData = herbItemData;
	}

	@Override
	public void execute(BoosterManager.BoostReporter reporter, IBoosterOwner owner) {
		Navigation navigation = API.get(Navigation.class);
		if (navigation.getState() == Navigation.NavigationState.ASM) return;

		float value = getValue();
		reporter.addValue(GameParams.PROFIT_MUL.get(), value);
	}

	@Override
	public float getValue() {
		if (herbItemData == null) return 0;
		Herb herb = FarmManager.getItem(herbItemData.getName());

		// If the farm manager finds no herb under that name, the value is 0 and the profit
		// multiplier gets nothing added.
		if (herb == null) return 0;
		return FarmManager.getOwnedBonus(herb);
	}

	@Override
	public float getValueForLevel(int level) {
		if (herbItemData == null) return 0;
		// percent per rarity, scaled by (level + 1) with level clamped to at least 1
		float profitPerRarity = FarmManager.getConfig().getProfitPerRarity().get(herbItemData.getRarity(), 0f);
		if (profitPerRarity == 0) return 0;
		// Example: profitPerRarity 5 at level 3 gives 5 × 4 / 100 = 0.2, while levels 0 and 1 both
		// give 5 × 2 / 100 = 0.1. A rarity missing from the config maps to 0 and returns early.
		return profitPerRarity * (Math.max(1, level) + 1) / 100;
	}

	@Override
	public float getMaxValue() {
		// This passes one level above the farm's max level, so with a max level of 10 the result
		// is profitPerRarity × 12 / 100.
		return getValueForLevel(FarmManager.getMaxLevel() + 1);
	}

	@Override
	public CharSequence getDescription(int targetLevel) {
		Localization localization = API.get(Localization.class);
		return localization.format(I18NKeys.GLOBAL_PROFIT_PERCENT.getKey(), MiscUtils.formatPercent(getValueForLevel(targetLevel)));
	}

}
