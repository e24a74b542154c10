/*
 * Presenter data that carries only an id and is tagged with the no-op presenter type, so the no-op
 * handler picks it up.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.noop;

import com.dralevia.engine.offers.campaigns.presenters.AOfferPresenterData;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.OfferPresenterTypes;

public class NoOpOfferPresenterData extends AOfferPresenterData {

    public NoOpOfferPresenterData(String id) {
        super(id, OfferPresenterTypes.NO_OP);
    }
}
