/*
 * Turns a subscription popup XML element into SubscriptionCardPopupOfferPresenterData, or returns
 * null when it can't. The checks run in order: a subscription child node, non-blank text in it, a
 * Subscription found by that id, and a non-null style on it. Each failed check logs a warning with
 * the presenter id and returns null. The optional queueGroupId attribute is read only after every
 * check passes.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.subscription;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.zombieoutpost.data.game.Subscription;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.PopupOfferPresenterData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SubscriptionCardPopupOfferPresenterDataReader {

    private static final Logger log = LoggerFactory.getLogger(SubscriptionCardPopupOfferPresenterDataReader.class);

    private SubscriptionCardPopupOfferPresenterDataReader() {
    }

    public static SubscriptionCardPopupOfferPresenterData parse(String id,
                                                                PopupOfferPresenterData.PopupOfferTargetType targetType,
                                                                String campaignId,
                                                                XmlReader.Element element) {
        // A null element returns null without a warning, unlike the other rejections.
        if (element == null) {
            return null;
        }

        XmlReader.Element subscriptionNode = element.getChildByName("subscription");
        if (subscriptionNode == null) {
            log.warn("Subscription popup presenter {} is missing subscription node.", id);
            return null;
        }

        String subscriptionIdRaw = subscriptionNode.getText();
        if (subscriptionIdRaw == null) {
            log.warn("Subscription popup presenter {} has empty subscription id.", id);
            return null;
        }

        // Surrounding whitespace is trimmed, so text of only spaces becomes empty and is rejected
        // like missing text; "  abc  " becomes "abc" before the lookup.
        String subscriptionId = subscriptionIdRaw.trim();
        if (subscriptionId.isEmpty()) {
            log.warn("Subscription popup presenter {} has empty subscription id.", id);
            return null;
        }

        Subscription subscription = Subscription.fromId(subscriptionId);
        if (subscription == null) {
            log.warn("Subscription popup presenter {} references unknown subscription {}.", id, subscriptionId);
            return null;
        }

        if (subscription.getStyle() == null) {
            log.warn("Subscription popup presenter {} uses unsupported subscription {}.", id, subscriptionId);
            return null;
        }

        // A missing attribute yields null, which is passed on as the queue group id.
        String queueGroupId = element.getAttribute("queueGroupId", null);
        return new SubscriptionCardPopupOfferPresenterData(id, targetType, campaignId, queueGroupId, subscription);
    }
}
