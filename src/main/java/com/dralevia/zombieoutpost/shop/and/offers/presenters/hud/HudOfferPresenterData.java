/*
 * Immutable HUD-typed presenter data holding the id of the button to create and an optional
 * action.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.hud;

import com.dralevia.engine.offers.campaigns.presenters.AOfferPresenterData;
import com.dralevia.zombieoutpost.shop.and.offers.actions.IOfferActionData;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.OfferPresenterTypes;

public class HudOfferPresenterData extends AOfferPresenterData {
    private final String buttonId;
    /**
     * May be null, because the HUD parsers pass null when the presenter has no action element or
     * the action fails to parse.
     */
    private final IOfferActionData actionData;

    public String getButtonId() {
        return buttonId;
    }

    public IOfferActionData getActionData() {
        return actionData;
    }

    public HudOfferPresenterData(String id, String buttonId, IOfferActionData actionData) {
        super(id, OfferPresenterTypes.HUD);

        this.buttonId = buttonId;
        this.actionData = actionData;
    }
}
