/*
 * Builds a SubscriptionStateChangedOfferTriggerData from an XML trigger element by reading an
 * optional subscription id and a state. It logs an error and returns null when either value is not
 * recognised.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.subscription.state;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;
import com.dralevia.zombieoutpost.data.game.Subscription;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SubscriptionStateChangedOfferTriggerReader {

    private static final Logger log = LoggerFactory.getLogger(SubscriptionStateChangedOfferTriggerReader.class);

    private static final String SUBSCRIPTION_KEY = "subscription";
    private static final String STATE_KEY = "state";
    private static final String ACTIVE_STATE = "active";
    private static final String INACTIVE_STATE = "inactive";

    private SubscriptionStateChangedOfferTriggerReader() {
    }

    public static AOfferTriggerData parse(XmlReader.Element element) {
        Subscription subscription = null;

        // A missing or empty subscription attribute leaves subscription null, which makes the
        // trigger match any subscription. A non-empty id that Subscription.fromId cannot resolve
        // rejects the whole trigger.
        String subscriptionId = element.getAttribute(SUBSCRIPTION_KEY, null);
        if (subscriptionId != null && !subscriptionId.isEmpty()) {
            subscription = Subscription.fromId(subscriptionId);
            if (subscription == null) {
                log.error("Invalid subscription state changed trigger subscription. subscription='{}'", subscriptionId);
                return null;
            }
        }

        // State defaults to active when the attribute is absent and is compared case-sensitively,
        // so state="Active" falls through to the error below.
        String state = element.getAttribute(STATE_KEY, ACTIVE_STATE);
        if (ACTIVE_STATE.equals(state)) {
            return new SubscriptionStateChangedOfferTriggerData(subscription, true);
        }

        if (INACTIVE_STATE.equals(state)) {
            return new SubscriptionStateChangedOfferTriggerData(subscription, false);
        }

        log.error("Invalid subscription state changed trigger filter. state='{}'", state);
        return null;
    }
}
