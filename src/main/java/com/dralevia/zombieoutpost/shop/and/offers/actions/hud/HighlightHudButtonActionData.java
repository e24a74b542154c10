/*
 * Immutable settings for one HUD-button highlight: the target campaign id, the indicator kind, the
 * start delay, the auto-hide duration, dimming, and whether a click outside the button hides the
 * highlight. The campaign id can be filled in later from the triggering campaign. Doing so creates
 * a new instance and leaves this one unchanged.
 */
package com.dralevia.zombieoutpost.shop.and.offers.actions.hud;

import com.dralevia.zombieoutpost.shop.and.offers.actions.IOfferActionData;

/**
 * Runtime payload for hud-button highlight actions.
 */
public class HighlightHudButtonActionData implements IOfferActionData {

    private final String campaignId;
    private final HighlightHudButtonIndicator indicator;
    private final float delaySeconds;
    private final float durationSeconds;
    private final boolean dim;
    private final boolean elsewhereHideOnClick;

    public String getCampaignId() {
        return campaignId;
    }

    public HighlightHudButtonIndicator getIndicator() {
        return indicator;
    }

    public float getDelaySeconds() {
        return delaySeconds;
    }

    public float getDurationSeconds() {
        return durationSeconds;
    }

    public boolean isDim() {
        return dim;
    }

    public boolean isElsewhereHideOnClick() {
        return elsewhereHideOnClick;
    }

    public HighlightHudButtonActionData(String campaignId, HighlightHudButtonIndicator indicator, float delaySeconds, float durationSeconds, boolean dim, boolean elsewhereHideOnClick) {
        this.campaignId = campaignId;
        this.indicator = indicator;
        this.delaySeconds = delaySeconds;
        this.durationSeconds = durationSeconds;
        this.dim = dim;
        this.elsewhereHideOnClick = elsewhereHideOnClick;
    }

    /**
     * True only for a non-null, non-empty id. The parser trims the id before storing it, so an id
     * made only of spaces arrives here as empty.
     */
    public boolean hasCampaignId() {
        return campaignId != null && !campaignId.isEmpty();
    }

    /**
     * Copies every other field unchanged and does not modify the receiver.
     */
    public HighlightHudButtonActionData withCampaignId(String resolvedCampaignId) {
        return new HighlightHudButtonActionData(
            resolvedCampaignId,
            indicator,
            delaySeconds,
            durationSeconds,
            dim,
            elsewhereHideOnClick
        );
    }

    /**
     * An id set in config wins over the trigger's. For example, campaign A with trigger B keeps A,
     * while an empty config id with trigger B yields a copy holding B. A null or empty trigger id
     * returns this object as it is.
     */
    @Override
    public IOfferActionData resolveTriggerCampaignContext(String triggerCampaignId) {
        if (hasCampaignId()) {
            return this;
        }

        if (triggerCampaignId == null || triggerCampaignId.isEmpty()) {
            return this;
        }

        return withCampaignId(triggerCampaignId);
    }
}
