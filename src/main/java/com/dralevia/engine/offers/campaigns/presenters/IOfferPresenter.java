/*
 * Typed by its config class, so a presenter built by a handler for P accepts only P in initialize,
 * while setData takes any description data.
 */
package com.dralevia.engine.offers.campaigns.presenters;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dralevia.engine.offers.campaigns.descriptors.AOfferDescriptionData;

/**
 * What a presenter handler builds for an activated campaign: an actor that a placement puts on
 * screen, fed first with its presenter config and then with the offer's description.
 */
public interface IOfferPresenter<P extends AOfferPresenterData> {

    Actor getActor();

    void initialize(P presenterData);

    void setData(AOfferDescriptionData descriptionData);
}
