/*
 * Maps any currency to a rarity tier by checking its runtime type and calling the matching
 * overload. Currency types not listed fall back to COMMON.
 */
package com.dralevia.zombieoutpost.ui.utils;

import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.zombieoutpost.data.game.CustomCurrencyImpl;
import com.dralevia.zombieoutpost.data.rarity.CurrencyRarity;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;

public class RarityUtils {

	/**
	 * The checks run in this order, so an object matching more than one type takes the first
	 * branch. The casts make Java pick the specific overload instead of calling this one again.
	 * Null fails every instanceof and yields COMMON.
	 */
	public static CurrencyRarity getRarityForCurrency(ICurrency currency) {
		if(currency instanceof CustomCurrency) {
			return getRarityForCurrency(((CustomCurrency)currency));
		}
		if(currency instanceof CustomCurrencyImpl) {
			return getRarityForCurrency(((CustomCurrencyImpl)currency));
		}
		if(currency instanceof Currency) {
			return getRarityForCurrency(((Currency)currency));
		}
		return CurrencyRarity.COMMON;
	}
	public static CurrencyRarity getRarityForCurrency(CustomCurrency currency) {
		return currency.getRarity();
	}

	public static CurrencyRarity getRarityForCurrency(CustomCurrencyImpl currency) {
		return currency.getRarity();
	}

	/**
	 * Only HC and UC rank above COMMON. A null Currency passed straight to this overload throws
	 * from the switch.
	 */
	public static CurrencyRarity getRarityForCurrency(Currency currency) {
		switch (currency) {
			case HC: {
				return CurrencyRarity.LEGENDARY;
			}
			case UC: {
				return CurrencyRarity.RARE;
			}
			default: {
				return CurrencyRarity.COMMON;
			}
		}
	}
}
