/*
 * Holds the placement type constants used by the readers and handlers. SHOP reuses the engine's
 * built-in type, and the other four are registered by id when this class initializes.
 */
package com.dralevia.zombieoutpost.shop.and.offers.placements;

import com.dralevia.engine.offers.campaigns.placements.OfferPlacementType;

public final class OfferPlacementTypes {
    public static final OfferPlacementType SHOP = OfferPlacementType.SHOP;
    public static final OfferPlacementType TEST = OfferPlacementType.register("test");
    public static final OfferPlacementType POPUP = OfferPlacementType.register("popup");
    public static final OfferPlacementType INLINE = OfferPlacementType.register("inline");
    public static final OfferPlacementType HUD = OfferPlacementType.register("hud");

    /**
     * Private constructor; only the constants are used.
     */
    private OfferPlacementTypes() {
    }
}
