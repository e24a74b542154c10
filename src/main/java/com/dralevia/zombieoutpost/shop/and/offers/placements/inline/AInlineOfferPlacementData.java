/*
 * Base placement data for offers shown inside a dialog. Alongside the campaign id and placement
 * type kept by the parent, it holds the dialog class whose inline offer cell receives the offer.
 */
package com.dralevia.zombieoutpost.shop.and.offers.placements.inline;

import com.dralevia.engine.offers.campaigns.placements.AOfferPlacementData;
import com.dralevia.engine.offers.campaigns.placements.OfferPlacementType;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;

import lombok.Getter;

public abstract class AInlineOfferPlacementData extends AOfferPlacementData {

    @Getter
    private final Class<? extends ADialog> dialogClass;

    protected AInlineOfferPlacementData(String campaignId, OfferPlacementType type, Class<? extends ADialog> dialogClass) {
        super(campaignId, type);
        this.dialogClass = dialogClass;
    }
}
