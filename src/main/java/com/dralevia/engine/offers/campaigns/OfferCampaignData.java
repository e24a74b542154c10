/*
 * Immutable campaign definition that ties a campaign id to an offer, a presenter, a placement and
 * three group ids, all as string keys. OfferCampaignManager indexes campaigns by their own id and
 * by their trigger group id, and passes the other keys to OffersManager lookups.
 */
package com.dralevia.engine.offers.campaigns;

public class OfferCampaignData {

    private final String id;
    private final String offerId;
    private final String presenterId;
    private final String placementId;
    /**
     * OfferCampaignManager groups campaigns under this key, so every campaign sharing the value is
     * returned together for that group.
     */
    private final String triggerGroupId;
    private final String requirementGroupId;
    private final String constraintGroupId;

    public String getId() {
        return id;
    }

    public String getOfferId() {
        return offerId;
    }

    public String getPresenterId() {
        return presenterId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getTriggerGroupId() {
        return triggerGroupId;
    }

    public String getRequirementGroupId() {
        return requirementGroupId;
    }

    public String getConstraintGroupId() {
        return constraintGroupId;
    }


    public OfferCampaignData(String id, String offerId, String presenterId, String placementId, String triggerGroupId, String requirementGroupId, String constraintGroupId) {
        this.id = id;
        this.offerId = offerId;
        this.presenterId = presenterId;
        this.placementId = placementId;
        this.triggerGroupId = triggerGroupId;
        this.requirementGroupId = requirementGroupId;
        this.constraintGroupId = constraintGroupId;
    }
}
