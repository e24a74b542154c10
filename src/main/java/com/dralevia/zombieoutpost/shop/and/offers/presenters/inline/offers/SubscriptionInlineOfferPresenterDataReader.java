/*
 * Reads the subscription child of a presenter element and resolves its text to a Subscription.
 * Each failed step logs a warning and returns null, which makes InlineOfferPresenterReader fall
 * back to generic data.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.inline.offers;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.zombieoutpost.data.game.Subscription;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SubscriptionInlineOfferPresenterDataReader {
    private static final Logger log = LoggerFactory.getLogger(SubscriptionInlineOfferPresenterDataReader.class);

    private SubscriptionInlineOfferPresenterDataReader() {}

    public static SubscriptionInlineOfferPresenterData parse(String id, String widgetName, XmlReader.Element presenterElement) {
        if (presenterElement == null) {
            return null;
        }

        XmlReader.Element subscriptionElement = presenterElement.getChildByName("subscription");
        if (subscriptionElement == null) {
            log.warn("Subscription inline presenter {} is missing subscription node.", id);
            return null;
        }

        // Surrounding whitespace is trimmed before lookup; null text and whitespace-only text both
        // log the same empty-id warning.
        String subscriptionId = subscriptionElement.getText();
        if (subscriptionId == null) {
            log.warn("Subscription inline presenter {} has empty subscription id.", id);
            return null;
        }
        subscriptionId = subscriptionId.trim();
        if (subscriptionId.isEmpty()) {
            log.warn("Subscription inline presenter {} has empty subscription id.", id);
            return null;
        }

        Subscription subscription = Subscription.fromId(subscriptionId);
        if (subscription == null) {
            log.warn("Subscription inline presenter {} references unknown subscription {}.", id, subscriptionId);
            return null;
        }

        // A subscription with no style is rejected as unsupported, so subscriptions without a
        // style never produce subscription presenter data here.
        if (subscription.getStyle() == null) {
            log.warn("Subscription inline presenter {} uses unsupported subscription {}.", id, subscriptionId);
            return null;
        }

        return new SubscriptionInlineOfferPresenterData(id, widgetName, subscription);
    }
}
