/*
 * Immutable popup presenter data for the ultra training offer: the shared popup fields plus the
 * title, icon drawable name and sale value text that UltraTrainingPopupOfferDialog puts into its
 * title label, art image and value badge.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.ultra.training;

import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.PopupOfferPresenterData;

public class UltraTrainingPopupOfferPresenterData extends PopupOfferPresenterData {

    /**
     * Values come from the reader as given and may be empty strings, or null when an XML node has
     * no text.
     */
    private final String title;
    private final String iconPath;
    private final String saleValue;

    public UltraTrainingPopupOfferPresenterData(String id,
                                                PopupOfferTargetType targetType,
                                                String campaignName,
                                                String queueGroupId,
                                                String title,
                                                String iconPath,
                                                String saleValue) {
        super(id, targetType, campaignName, queueGroupId);
        this.title = title;
        this.iconPath = iconPath;
        this.saleValue = saleValue;
    }

    public String getTitle() {
        return title;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getSaleValue() {
        return saleValue;
    }
}
