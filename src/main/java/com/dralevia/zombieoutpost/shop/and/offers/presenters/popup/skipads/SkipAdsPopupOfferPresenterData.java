/*
 * Carries what a skip-ads popup shows: a title, an icon resource path and a sale value text on top
 * of the base popup fields (id, target type, dialog name, queue group). The reader fills it from
 * XML, and the dialog reads the three strings when it shows an offer.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.skipads;

import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.PopupOfferPresenterData;

public class SkipAdsPopupOfferPresenterData extends PopupOfferPresenterData {

    private final String title;
    private final String iconPath;
    private final String saleValue;

    public String getTitle() {
        return title;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getSaleValue() {
        return saleValue;
    }

    /**
     * The three added fields are final and set once here, as passed, including empty strings.
     */
    public SkipAdsPopupOfferPresenterData(String id, PopupOfferTargetType targetType, String dialogName, String queueGroupId,
                                          String title, String iconPath, String saleValue) {
        super(id, targetType, dialogName, queueGroupId);
        this.title = title;
        this.iconPath = iconPath;
        this.saleValue = saleValue;
    }

}
