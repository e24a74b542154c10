/*
 * A HUD offer button whose timer follows the activated hero-offer campaign that ends first, but
 * only when its click action opens the "HeroOfferDialog" dialog. configureTimerBinding decides
 * this once per initialize. act then re-resolves that campaign and reapplies the timer about once
 * per second, before the base frame update runs.
 */
package com.dralevia.zombieoutpost.shop.and.offers.managers.hud;

import com.dralevia.zombieoutpost.shop.and.offers.actions.IOfferActionData;
import com.dralevia.zombieoutpost.shop.and.offers.actions.ShowDialogActionData;

public class HudHeroOfferButton extends HudSpineOfferButton {
    private static final float HERO_TIMER_REFRESH_INTERVAL_SECONDS = 1f;

    private boolean heroTimerBound;
    private float heroTimerRefreshDelaySeconds;

    @Override
    protected void configureTimerBinding(IOfferActionData offerActionData) {
        super.configureTimerBinding(offerActionData);
        // The flag and delay are reset on every binding, so a reused button whose new action is
        // not the hero dialog stops re-resolving. A zero delay makes the first act call refresh at
        // once.
        heroTimerBound = false;
        heroTimerRefreshDelaySeconds = 0f;

        if (!(offerActionData instanceof ShowDialogActionData)) {
            return;
        }

        ShowDialogActionData showDialogActionData = (ShowDialogActionData) offerActionData;
        if (!"HeroOfferDialog".equals(showDialogActionData.getDialogId())) {
            return;
        }

        heroTimerBound = true;
        setTimerCampaignId(HudHeroOfferTimerCampaignResolver.resolveEarliestExpiringCampaignId());
    }

    @Override
    public void act(float delta) {
        if (heroTimerBound) {
            heroTimerRefreshDelaySeconds -= delta;
            // Example: with 0.016 s frames the delay falls from 1 to below zero after about 63
            // frames, then resets to 1. A long frame still triggers only one refresh, because
            // missed intervals are not made up.
            if (heroTimerRefreshDelaySeconds <= 0f) {
                heroTimerRefreshDelaySeconds = HERO_TIMER_REFRESH_INTERVAL_SECONDS;
                setTimerCampaignId(HudHeroOfferTimerCampaignResolver.resolveEarliestExpiringCampaignId());
                refreshTimerFromBinding();
            }
        }
        super.act(delta);
    }
}
