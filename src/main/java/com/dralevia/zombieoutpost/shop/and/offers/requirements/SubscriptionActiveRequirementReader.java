/*
 * Reads a subscription requirement element in two steps. First it resolves the subscription
 * attribute to a Subscription, then it maps the state attribute to the requiredActive flag of
 * SubscriptionActiveRequirementData. Each failed step returns null, and OfferRequirementReader
 * passes that null on to its caller.
 */
package com.dralevia.zombieoutpost.shop.and.offers.requirements;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.offers.campaigns.requirements.AOfferRequirementData;
import com.dralevia.zombieoutpost.data.game.Subscription;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SubscriptionActiveRequirementReader {
    private static final Logger log = LoggerFactory.getLogger(SubscriptionActiveRequirementReader.class);

    private static final String SUBSCRIPTION_ATTRIBUTE = "subscription";
    private static final String STATE_ATTRIBUTE = "state";
    private static final String DEFAULT_STATE = "active";

    private SubscriptionActiveRequirementReader() {}

    public static AOfferRequirementData parse(XmlReader.Element element) {
        String subscriptionId = element.getAttribute(SUBSCRIPTION_ATTRIBUTE, null);
        // A missing, empty or whitespace-only id returns null without a log entry, unlike the two
        // later checks, which log an error.
        if (subscriptionId == null || subscriptionId.trim().isEmpty()) {
            return null;
        }

        Subscription subscription = Subscription.fromId(subscriptionId);
        if (subscription == null) {
            log.error("Invalid subscription active requirement subscription. subscription='{}'", subscriptionId);
            return null;
        }

        // state defaults to "active". The comparisons are case-sensitive, so "Active" falls
        // through to the error below.
        String state = element.getAttribute(STATE_ATTRIBUTE, DEFAULT_STATE);
        if ("active".equals(state)) {
            return new SubscriptionActiveRequirementData(subscription, true);
        }

        if ("inactive".equals(state)) {
            return new SubscriptionActiveRequirementData(subscription, false);
        }

        // Any state other than the two exact words is logged together with the id and rejected.
        log.error("Invalid subscription active requirement state. subscription='{}' state='{}'", subscriptionId, state);
        return null;
    }
}
