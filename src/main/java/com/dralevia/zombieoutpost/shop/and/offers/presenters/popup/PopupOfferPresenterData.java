/*
 * Immutable popup presenter settings tagged with the popup presenter type: whether the target is a
 * dialog or a custom screen, that target's id, and a queue group id.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.popup;

import com.dralevia.engine.offers.campaigns.presenters.AOfferPresenterData;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.OfferPresenterTypes;

public class PopupOfferPresenterData extends AOfferPresenterData {

    private final PopupOfferTargetType targetType;
    private final String targetId;
    /**
     * May be null, because the reader passes the queueGroupId attribute through as is, with no
     * default.
     */
    private final String queueGroupId;

    public PopupOfferTargetType getTargetType() {
        return targetType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getQueueGroupId() {
        return queueGroupId;
    }

    public PopupOfferPresenterData(String id, PopupOfferTargetType targetType, String targetId, String queueGroupId) {
        super(id, OfferPresenterTypes.POPUP);
        this.targetType = targetType;
        this.targetId = targetId;
        this.queueGroupId = queueGroupId;
    }

    public enum PopupOfferTargetType {
        DIALOG,
        CUSTOM_SCREEN
    }
}
