/*
 * Fires offer campaigns when a UI page is opened. Each PageOpenedEvent with a non-null page class
 * is stored in lastOpenedPageClass before evaluateTriggers is called. The requirement check then
 * reads that stored class, looks up the campaign's trigger group, and accepts the first available
 * PageOpenedOfferTriggerData naming the same class.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.page.opened;

import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.offers.campaigns.OfferCampaignData;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerHandler;
import com.dralevia.engine.offers.campaigns.triggers.OfferTriggerGroupData;
import com.dralevia.zombieoutpost.events.PageOpenedEvent;
import com.dralevia.zombieoutpost.ui.main.APage;

public class PageOpenedOfferTriggerHandler extends AOfferTriggerHandler {

    /**
     * Keeps the last opened page across events. It stays null until the first non-null page event,
     * and while it is null every requirement check fails.
     */
    private Class<? extends APage> lastOpenedPageClass;

    @EventHandler
    public void onPageOpened(PageOpenedEvent event) {
        Class<? extends APage> pageClass = event.getAClass();

        if (pageClass == null) {
            return;
        }

        lastOpenedPageClass = pageClass;

        evaluateTriggers();
    }

    @Override
    protected boolean isTriggerRequirementMet(OfferCampaignData campaign) {
        if (lastOpenedPageClass == null) {
            return false;
        }

        OfferTriggerGroupData triggerGroup = OffersManager.get().getTriggerManager().getGroupData(campaign.getTriggerGroupId());
        if (triggerGroup == null) {
            return false;
        }

        for (AOfferTriggerData trigger : triggerGroup.getTriggers()) {
            if (!(trigger instanceof PageOpenedOfferTriggerData)) {
                continue;
            }

            if (!isTriggerAvailable(trigger)) {
                continue;
            }

            PageOpenedOfferTriggerData openedTrigger = (PageOpenedOfferTriggerData) trigger;
            // Class objects are compared by reference, so a trigger for a parent page class does
            // not match when a subclass page is opened.
            if (openedTrigger.getPageClass() != lastOpenedPageClass) {
                continue;
            }

            // Only the first matching trigger is marked, and the group's cooldowns are consumed
            // once before returning true.
            markMatchedTrigger(trigger);
            consumeTriggerGroupCooldowns(triggerGroup);
            return true;
        }

        return false;
    }
}
