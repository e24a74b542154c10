/*
 * Fires offer campaigns when a subscription is bought or expires. Both event methods record the
 * subscription and its new state in shared fields before calling evaluateTriggers, purchase as
 * active and expiry as inactive, so a requirement check run during that call sees the event just
 * received. isTriggerRequirementMet looks up the campaign's trigger group and accepts the first
 * available SubscriptionStateChangedOfferTriggerData whose matches test passes.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.subscription.state;

import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.offers.campaigns.OfferCampaignData;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerHandler;
import com.dralevia.engine.offers.campaigns.triggers.OfferTriggerGroupData;
import com.dralevia.zombieoutpost.data.game.Subscription;
import com.dralevia.zombieoutpost.data.subs.SubscriptionExpiredEvent;
import com.dralevia.zombieoutpost.data.subs.SubscriptionPurchasedEvent;

public final class SubscriptionStateChangedOfferTriggerHandler extends AOfferTriggerHandler {

    /**
     * These two fields hold only the latest event, and each purchase or expiry overwrites them.
     */
    private Subscription changedSubscription;
    private boolean changedActive;

    @EventHandler
    public void onSubscriptionPurchasedEvent(SubscriptionPurchasedEvent event) {
        changedSubscription = event.getSubscription();
        changedActive = true;
        evaluateTriggers();
    }

    @EventHandler
    public void onSubscriptionExpiredEvent(SubscriptionExpiredEvent event) {
        changedSubscription = event.getSubscription();
        changedActive = false;
        evaluateTriggers();
    }

    @Override
    protected boolean isTriggerRequirementMet(OfferCampaignData campaign) {
        OfferTriggerGroupData triggerGroup = OffersManager.get().getTriggerManager().getGroupData(campaign.getTriggerGroupId());
        if (triggerGroup == null) {
            return false;
        }

        for (AOfferTriggerData trigger : triggerGroup.getTriggers()) {
            if (!(trigger instanceof SubscriptionStateChangedOfferTriggerData)) {
                continue;
            }

            if (!isTriggerAvailable(trigger)) {
                continue;
            }

            if (!((SubscriptionStateChangedOfferTriggerData) trigger).matches(changedSubscription, changedActive)) {
                continue;
            }

            // Only the first matching trigger is marked, and the group's cooldowns are consumed
            // once before returning true. The remaining triggers in the group are not checked.
            markMatchedTrigger(trigger);
            consumeTriggerGroupCooldowns(triggerGroup);
            return true;
        }

        return false;
    }
}
