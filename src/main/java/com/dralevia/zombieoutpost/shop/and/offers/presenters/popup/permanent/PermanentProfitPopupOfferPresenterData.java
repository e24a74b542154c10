/*
 * Presenter data for the permanent-profit popup: PermanentProfitOfferPresenterDataReader creates
 * it, and PermanentProfitPopupOfferDialog.setData shows the title and loads the icon path as a
 * drawable.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.permanent;

import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.PopupOfferPresenterData;

/**
 * Custom data for permanent profit popup offer.
 * Contains title and icon path for the popup UI.
 */
public class PermanentProfitPopupOfferPresenterData extends PopupOfferPresenterData {
    private final String title;
    private final String iconPath;

    public String getTitle() {
        return title;
    }

    public String getIconPath() {
        return iconPath;
    }

    /**
     * Title and icon path come between the base's target id and queue group id; the reader passes
     * an empty title and a default icon name when those elements are absent.
     */
    public PermanentProfitPopupOfferPresenterData(String popupCampaignId, PopupOfferTargetType targeting, String targetId,
                                                   String title, String iconPath, String queueGroupId) {
        super(popupCampaignId, targeting, targetId, queueGroupId);
        this.title = title;
        this.iconPath = iconPath;
    }
}
