/*
 * Read-only subscription snapshot for one game account: the product, expiry in milliseconds, how
 * many claims are available, the time until the next claim and a status string. It has only
 * getters, and nothing in the class assigns the fields.
 */
package com.dralevia.engine.gameauth.data;

public class GameAccountSubscriptionState {
    private String id;
    private String productId;
    private long expiryTimeMillis;
    private int amountCanClaim;
    private long timeUntilNextClaim;
    private String subscriptionStatus;

    public String getId() {
        return id;
    }

    public String getProductId() {
        return productId;
    }

    public long getExpiryTimeMillis() {
        return expiryTimeMillis;
    }

    public int getAmountCanClaim() {
        return amountCanClaim;
    }

    public long getTimeUntilNextClaim() {
        return timeUntilNextClaim;
    }

    public String getSubscriptionStatus() {
        return subscriptionStatus;
    }
}
