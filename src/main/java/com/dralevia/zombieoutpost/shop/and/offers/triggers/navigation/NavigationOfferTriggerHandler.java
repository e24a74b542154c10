/*
 * Turns completed-navigation events into offer trigger checks. Each event's non-null state is
 * remembered and the inherited evaluation is started. The requirement check for a campaign looks
 * up its trigger group and accepts the first available navigation trigger whose destination
 * matches the remembered state. A match marks that trigger and consumes the group's cooldowns.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.navigation;

import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.offers.campaigns.OfferCampaignData;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerHandler;
import com.dralevia.engine.offers.campaigns.triggers.OfferTriggerGroupData;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.Navigation;

public class NavigationOfferTriggerHandler extends AOfferTriggerHandler {

    /**
     * The last completed destination; it is never cleared here, so later evaluations keep seeing
     * it until another event replaces it.
     */
    private Navigation.NavigationState lastDestination;

    @EventHandler
    public void onNavigationCompleted(NavigationCompletedEvent event) {
        Navigation.NavigationState state = event.getState();
        if (state == null) return;

        // Stored before evaluateTriggers so that any requirement check it reaches sees this
        // destination.
        lastDestination = state;
        evaluateTriggers();
    }

    @Override
    protected boolean isTriggerRequirementMet(OfferCampaignData campaign) {
        if (lastDestination == null) {
            return false;
        }

        OfferTriggerGroupData group = OffersManager.get().getTriggerManager().getGroupData(campaign.getTriggerGroupId());
        if (group == null) {
            return false;
        }

        // Other trigger types in a mixed group are skipped, and the loop stops at the first match.
        for (AOfferTriggerData triggerData : group.getTriggers()) {
            if (!(triggerData instanceof NavigationOfferTriggerData)) {
                continue;
            }

            if (!isTriggerAvailable(triggerData)) {
                continue;
            }

            if (((NavigationOfferTriggerData) triggerData).matches(lastDestination)) {
                markMatchedTrigger(triggerData);
                consumeTriggerGroupCooldowns(group);
                return true;
            }
        }

        return false;
    }
}
