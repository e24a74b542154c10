/*
 * Fires offer campaigns when a dialog closes. Each DialogClosed event that carries a non-null
 * class is stored as the last closed dialog, and then the base-class trigger evaluation starts.
 * The requirement check scans the campaign's trigger group for an available closed-dialog trigger
 * that names that same class.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.dialog.closed;

import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.offers.campaigns.OfferCampaignData;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerHandler;
import com.dralevia.engine.offers.campaigns.triggers.OfferTriggerGroupData;
import com.dralevia.zombieoutpost.events.DialogClosed;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;

public final class DialogClosedOfferTriggerHandler extends AOfferTriggerHandler {

    /**
     * Null until the first dialog closes and never cleared afterwards. Later evaluations therefore
     * still match against the most recently closed dialog.
     */
    private Class<? extends ADialog> lastClosedDialogClass;

    @EventHandler
    public void onDialogClosed(final DialogClosed event) {
        final Class<? extends ADialog> dialogClass = event.getAClass();
        if (dialogClass == null) {
            return;
        }

        // Stored before evaluation starts, so that the requirement check sees this dialog rather
        // than the previous one.
        this.lastClosedDialogClass = dialogClass;
        evaluateTriggers();
    }

    @Override
    protected boolean isTriggerRequirementMet(final OfferCampaignData offerCampaignData) {
        if (this.lastClosedDialogClass == null) {
            return false;
        }

        final OfferTriggerGroupData groupData = OffersManager.get().getTriggerManager()
                .getGroupData(offerCampaignData.getTriggerGroupId());
        if (groupData == null) {
            return false;
        }

        for (final AOfferTriggerData triggerData : groupData.getTriggers()) {
            if (!(triggerData instanceof DialogClosedOfferTriggerData)) {
                continue;
            }

            if (!isTriggerAvailable(triggerData)) {
                continue;
            }

            final DialogClosedOfferTriggerData closedTrigger = (DialogClosedOfferTriggerData) triggerData;
            // Classes are compared by reference. A trigger holding a null class never matches,
            // because the stored class is never null by this point.
            if (closedTrigger.getDialogClass() != this.lastClosedDialogClass) {
                continue;
            }

            // The first match wins: that trigger is marked and the group's cooldowns are consumed.
            // The method then returns, so no later trigger in the group is examined.
            markMatchedTrigger(triggerData);
            consumeTriggerGroupCooldowns(groupData);
            return true;
        }

        return false;
    }
}
