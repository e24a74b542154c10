/*
 * Stores the popup presenter data given to initialize and the description data given to setData,
 * and exposes both, along with the target type and target id, to whatever opens the popup; its
 * actor is a bare Actor with nothing to draw.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.popup;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dralevia.engine.offers.campaigns.descriptors.AOfferDescriptionData;
import com.dralevia.engine.offers.campaigns.presenters.IOfferPresenter;

// Holds the popup presenter and description data
public class PopupOfferPresenter implements IOfferPresenter<PopupOfferPresenterData> {

    private final Actor actor = new Actor();
    private PopupOfferPresenterData presenterData;
    private AOfferDescriptionData descriptionData;

    public PopupOfferPresenterData getPresenterData() {
        return presenterData;
    }

    public AOfferDescriptionData getDescriptionData() {
        return descriptionData;
    }

    @Override
    public Actor getActor() {
        return actor;
    }

    @Override
    public void initialize(PopupOfferPresenterData presenterData) {
        this.presenterData = presenterData;
    }

    @Override
    public void setData(AOfferDescriptionData descriptionData) {
        this.descriptionData = descriptionData;
    }

    /**
     * initialize must run before this method or getTargetId, because both read presenterData,
     * which is null until then.
     */
    public PopupOfferPresenterData.PopupOfferTargetType getTargetType() {
        return presenterData.getTargetType();
    }

    public String getTargetId() {
        return presenterData.getTargetId();
    }
}
