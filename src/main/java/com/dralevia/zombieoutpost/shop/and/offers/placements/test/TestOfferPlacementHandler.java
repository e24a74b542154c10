/*
 * Places an offer on the test screen. place fetches the TestScreen from CustomScreenManager, hands
 * it the presenter's actor and then shows that screen. remove does nothing, so a placed offer
 * stays on the screen.
 */
package com.dralevia.zombieoutpost.shop.and.offers.placements.test;

import com.dralevia.engine.offers.campaigns.placements.AOfferPlacementHandler;
import com.dralevia.engine.offers.campaigns.presenters.IOfferPresenter;
import com.dralevia.zombieoutpost.shop.and.offers.placements.OfferPlacementTypes;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.customScreens.TestScreen;

public class TestOfferPlacementHandler extends AOfferPlacementHandler<TestOfferPlacementData, IOfferPresenter> {

    public TestOfferPlacementHandler() {
        super(OfferPlacementTypes.TEST);
    }

    @Override
    protected void place(String offerId, TestOfferPlacementData data, IOfferPresenter result) {
        TestScreen testScreen = CustomScreenManager.get(TestScreen.class);
        // The actor is set before show, so the screen already holds the offer when it is
        // displayed.
        testScreen.setTestOffer(result.getActor());
        CustomScreenManager.show(TestScreen.class);
    }

    @Override
    protected void remove(String offerId, TestOfferPlacementData data, IOfferPresenter result) {

    }
}
