package com.dralevia.engine.platform.billing;

import com.badlogic.gdx.utils.Array;

/**
 * Not abstract: a plain instance is a valid callback that ignores the fetched subscriptions.
 */
public class BillingActiveSubscriptionsCallback {

    /**
     * This method is called when the active subscriptions are fetched.
     * The subscriptions are returned as an array of strings. By default this method does nothing,
     * but you can override it to do something with the subscriptions.
     * @param subscriptions The active subscriptions as SKUs
     */
    public void onActiveSubscriptionsFetched(Array<String> subscriptions) {
        //WE DO NOTHING BY DEFAULT
    }
}
