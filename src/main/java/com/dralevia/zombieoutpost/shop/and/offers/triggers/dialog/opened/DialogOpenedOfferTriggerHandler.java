/*
 * Fires offer campaigns when a dialog finishes showing, as reported by DialogShowComplete, not
 * when the dialog begins to open. A non-null class from that event is stored as the last opened
 * dialog, and then the base-class evaluation starts. The requirement check looks in the campaign's
 * trigger group for an available opened-dialog trigger that names that class.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.dialog.opened;

import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.offers.campaigns.OfferCampaignData;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerHandler;
import com.dralevia.engine.offers.campaigns.triggers.OfferTriggerGroupData;
import com.dralevia.zombieoutpost.events.DialogShowComplete;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;

public final class DialogOpenedOfferTriggerHandler extends AOfferTriggerHandler {

    /**
     * Null until the first dialog finishes showing and never reset afterwards. Every later
     * evaluation still compares against the most recently shown dialog.
     */
    private Class<? extends ADialog> lastOpenedDialogClass;

    @EventHandler
    public void onDialogOpened(final DialogShowComplete event) {
        final Class<? extends ADialog> dialogClass = event.getAClass();
        if (dialogClass == null) {
            return;
        }

        // Set before evaluation so that the requirement check compares triggers against this
        // dialog.
        this.lastOpenedDialogClass = dialogClass;
        evaluateTriggers();
    }

    @Override
    protected boolean isTriggerRequirementMet(final OfferCampaignData offerCampaignData) {
        if (this.lastOpenedDialogClass == null) {
            return false;
        }

        final OfferTriggerGroupData groupData = OffersManager.get().getTriggerManager()
                .getGroupData(offerCampaignData.getTriggerGroupId());
        if (groupData == null) {
            return false;
        }

        for (final AOfferTriggerData triggerData : groupData.getTriggers()) {
            if (!(triggerData instanceof DialogOpenedOfferTriggerData)) {
                continue;
            }

            if (!isTriggerAvailable(triggerData)) {
                continue;
            }

            final DialogOpenedOfferTriggerData openedTrigger = (DialogOpenedOfferTriggerData) triggerData;
            // Matching is by class identity. A trigger created with a null class can never match,
            // because the stored class is non-null here.
            if (openedTrigger.getDialogClass() != this.lastOpenedDialogClass) {
                continue;
            }

            // Only the first matching trigger is marked and consumes the group's cooldowns.
            // Returning at this point skips the remaining triggers in the group.
            markMatchedTrigger(triggerData);
            consumeTriggerGroupCooldowns(groupData);
            return true;
        }

        return false;
    }
}
