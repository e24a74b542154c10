/*
 * Collects currency changes from three events: a general currency update, a mission currency
 * change and a tickets count update. Each handler stores the changed currency's identifier and
 * asks the base handler to re-evaluate triggers. isTriggerRequirementMet then checks that
 * identifier against the currency-changed triggers in the campaign's group. The first available
 * match is marked, and the group's cooldowns are consumed.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.currency.changed;

import com.dralevia.engine.data.Currency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.TicketsCountUpdatedEvent;
import com.dralevia.engine.events.list.CurrencyUpdated;
import com.dralevia.engine.offers.campaigns.OfferCampaignData;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerHandler;
import com.dralevia.engine.offers.campaigns.triggers.OfferTriggerGroupData;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;

public final class CurrencyChangedOfferTriggerHandler extends AOfferTriggerHandler {

    /**
     * Holds the identifier of the most recent change and is never cleared. Each event handler here
     * sets it before calling evaluateTriggers.
     */
    private String changedCurrencyIdentifier;

    @EventHandler
    public void onCurrencyUpdated(CurrencyUpdated currencyUpdated) {
        if (currencyUpdated.getCurrency() == null) return;
        // RW and IAP updates from this event are skipped. RW changes reach the triggers through
        // the tickets event instead.
        if (currencyUpdated.getCurrency() == Currency.RW) return;
        if (currencyUpdated.getCurrency() == Currency.IAP) return;

        changedCurrencyIdentifier = currencyUpdated.getCurrency().getIdentifier();
        evaluateTriggers();
    }

    @EventHandler
    public void onMissionCurrencyChangedEvent(MissionCurrencyChangedEvent missionCurrencyChangedEvent) {
        // A mission change with no currency type is ignored, leaving the earlier identifier in
        // place.
        if (missionCurrencyChangedEvent.getCurrencyType() == null) return;

        changedCurrencyIdentifier = missionCurrencyChangedEvent.getCurrencyType().getIdentifier();
        evaluateTriggers();
    }

    @EventHandler
    public void onTicketsCountUpdatedEvent(TicketsCountUpdatedEvent ticketsCountUpdatedEvent) {
        // The tickets event carries no currency, so it is reported as an RW change.
        changedCurrencyIdentifier = Currency.RW.getIdentifier();
        evaluateTriggers();
    }

    @Override
    protected boolean isTriggerRequirementMet(OfferCampaignData offerCampaignData) {
        // Covers the case where no event has arrived yet.
        if (changedCurrencyIdentifier == null || changedCurrencyIdentifier.isEmpty()) return false;

        OfferTriggerGroupData triggerGroupData = OffersManager.get().getTriggerManager().getGroupData(offerCampaignData.getTriggerGroupId());
        if (triggerGroupData == null) return false;

        for (AOfferTriggerData trigger : triggerGroupData.getTriggers()) {
            if (!(trigger instanceof CurrencyChangedOfferTriggerData)) continue;
            if (!isTriggerAvailable(trigger)) continue;

            CurrencyChangedOfferTriggerData triggerData = (CurrencyChangedOfferTriggerData) trigger;
            // A trigger without a filter matches any stored identifier.
            if (!triggerData.matches(changedCurrencyIdentifier)) continue;

            markMatchedTrigger(trigger);
            consumeTriggerGroupCooldowns(triggerGroupData);
            return true;
        }

        return false;
    }
}
