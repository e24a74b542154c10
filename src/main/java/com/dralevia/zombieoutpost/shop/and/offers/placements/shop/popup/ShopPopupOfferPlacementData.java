/*
 * Immutable placement record for an offer shown as a shop popup; the superclass gets the campaign
 * id and the POPUP shop type.
 */
package com.dralevia.zombieoutpost.shop.and.offers.placements.shop.popup;

import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.shop.and.offers.placements.PopupPlacementShowMode;
import com.dralevia.zombieoutpost.shop.and.offers.placements.shop.AShopOfferPlacementData;
import com.dralevia.zombieoutpost.shop.and.offers.placements.shop.ShopType;
import com.dralevia.zombieoutpost.ui.main.APage;

public class ShopPopupOfferPlacementData extends AShopOfferPlacementData {

    /**
     * Queue priority passed to the startup popup manager; 0 when the XML gives no weight.
     */
    private final int weight;
    /**
     * Null means no page must be open; otherwise the popup waits until this page is open.
     */
    private final Class<? extends APage> pageClass;
    /**
     * Null means any navigation state; otherwise the popup shows only while
     * Navigation.currentState returns this value.
     */
    private final Navigation.NavigationState navigationState;
    /**
     * FORCE makes the strategy try to show the popup at once instead of queueing it.
     */
    private final PopupPlacementShowMode showMode;

    public int getWeight() {
        return weight;
    }

    public Class<? extends APage> getPageClass() {
        return pageClass;
    }

    public Navigation.NavigationState getNavigationState() {
        return navigationState;
    }

    public PopupPlacementShowMode getShowMode() {
        return showMode;
    }

    public ShopPopupOfferPlacementData(String campaignId, int weight,
                                       Class<? extends APage> pageClass,
                                       Navigation.NavigationState navigationState,
                                       PopupPlacementShowMode showMode) {
        super(campaignId, ShopType.POPUP);
        this.weight = weight;
        this.pageClass = pageClass;
        this.navigationState = navigationState;
        this.showMode = showMode;
    }
}
