/*
 * Trigger data for a rejected cost click, holding optional currency and sku filters that are
 * checked against the rejected click.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.cost.rejected;

import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;

import lombok.Getter;

public final class CostClickRejectedOfferTriggerData extends AOfferTriggerData {

    @Getter
    private final String currencyIdentifier;
    @Getter
    private final String sku;

    public CostClickRejectedOfferTriggerData(String currencyIdentifier, String sku) {
        this.currencyIdentifier = currencyIdentifier;
        this.sku = sku;
    }

    /**
     * A null reported currency never matches. Each null filter acts as a wildcard, so (null,
     * "sku1") matches any currency but only sku "sku1".
     */
    public boolean matches(String changedCurrencyIdentifier, String changedSku) {
        if (changedCurrencyIdentifier == null) return false;

        if (currencyIdentifier != null && !currencyIdentifier.equals(changedCurrencyIdentifier)) {
            return false;
        }

        return sku == null || sku.equals(changedSku);
    }
}
