/*
 * Currency-changed trigger data with an optional currency identifier filter.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.currency.changed;

import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;

import lombok.Getter;

public final class CurrencyChangedOfferTriggerData extends AOfferTriggerData {

    @Getter
    private final String currencyIdentifier;

    public CurrencyChangedOfferTriggerData(String currencyIdentifier) {
        this.currencyIdentifier = currencyIdentifier;
    }

    /**
     * A null or empty changed identifier never matches. A null filter matches any other
     * identifier, and a set filter needs an exact, case-sensitive match.
     */
    public boolean matches(String changedCurrencyIdentifier) {
        if (changedCurrencyIdentifier == null || changedCurrencyIdentifier.isEmpty()) {
            return false;
        }
        if (currencyIdentifier == null) {
            return true;
        }
        return currencyIdentifier.equals(changedCurrencyIdentifier);
    }
}
