/*
 * Tracks saved subscription state per subscription id, plus a trading pass level. registerPurchase
 * creates or refreshes an entry when a purchase arrives, removeExpiredPurchase clears its active
 * state, and resetAllDailyClaims clears every entry's daily claim flag. Each entry writes itself
 * to JSON with short keys and fills in defaults for keys an older save lacks.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.zombieoutpost.data.game.Subscription;

public class SubscriptionsSaveData {
    private int tradingPassLevel;
    private final ObjectMap<String, SubscriptionSaveData> subscriptionDataMap =  new ObjectMap<>();

    public int getTradingPassLevel () {
        return tradingPassLevel;
    }

    public void setTradingPassLevel (int tradingPassLevel) {
        this.tradingPassLevel = tradingPassLevel;
    }

    /**
     * Clears the flag on every entry, whether active or not.
     */
    public void resetAllDailyClaims () {
        for (SubscriptionSaveData value : subscriptionDataMap.values()) {
            value.claimedToday = false;
        }
    }

    public ObjectMap.Entries<String, SubscriptionSaveData> getEntries () {
        return subscriptionDataMap.iterator();
    }

    public void registerPurchase (Subscription subscription, boolean trial, int durationSeconds) {
        String purchaseId = subscription.getId();
        // The entry is created only on the first purchase, so an existing entry keeps its trial
        // history across renewals.
        if (!subscriptionDataMap.containsKey(purchaseId)) {
            SubscriptionSaveData subscriptionSaveData = new SubscriptionSaveData();
            subscriptionDataMap.put(purchaseId, subscriptionSaveData);
        }
        SubscriptionSaveData subscriptionSaveData = subscriptionDataMap.get(purchaseId);
        subscriptionSaveData.setActive(true);
        // The timestamp is in epoch milliseconds, while the duration is in seconds.
        subscriptionSaveData.setPurchaseTimestamp(System.currentTimeMillis());
        subscriptionSaveData.setPurchaseDurationSeconds(durationSeconds);
        subscriptionSaveData.setTrialActive(trial);
        // trialConsumed is set to true on every purchase, trial or not, and no method here sets it
        // back to false.
        subscriptionSaveData.setTrialConsumed(true);
        subscriptionSaveData.claimedToday = false;
    }

    public void removeExpiredPurchase (Subscription subscription) {
        String purchaseId = subscription.getId();
        SubscriptionSaveData subscriptionSaveData = subscriptionDataMap.get(purchaseId);
        // Ids that were never registered are ignored.
        if(subscriptionSaveData == null) return;

        subscriptionSaveData.setActive(false);
        // trialConsumed is left as it is, so an expired subscription still records that its trial
        // was used.
        subscriptionSaveData.setPurchaseTimestamp(0);
        subscriptionSaveData.setPurchaseDurationSeconds(0);
        subscriptionSaveData.setTrialActive(false);
        subscriptionSaveData.claimedToday = false;
    }

    /**
     * Returns null for a subscription that was never registered.
     */
    public SubscriptionSaveData get (Subscription subscription) {
        String purchaseId = subscription.getId();
        return subscriptionDataMap.get(purchaseId);
    }

    /**
     * Returns true as soon as any entry is active, and false for an empty map.
     */
    public boolean hasActiveSubscription () {
        for (SubscriptionSaveData value : subscriptionDataMap.values()) {
            if (value.isActive()) return true;
        }
        return false;
    }

    public static class SubscriptionSaveData implements Json.Serializable {
        private boolean active;
        private long purchaseTimestamp;
        private int purchaseDurationSeconds;
        private boolean claimedToday;
        private boolean trialConsumed;
        private boolean trialActive;

        public void setActive (boolean active) {
            this.active = active;
        }

        public void setClaimedToday (boolean claimedToday) {
            this.claimedToday = claimedToday;
        }

        public void setPurchaseDurationSeconds (int purchaseDurationSeconds) {
            this.purchaseDurationSeconds = purchaseDurationSeconds;
        }

        public void setPurchaseTimestamp (long purchaseTimestamp) {
            this.purchaseTimestamp = purchaseTimestamp;
        }

        public void setTrialActive (boolean trialActive) {
            this.trialActive = trialActive;
        }

        public void setTrialConsumed (boolean trialConsumed) {
            this.trialConsumed = trialConsumed;
        }

        public boolean isActive () {
            return active;
        }

        public long getPurchaseTimestamp () {
            return purchaseTimestamp;
        }

        public int getPurchaseDurationSeconds () {
            return purchaseDurationSeconds;
        }

        public boolean isClaimedToday () {
            return claimedToday;
        }

        public boolean isTrialConsumed () {
            return trialConsumed;
        }

        public boolean isTrialActive () {
            return trialActive;
        }

        @Override
        public void write (Json json) {
            json.writeValue("a", active);
            json.writeValue("t", purchaseTimestamp);
            json.writeValue("d", purchaseDurationSeconds);
            json.writeValue("c", claimedToday);
            json.writeValue("u", trialConsumed);
            json.writeValue("ta", trialActive);
        }

        @Override
        public void read (Json json, JsonValue jsonData) {
            // t has no default, so a save without it makes getLong throw.
            purchaseTimestamp = jsonData.getLong("t");
            // A save without the a key infers activity from the timestamp: t of 0 gives inactive,
            // and any positive t gives active.
            active = jsonData.has("a") ? jsonData.getBoolean("a") : purchaseTimestamp > 0;
            purchaseDurationSeconds = jsonData.getInt("d", 0);
            claimedToday = jsonData.getBoolean("c", false);
            trialConsumed = jsonData.getBoolean("u", false);
            trialActive = jsonData.getBoolean("ta", false);
        }
    }
}
