/*
 * Runs the named action attached to an offer trigger. It resolves the trigger's action id through
 * the OfferActionManager found in the API registry, lets the action data adapt itself to the
 * firing campaign, and dispatches the result. Each missing piece ends the call; a trigger with no
 * action id returns without logging.
 */
package com.dralevia.zombieoutpost.shop.and.offers.actions;

import com.dralevia.engine.api.API;
import com.dralevia.engine.offers.campaigns.OfferCampaignData;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;
import com.dralevia.engine.offers.campaigns.triggers.IOfferTriggerActionExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OfferTriggerActionExecutor implements IOfferTriggerActionExecutor {

    private static final Logger log = LoggerFactory.getLogger(OfferTriggerActionExecutor.class);

    public OfferTriggerActionExecutor() {
        // Creating an instance has the side effect of making it the executor the OffersManager
        // singleton calls.
        OffersManager.get().setTriggerActionExecutor(this);
    }

    @Override
    public void execute(OfferCampaignData offerCampaignData, AOfferTriggerData offerTriggerData) {
        if (offerTriggerData == null) {
            return;
        }

        String actionId = offerTriggerData.getActionId();
        if (actionId == null || actionId.isEmpty()) {
            return;
        }

        OfferActionManager actionManager = API.get(OfferActionManager.class);
        if (actionManager == null) {
            log.warn("OfferActionManager is unavailable, cannot execute trigger action '{}'.", actionId);
            return;
        }

        IOfferActionData actionData = actionManager.find(actionId);
        if (actionData == null) {
            log.warn("Unknown offer action id: {}", actionId);
            return;
        }

        // With the default implementation this returns the same object; a null campaign passes a
        // null id.
        IOfferActionData triggerScopedAction = actionData.resolveTriggerCampaignContext(
            offerCampaignData == null ? null : offerCampaignData.getId()
        );
        actionManager.execute(triggerScopedAction);
    }
}
