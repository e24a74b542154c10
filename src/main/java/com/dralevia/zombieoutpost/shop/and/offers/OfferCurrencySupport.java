/*
 * Turns currency id strings into currencies that offers support and reads the player's current
 * balance for them. resolveCurrency tries the base Currency ids first, then the custom ones, and
 * rejects Currency.IAP. tryFillCurrentAmount writes into a BigNumber supplied by the caller. It
 * returns false only when the currency is unsupported, the output is null or save data is missing.
 * Each base currency is read from its own store, and any other currency comes from
 * CustomCurrencyBank.
 */
package com.dralevia.zombieoutpost.shop.and.offers;

import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMLteState;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushStateModel;

public final class OfferCurrencySupport {

	private OfferCurrencySupport() {
	}

	public static ICurrency resolveCurrency(String currencyId) {
		if (currencyId == null || currencyId.isEmpty()) {
			return null;
		}

		// A base currency wins over a custom currency with the same id.
		ICurrency base = Currency.getCurrencyFromId(currencyId);
		if (base != null) {
			return isSupportedCurrency(base) ? base : null;
		}

		ICurrency custom = CustomCurrency.getCurrency(currencyId);
		// A null custom lookup is rejected by isSupportedCurrency.
		return isSupportedCurrency(custom) ? custom : null;
	}

	public static boolean isSupportedCurrency(ICurrency currency) {
		if (currency == null) {
			return false;
		}
		return currency != Currency.IAP;
	}

	public static boolean tryFillCurrentAmount(ICurrency currency, BigNumber outAmount) {
		if (!isSupportedCurrency(currency) || outAmount == null) {
			return false;
		}

		SaveData saveData = API.get(SaveData.class);
		if (saveData == null) {
			return false;
		}

		// SC is read from SaveData itself, so it works even when the PlayerData is null.
		if (currency == Currency.SC) {
			outAmount.set(saveData.getSc());
			return true;
		}

		PlayerData data = saveData.get();
		if (data == null) {
			return false;
		}

		if (currency == Currency.HC) {
			outAmount.set(data.getHc());
			return true;
		}
		if (currency == Currency.RW) {
			outAmount.set(data.adTickets);
			return true;
		}
		if (currency == Currency.UC) {
			outAmount.set(getUpgradeCurrencyAmount());
			return true;
		}

		// Any other supported currency falls through to the custom bank and reports success.
		CustomCurrencyBank.getAmount(currency, outAmount);
		return true;
	}

	/**
	 * Returns 0 if the rush controller, its save state or the LTE state is null.
	 */
	private static int getUpgradeCurrencyAmount() {
		ASMRushController asmRushController = ASMRushController.get();
		if (asmRushController == null) {
			return 0;
		}

		ASMRushStateModel saveState = asmRushController.getSaveState();
		if (saveState == null) {
			return 0;
		}

		ASMLteState state = saveState.getState();
		if (state == null) {
			return 0;
		}

		return state.getUpgradeCurrency();
	}
}
