/*
 * Holds the price of a mission, either as amounts in a currency wrapper or as a gem count, and is
 * built through the static factories. A zero amount or zero gems marks the cost free, while
 * isGemCost is true only for a positive gem count, so a free gem cost is free but not a gem cost.
 */
package com.dralevia.zombieoutpost.logic.missions.currency;

import com.dralevia.engine.data.ICurrency;

public class MissionCurrencyCost {

    private CurrencyItemsWrapper currencyItems = new CurrencyItemsWrapper(); // this holds all currencies inside (even ICurrency)
    private boolean free;
    /**
     * Stays zero for currency-based costs; a positive value switches the cost to gems.
     */
    private int gemOverride;


    public CurrencyItemsWrapper getCurrencyItems() {
        return currencyItems;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public int getGemOverride() {
        return gemOverride;
    }

    public boolean isGemCost () {
        return gemOverride > 0;
    }

    //Factory methods to create this:...

    public static MissionCurrencyCost make (ICurrency currency, int amount) {
        MissionCurrencyCost missionCurrencyCost = new MissionCurrencyCost();
        missionCurrencyCost.currencyItems.put(currency, amount);

        // The zero entry is still put in the wrapper, so a free cost keeps its currency.
        if (amount == 0) {
            missionCurrencyCost.free = true;
        }

        missionCurrencyCost.gemOverride = 0;

        return missionCurrencyCost;
    }

    public static MissionCurrencyCost makeFree (CustomCurrency customCurrency) {
        return make(customCurrency, 0);
    }


    public static MissionCurrencyCost makeGem (int gems) {
        MissionCurrencyCost missionCurrencyCost = new MissionCurrencyCost();

        // The wrapper is newly created here, so a gem cost ends with no currency entries.
        missionCurrencyCost.currencyItems.clear();

        missionCurrencyCost.gemOverride = gems;

        if (gems == 0) {
            missionCurrencyCost.free = true;
        }

        return missionCurrencyCost;
    }

    public static MissionCurrencyCost makeFreeGem () {
        return makeGem(0);
    }
}
