/*
 * Tracks how long the player has gone without touching the screen by adding up game tick deltas.
 * About once per second of accumulated ticks, it samples that time in milliseconds and runs
 * evaluateTriggers. isTriggerRequirementMet then compares the sample with the idle-duration
 * triggers in the campaign's trigger group. A touch or a game resume clears all three counters, so
 * idle time starts again from zero.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.idle;

import com.badlogic.gdx.Gdx;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.list.GameResumedEvent;
import com.dralevia.engine.events.list.GameTickEvent;
import com.dralevia.engine.offers.campaigns.OfferCampaignData;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerHandler;
import com.dralevia.engine.offers.campaigns.triggers.OfferTriggerGroupData;

public final class IdleDurationOfferTriggerHandler extends AOfferTriggerHandler {

    /**
     * Throttles evaluation so trigger groups are scanned about once per second of game time rather
     * than on every tick.
     */
    private static final float EVALUATION_INTERVAL_SECONDS = 1f;

    /**
     * Idle time in seconds since the last reset; it keeps growing between evaluations.
     */
    private float noClickDurationSeconds;
    private float evaluationElapsedSeconds;
    /**
     * Holds the last sample so that isTriggerRequirementMet, called back during evaluateTriggers,
     * can read it.
     */
    private long sampledNoClickDurationMillis;

    @EventHandler
    public void onGameTickEvent(GameTickEvent event) {
        if (Gdx.input == null) return;

        if (Gdx.input.justTouched()) {
            resetNoClickDuration();
            return;
        }

        float delta = event.delta;
        // A zero or negative delta would add nothing, or would shrink the idle time, so such ticks
        // are skipped.
        if (delta <= 0) return;

        noClickDurationSeconds += delta;
        evaluationElapsedSeconds += delta;

        // Example: with 0.4 s ticks, the elapsed time goes 0.4, 0.8 and then 1.2, so evaluation
        // runs on the third tick. The reset to zero drops the extra 0.2 s.
        if (evaluationElapsedSeconds < EVALUATION_INTERVAL_SECONDS) return;
        evaluationElapsedSeconds = 0f;

        // Example: 65.25 s idle becomes 65250 ms. The cast truncates any fraction of a
        // millisecond.
        sampledNoClickDurationMillis = (long) (noClickDurationSeconds * 1000f);
        if (sampledNoClickDurationMillis <= 0) return;

        evaluateTriggers();
    }

    @EventHandler
    public void onGameResumed(GameResumedEvent event) {
        resetNoClickDuration();
    }

    @Override
    protected boolean isTriggerRequirementMet(OfferCampaignData data) {
        // A sample of zero is what a reset leaves behind, so no idle trigger can match on it.
        if (sampledNoClickDurationMillis <= 0) return false;

        OfferTriggerGroupData groupData = OffersManager.get().getTriggerManager().getGroupData(data.getTriggerGroupId());
        if (groupData == null) return false;

        for (AOfferTriggerData trigger : groupData.getTriggers()) {
            if (!(trigger instanceof IdleDurationOfferTriggerData)) continue;
            // The first available trigger that matches wins: it is marked, the group's cooldowns
            // are consumed, and the scan stops.
            if (!isTriggerAvailable(trigger)) continue;

            if (((IdleDurationOfferTriggerData) trigger).matches(sampledNoClickDurationMillis)) {
                markMatchedTrigger(trigger);
                consumeTriggerGroupCooldowns(groupData);
                return true;
            }
        }

        return false;
    }

    private void resetNoClickDuration() {
        noClickDurationSeconds = 0f;
        evaluationElapsedSeconds = 0f;
        sampledNoClickDurationMillis = 0L;
    }
}
