/*
 * Collects offer type constants: SIMPLE reuses the engine's value, while TRIO and
 * CODE_CONFIGURABLE are registered by name when this class initializes.
 */
package com.dralevia.zombieoutpost.shop.and.offers;

import com.dralevia.engine.offers.campaigns.OfferType;

public final class OfferTypes {
    private OfferTypes() {
    }

    public static final OfferType SIMPLE = OfferType.SIMPLE;

    public static final OfferType TRIO = OfferType.register("TRIO");

    public static final OfferType CODE_CONFIGURABLE = OfferType.register("CODE_CONFIGURABLE");

}
