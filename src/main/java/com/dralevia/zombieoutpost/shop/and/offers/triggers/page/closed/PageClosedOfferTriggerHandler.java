/*
 * Runs offer trigger checks when a page closes. The closed page's class is stored and the
 * inherited evaluation is started. A campaign's requirement is met when its trigger group has an
 * available page-closed trigger for exactly that class. A match marks that trigger and consumes
 * the group's cooldowns.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.page.closed;

import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.offers.campaigns.OfferCampaignData;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerHandler;
import com.dralevia.engine.offers.campaigns.triggers.OfferTriggerGroupData;
import com.dralevia.zombieoutpost.events.PageClosedEvent;
import com.dralevia.zombieoutpost.ui.main.APage;

public class PageClosedOfferTriggerHandler extends AOfferTriggerHandler {
    /**
     * Never cleared, so it keeps the latest closed page for every later evaluation.
     */
    private Class<? extends APage> lastClosedPageClass;

    @EventHandler
    public void onPageClosed(PageClosedEvent event) {
        Class<? extends APage> pageClass = event.getAClass();
        if (pageClass == null) return;

        lastClosedPageClass = pageClass;
        evaluateTriggers();
    }

    @Override
    protected boolean isTriggerRequirementMet(OfferCampaignData campaign) {
        if (lastClosedPageClass == null) {
            return false;
        }

        OfferTriggerGroupData group = OffersManager.get().getTriggerManager().getGroupData(campaign.getTriggerGroupId());
        if (group == null) {
            return false;
        }

        for (AOfferTriggerData triggerData : group.getTriggers()) {
            if (!(triggerData instanceof PageClosedOfferTriggerData)) {
                continue;
            }

            if (!isTriggerAvailable(triggerData)) {
                continue;
            }

            // Identity comparison means that closing a subclass of the configured page does not
            // match. The first available match wins, and later triggers are not checked.
            if (((PageClosedOfferTriggerData) triggerData).getPageClass() == lastClosedPageClass) {
                markMatchedTrigger(triggerData);
                consumeTriggerGroupCooldowns(group);
                return true;
            }
        }

        return false;
    }
}
