/*
 * Offer presenter contract for inline offers, adding a callback that receives the ADialog an
 * inline offer is attached to.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.inline.offers;

import com.dralevia.engine.offers.campaigns.presenters.IOfferPresenter;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;

public interface IInlineOfferPresenter
        extends IOfferPresenter<InlineOfferPresenterData> {

    void onInlineOfferAttached(ADialog dialog);
}
