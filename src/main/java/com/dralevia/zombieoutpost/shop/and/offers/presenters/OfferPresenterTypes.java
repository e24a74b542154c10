/*
 * Presenter types this game uses. SHOP_WIDGET reuses the engine's predefined constant, while
 * POPUP, INLINE_OFFER, HUD and NO_OP are registered by name when this class is first initialized.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters;

import com.dralevia.engine.offers.campaigns.presenters.OfferPresenterType;

public final class OfferPresenterTypes {

    public static final OfferPresenterType SHOP_WIDGET = OfferPresenterType.SHOP_WIDGET;
    public static final OfferPresenterType POPUP = OfferPresenterType.register("POPUP");
    public static final OfferPresenterType INLINE_OFFER = OfferPresenterType.register("INLINE_OFFER");
    public static final OfferPresenterType HUD = OfferPresenterType.register("HUD");
    public static final OfferPresenterType NO_OP = OfferPresenterType.register("NO_OP");

    private OfferPresenterTypes() {}
}
