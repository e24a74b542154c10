/*
 * Records the identifier of each pressed button that carries one and asks the base handler to
 * evaluate triggers. For each offer checked, the group's button triggers are scanned in order, and
 * the first available one whose id equals the last click is marked and the group's cooldowns are
 * consumed.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.button.clicked;

import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.buttonid.ButtonWithIdentifierPressedEvent;
import com.dralevia.engine.offers.campaigns.OfferCampaignData;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerHandler;
import com.dralevia.engine.offers.campaigns.triggers.OfferTriggerGroupData;

public final class ButtonClickedOfferTriggerHandler extends AOfferTriggerHandler {
    /**
     * Last pressed identifier. It stays set after evaluation, so any later evaluation still
     * compares against this click.
     */
    private String lastClickedButtonId;

    @EventHandler
    public void onButtonClicked(ButtonWithIdentifierPressedEvent event) {
        String identifier = event.getIdentifier();
        // Presses without an identifier are ignored and leave the previous id in place.
        if (identifier == null) {
            return;
        }
        lastClickedButtonId = identifier;
        evaluateTriggers();
    }

    @Override
    protected boolean isTriggerRequirementMet(OfferCampaignData offer) {
        // Before any identified press has arrived, nothing can match.
        if (lastClickedButtonId == null) {
            return false;
        }

        OfferTriggerGroupData group = OffersManager.get().getTriggerManager().getGroupData(offer.getTriggerGroupId());
        if (group == null) {
            return false;
        }

        for (AOfferTriggerData trigger : group.getTriggers()) {
            if (!(trigger instanceof ButtonClickedOfferTriggerData)) {
                continue;
            }
            if (!isTriggerAvailable(trigger)) {
                continue;
            }

            ButtonClickedOfferTriggerData data = (ButtonClickedOfferTriggerData) trigger;
            if (data.matches(lastClickedButtonId)) {
                markMatchedTrigger(trigger);
                consumeTriggerGroupCooldowns(group);
                return true;
            }
        }

        return false;
    }
}
