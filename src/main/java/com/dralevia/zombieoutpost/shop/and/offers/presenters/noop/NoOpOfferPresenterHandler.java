/*
 * Handles the no-op presenter type. Each instantiate call returns a fresh presenter whose actor is
 * an empty scene2d Group and whose initialize and setData ignore their input, so an offer using
 * this type draws nothing.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.noop;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.dralevia.engine.offers.campaigns.descriptors.AOfferDescriptionData;
import com.dralevia.engine.offers.campaigns.presenters.AOfferPresenterHandler;
import com.dralevia.engine.offers.campaigns.presenters.IOfferPresenter;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.OfferPresenterTypes;

public class NoOpOfferPresenterHandler extends AOfferPresenterHandler<NoOpOfferPresenterData> {

    public NoOpOfferPresenterHandler() {
        super(OfferPresenterTypes.NO_OP);
    }

    @Override
    public IOfferPresenter<NoOpOfferPresenterData> instantiate(NoOpOfferPresenterData presenterData) {
        return new IOfferPresenter<NoOpOfferPresenterData>() {
            // Each instance gets its own empty Group, so callers always receive a non-null actor
            // they can add to a stage without anything being drawn.
            private final Group actor = new Group();

            @Override
            public Actor getActor() {
                return actor;
            }

            @Override
            public void initialize(NoOpOfferPresenterData presenterData) {
            }

            @Override
            public void setData(AOfferDescriptionData descriptionData) {
            }
        };
    }
}
