/*
 * Inline placement data with only a campaign id and a dialog class, built by the reader when the
 * placement gives no source.
 */
package com.dralevia.zombieoutpost.shop.and.offers.placements.inline;

import com.dralevia.zombieoutpost.shop.and.offers.placements.OfferPlacementTypes;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;

public class InlineOfferPlacementData extends AInlineOfferPlacementData {

    public InlineOfferPlacementData(String campaignId, Class<? extends ADialog> dialogClass) {
        super(campaignId, OfferPlacementTypes.INLINE, dialogClass);
    }
}
