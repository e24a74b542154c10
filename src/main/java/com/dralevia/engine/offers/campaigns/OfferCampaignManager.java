/*
 * Tracks offer campaigns at runtime: which are registered, which are active, and which presenter
 * each active campaign owns. Campaigns are registered first. evaluate then uses the requirement
 * and constraint checks in OffersManager to decide whether to deactivate a campaign, re-trigger
 * its placement or activate it. activateState fills activeCampaignIds and activePresenters
 * together, and deactivate empties both together. place and triggerPlacementIfActive do nothing
 * for a campaign that has no presenter, so a campaign must be activated before it can be placed.
 * State changes go out through OfferCampaignStateChangedEvent and unlocks through an analytics
 * event.
 */
package com.dralevia.engine.offers.campaigns;

import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.events.list.AnalyticsShopOfferEvent;
import com.dralevia.engine.offers.campaigns.descriptors.AOfferDescriptionData;
import com.dralevia.engine.offers.campaigns.events.OfferCampaignStateChangedEvent;
import com.dralevia.engine.offers.campaigns.placements.AOfferPlacementData;
import com.dralevia.engine.offers.campaigns.presenters.AOfferPresenterData;
import com.dralevia.engine.offers.campaigns.presenters.IOfferPresenter;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OfferCampaignManager {

    private static final String EMPTY_VALUE = "";
    private static final String UNLOCK_STATUS = "unlock";

    private static final Logger log = LoggerFactory.getLogger(OfferCampaignManager.class);

    /**
     * Campaigns keyed by their own id; registering the same id again replaces the earlier entry.
     */
    private final ObjectMap<String, OfferCampaignData> campaigns = new ObjectMap<>();
    /**
     * Reverse index that finds every campaign belonging to a trigger group; each set is created
     * the first time a campaign registers for that group.
     */
    private final ObjectMap<String, ObjectSet<OfferCampaignData>> campaignsByTriggerGroupId = new ObjectMap<>();
    /**
     * Ids of the currently active campaigns; isActivated and isDeactivated both answer from
     * membership in this set.
     */
    private final ObjectSet<String> activeCampaignIds = new ObjectSet<>();
    /**
     * Presenter obtained for each active campaign, keyed by campaign id; both placement and
     * removal need it.
     */
    private final ObjectMap<String, IOfferPresenter> activePresenters = new ObjectMap<>();

    public ObjectMap<String, OfferCampaignData> getCampaigns() {
        return campaigns;
    }

    /**
     * Adds the campaign to both indexes but does not activate it; activation happens only through
     * evaluate or activate.
     */
    public void registerCampaign(OfferCampaignData campaignData) {
        campaigns.put(campaignData.getId(), campaignData);

        String triggerGroupId = campaignData.getTriggerGroupId();
        if (campaignsByTriggerGroupId.get(triggerGroupId) == null) {
            campaignsByTriggerGroupId.put(triggerGroupId, new ObjectSet<>());
        }
        ObjectSet<OfferCampaignData> offerCampaignDatas = campaignsByTriggerGroupId.get(triggerGroupId);
        offerCampaignDatas.add(campaignData);
    }

    /**
     * Returns null, not an empty set, for a trigger group with no registered campaign.
     */
    public ObjectSet<OfferCampaignData> getCampaignsByTriggerGroup(String triggerGroupId) {
        return campaignsByTriggerGroupId.get(triggerGroupId);
    }

    public void evaluate(OfferCampaignData campaignData) {
        evaluate(campaignData, OfferActivationAction.ACTIVATE_AND_PLACE);
    }

    /**
     * A null trigger is treated like no trigger at all, so the campaign is activated and placed.
     */
    public void evaluate(OfferCampaignData campaignData, AOfferTriggerData fromTrigger) {
        evaluate(campaignData, fromTrigger == null ? OfferActivationAction.ACTIVATE_AND_PLACE : fromTrigger.getActivationAction());
    }

    /**
     * The checks run in this order: an ineligible campaign is deactivated if it was active; an
     * eligible, already active campaign only has its placement re-triggered; an eligible, inactive
     * campaign is activated. For example, an eligible campaign evaluated twice with
     * ACTIVATE_AND_PLACE is activated and placed on the first call, and only receives onTrigger on
     * the second.
     */
    public void evaluate(OfferCampaignData data, OfferActivationAction activationAction) {
        if (!isEligible(data)) {
            deactivateIfActive(data);
            return;
        }

        if (isActivated(data)) {
            refreshActivePlacement(data, activationAction);
            return;
        }

        activateAccordingToAction(data, activationAction);
    }

    private boolean isEligible(OfferCampaignData data) {
        return OffersManager.areRequirementsMet(data) && OffersManager.areConstraintsMet(data);
    }

    private void deactivateIfActive(OfferCampaignData data) {
        if (isDeactivated(data)) return;
        deactivate(data);
    }

    /**
     * For any action other than ACTIVATE_AND_PLACE, an already active campaign is left untouched.
     */
    private void refreshActivePlacement(OfferCampaignData data, OfferActivationAction activationAction) {
        if (activationAction == OfferActivationAction.ACTIVATE_AND_PLACE) {
            triggerPlacementIfActive(data);
        }
    }

    /**
     * activateState returns false when the campaign is already active, so the unlock analytics and
     * the state-changed event fire once per activation, not on every evaluation.
     */
    private void activateAccordingToAction(OfferCampaignData data, OfferActivationAction activationAction) {
        if (!activateState(data)) {
            return;
        }

        fireOfferUnlockedEvent(data);

        // Under any other action the campaign becomes active with a presenter but is not placed;
        // place can be called later to show it.
        if (activationAction == OfferActivationAction.ACTIVATE_AND_PLACE) {
            place(data);
        }

        OfferCampaignStateChangedEvent.fire(data.getId(), true);
    }

    private void fireOfferUnlockedEvent(OfferCampaignData campaignData) {
        if (campaignData == null) {
            return;
        }

        // Null placement or offer ids are sent as empty strings, and the last argument is always
        // empty.
        AnalyticsShopOfferEvent.fire(
                UNLOCK_STATUS,
                campaignData.getPlacementId() == null ? EMPTY_VALUE : campaignData.getPlacementId(),
                campaignData.getOfferId() == null ? EMPTY_VALUE : campaignData.getOfferId(),
                EMPTY_VALUE
        );
    }

    public boolean isActivated(OfferCampaignData campaignData) {
        if (campaignData == null) {
            return false;
        }
        return isActivated(campaignData.getId());
    }

    public boolean isActivated(String campaignId) {
        return activeCampaignIds.contains(campaignId);
    }

    /**
     * Null and empty ids return null at once; any other id returns null when the campaign is not
     * active.
     */
    public IOfferPresenter getActivePresenter(String campaignId) {
        if (campaignId == null || campaignId.isEmpty()) {
            return null;
        }
        return activePresenters.get(campaignId, null);
    }

    public boolean isDeactivated(OfferCampaignData campaignData) {
        return !activeCampaignIds.contains(campaignData.getId());
    }

    /**
     * Unlike evaluate, this skips the eligibility check, the unlock analytics, placement and the
     * state-changed event. It only records the campaign as active and gives it a presenter.
     */
    public void activate(OfferCampaignData campaignData) {
        activateState(campaignData);
    }

    /**
     * Looks up the campaign by id; an unregistered id is logged as an error rather than thrown.
     */
    public void place(String campaignId) {
        OfferCampaignData campaignData = campaigns.get(campaignId, null);

        if (campaignData == null) {
            log.error("No campaign found for id: {}", campaignId);
            return;
        }

        place(campaignData);
    }

    public void place(OfferCampaignData campaignData) {
        if (campaignData == null) {
            return;
        }

        String campaignId = campaignData.getId();

        // No presenter means the campaign is not active, so there is nothing to place.
        IOfferPresenter presenter = activePresenters.get(campaignId);
        if (presenter == null) {
            return;
        }

        AOfferPlacementData placementData = OffersManager.getPlacementData(campaignData.getPlacementId());

        OffersManager.get().getPlacementManager().place(
                campaignId,
                placementData,
                presenter
        );
    }

    /**
     * Returns true only when this call moves the campaign from inactive to active. The id is
     * recorded before the presenter is resolved. A description is applied to the presenter only
     * when the campaign has a non-empty offer id and OffersManager returns data for it.
     */
    private boolean activateState(OfferCampaignData data) {
        if (data == null) {
            return false;
        }

        String campaignId = data.getId();

        if (activeCampaignIds.contains(campaignId)) {
            return false;
        }

        activeCampaignIds.add(campaignId);

        AOfferDescriptionData descriptionData = null;
        String offerId = data.getOfferId();
        if (offerId != null && !offerId.isEmpty()) {
            descriptionData = OffersManager.getDescriptionData(offerId);
        }

        AOfferPresenterData presenterData = OffersManager.getPresenterData(data.getPresenterId());
        IOfferPresenter presenter = OffersManager.get().getPresenterManager().getPresenter(presenterData);

        if (descriptionData != null) {
            presenter.setData(descriptionData);
        }

        activePresenters.put(campaignId, presenter);
        return true;
    }

    /**
     * First clears the active mark and fires the state-changed event, then removes the presenter
     * from the scene through the placement manager. If the presenter or the placement data is
     * missing, the state is still cleared, and only an error is logged.
     */
    public void deactivate(OfferCampaignData data) {
        String campaignId = data.getId();

        activeCampaignIds.remove(campaignId);
        OfferCampaignStateChangedEvent.fire(campaignId, false);

        IOfferPresenter presenter = activePresenters.remove(campaignId);
        if (presenter == null) {
            log.error("No presenter found for campaign: {}. Campaign will not be removed from the scene.", campaignId);
            return;
        }

        AOfferPlacementData placementData = OffersManager.getPlacementData(data.getPlacementId());
        if (placementData == null) {
            log.error("No placement found for campaign: {}. Campaign will not be removed from the scene.", campaignId);
            return;
        }

        OffersManager.get().getPlacementManager().remove(campaignId, placementData, presenter);
    }

    /**
     * Unlike place, this asks the placement manager to react to a new trigger for a campaign that
     * is already active.
     */
    private void triggerPlacementIfActive(OfferCampaignData data) {
        if (data == null) {
            return;
        }

        String campaignId = data.getId();

        IOfferPresenter presenter = activePresenters.get(campaignId);
        if (presenter == null) {
            return;
        }

        AOfferPlacementData placementData = OffersManager.getPlacementData(data.getPlacementId());

        OffersManager.get().getPlacementManager().onTrigger(
                campaignId,
                placementData,
                presenter
        );
    }

}
