package com.dralevia.zombieoutpost.shop.and.offers.triggers.ad.watched;

import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;

import lombok.Getter;

/**
 * Parsed condition for ad reward granted trigger.
 * Triggers when the specified sku matches the fulfilled sku, or always when no sku is specified.
 */
public final class AdWatchedOfferTriggerData extends AOfferTriggerData {

    @Getter
    private final String sku;

    public AdWatchedOfferTriggerData(String sku) {
        this.sku = sku;
    }

    /**
     * An empty or missing sku matches every ad, even one with no placement. A set sku never
     * matches a null or empty placement and otherwise needs an exact, case-sensitive match.
     */
    public boolean matches(String watchedSku) {
        if (sku == null || sku.isEmpty()) {
            return true;
        }

        if (watchedSku == null || watchedSku.isEmpty()) {
            return false;
        }

        return sku.equals(watchedSku);
    }
}
