/*
 * Inline placement data that also carries a source id. The reader builds this instead of plain
 * inline data whenever the placement element has a source attribute that is not blank.
 */
package com.dralevia.zombieoutpost.shop.and.offers.placements.inline;

import com.dralevia.zombieoutpost.shop.and.offers.placements.OfferPlacementTypes;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;

import lombok.Getter;

public class CurrencyInfoDialogOfferPlacementData extends AInlineOfferPlacementData {

    @Getter
    private final String sourceId;

    public CurrencyInfoDialogOfferPlacementData(String campaignId, Class<? extends ADialog> dialogClass, String sourceId) {
        super(campaignId, OfferPlacementTypes.INLINE, dialogClass);
        this.sourceId = sourceId;
    }
}
