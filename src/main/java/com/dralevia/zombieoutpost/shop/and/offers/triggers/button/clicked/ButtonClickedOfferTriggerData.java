/*
 * Holds the button identifier an offer trigger waits for, exposes it through the overridden getId,
 * and matches a clicked identifier against it exactly.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.button.clicked;

import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;

public final class ButtonClickedOfferTriggerData extends AOfferTriggerData {
    private final String id;

    @Override
    public String getId() {
        return id;
    }

    public ButtonClickedOfferTriggerData(String id) {
        this.id = id;
    }

    public boolean matches(String clickedId) {
        // A null click never matches.
        if (clickedId == null) {
            return false;
        }
        return id.equals(clickedId);
    }
}
