/*
 * Tracks, for each duration constraint id, when a campaign was first activated, and treats the
 * constraint as met until that moment plus the configured duration. Constraints are registered
 * into a map keyed by id. The activation time is stored in the player's save data under the same
 * id in offersShowTimes, so it survives reloads. Campaign state events stamp the time on
 * activation, and a tick-driven sweep deactivates campaigns whose window has passed and clears the
 * stamp. On core data ready, each stamped constraint either re-evaluates its campaigns or expires
 * them, with campaigns matched through the constraint manager's lookup.
 */
package com.dralevia.engine.offers.campaigns.constraints;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.engine.events.list.GameTickEvent;
import com.dralevia.engine.logic.data.APlayerData;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.offers.campaigns.OfferActivationAction;
import com.dralevia.engine.offers.campaigns.OfferCampaignData;
import com.dralevia.engine.offers.campaigns.OfferCampaignManager;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.events.OfferCampaignStateChangedEvent;
import com.dralevia.engine.platform.PlatformUtils;

public class OfferDurationConstraintHandler implements EventListener, OfferConstraintHandler<OfferDurationConstraintData> {
    /**
     * Seconds between expiry sweeps; onGameTickEvent counts durationExpirationCheckTimer down by
     * each tick's delta and resets it to this value once it reaches zero.
     */
    private static final float DURATION_EXPIRATION_CHECK_INTERVAL_SEC = 1f;

    /**
     * Starts at zero, so the first tick runs a sweep right away.
     */
    private float durationExpirationCheckTimer;

    /**
     * One constraint per id; the same ids are the keys into the player's offersShowTimes.
     */
    private final ObjectMap<String, OfferDurationConstraintData> constraintsById = new ObjectMap<>();
    /**
     * Scratch list shared by the evaluate and deactivate helpers: matching campaigns are collected
     * in one pass and acted on in a second, and it is cleared before and after each use.
     */
    private final Array<OfferCampaignData> tmpConstrainedCampaigns = new Array<>();

    public OfferDurationConstraintHandler() {
        // Registering in the constructor means events reach the handler as soon as it exists.
        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    public void registerConstraint(OfferDurationConstraintData constraint) {
        if (constraint == null) return;
        String id = constraint.getId();
        if (id == null || id.isEmpty()) return;

        // On a duplicate id, the first registration is kept unless it has no positive duration and
        // the new one has; existing 0 with new 3600000 is replaced, while existing 3600000 with
        // new 7200000 keeps the existing one.
        OfferDurationConstraintData existing = constraintsById.get(id);
        if (existing == null) {
            constraintsById.put(id, constraint);
            return;
        }

        // Choose the finite duration constraint when we get a duplicate.
        if (existing.getDurationMillis() <= 0L && constraint.getDurationMillis() > 0L) {
            constraintsById.put(id, constraint);
        }
    }

    public OfferDurationConstraintData getDurationConstraint(String constraintId) {
        if (constraintId == null || constraintId.isEmpty()) return null;
        return constraintsById.get(constraintId);
    }

    /**
     * Zero means no activation has been recorded, and every caller treats 0 as "not started".
     */
    public long getActivationTimestampMillis(String constraintId) {
        if (constraintId == null || constraintId.isEmpty()) return 0L;
        APlayerData playerData = getPlayerData();
        return playerData.offersShowTimes.get(constraintId, 0L);
    }

    private long getActivationTimestampMillis(OfferDurationConstraintData durationConstraint) {
        return getActivationTimestampMillis(durationConstraint.getId());
    }

    private boolean hasActivationTimestamp(OfferDurationConstraintData durationConstraint) {
        return getActivationTimestampMillis(durationConstraint) > 0L;
    }

    /**
     * Returns activation plus duration, e.g. activation 1000000 and duration 60000 give 1060000.
     * If the passed constraint has no positive duration, the registered constraint with the same
     * id supplies it. The result is 0 when there is still no positive duration or no activation.
     */
    public long getEndTimestampMillis(OfferDurationConstraintData durationConstraint) {
        if (durationConstraint == null) return 0L;

        long durationMillis = durationConstraint.getDurationMillis();
        if (durationMillis <= 0L) {
            OfferDurationConstraintData resolvedConstraint = constraintsById.get(durationConstraint.getId());
            if (resolvedConstraint != null) {
                durationMillis = resolvedConstraint.getDurationMillis();
            }
        }
        if (durationMillis <= 0L) return 0L;

        long activationTimestamp = getActivationTimestampMillis(durationConstraint);
        if (activationTimestamp <= 0L) return 0L;

        return activationTimestamp + durationMillis;
    }

    public boolean isDurationInProgress(OfferDurationConstraintData durationConstraint) {
        long endTimestamp = getEndTimestampMillis(durationConstraint);
        if (endTimestamp <= 0L) return false;

        long now = API.get(PlatformUtils.class).Misc().currentTimeMillis();
        // A time equal to the end still counts as in progress.
        return now <= endTimestamp;
    }

    /**
     * True only for a stamped constraint that is no longer in progress, which also covers a stamp
     * whose constraint has no positive duration, since its end resolves to 0.
     */
    public boolean isDurationExpired(OfferDurationConstraintData durationConstraint) {
        if (durationConstraint == null) return false;
        if (!hasActivationTimestamp(durationConstraint)) return false;
        return !isDurationInProgress(durationConstraint);
    }

    @Override
    public boolean isConstraintMet(OfferDurationConstraintData constraint) {
        // A null constraint never blocks a campaign.
        if (constraint == null) return true;

        // Duration starts only on first successful activation and applies from that moment.
        if (!hasActivationTimestamp(constraint)) {
            return true;
        }

        // Once stamped, the constraint holds only while the window runs; a stamp with no positive
        // duration resolves to false here.
        return isDurationInProgress(constraint);
    }

    public void setActivationTimestampIfMissing(OfferDurationConstraintData durationConstraint, long timestampMillis) {
        if (durationConstraint == null) return;
        String durationId = durationConstraint.getId();
        if (durationId == null || durationId.isEmpty()) return;
        setActivationTimestampIfMissing(durationId, timestampMillis);
    }

    /**
     * Keeps the first stamp, so later activations within a window do not restart it.
     */
    public void setActivationTimestampIfMissing(String constraintId, long timestampMillis) {
        if (constraintId == null || constraintId.isEmpty()) return;
        APlayerData playerData = getPlayerData();
        if (playerData.offersShowTimes.containsKey(constraintId)) return;

        playerData.offersShowTimes.put(constraintId, timestampMillis);
    }

    public void clearActivationTimestamp(OfferDurationConstraintData durationConstraint) {
        if (durationConstraint == null) return;
        clearActivationTimestamp(durationConstraint.getId());
    }

    public void clearActivationTimestamp(String constraintId) {
        if (constraintId == null || constraintId.isEmpty()) return;
        APlayerData playerData = getPlayerData();
        playerData.offersShowTimes.remove(constraintId);
    }

    @EventHandler
    public void onCoreDataReady(CoreDataReadyEvent event) {
        restoreDurationCampaignsOnLoad();
    }

    @EventHandler
    public void onOfferCampaignStateChanged(OfferCampaignStateChangedEvent event) {
        OfferCampaignData changedCampaign = OffersManager.getCampaignData(event.getCampaignId());
        // The campaign's constraint group id is used directly as the duration constraint id.
        OfferDurationConstraintData durationConstraint = getDurationConstraint(changedCampaign.getConstraintGroupId());
        if (durationConstraint == null) return;

        // Activation stamps the current time only if no stamp exists. Deactivation clears the
        // stamp only once it has expired, so a campaign turned off mid-window keeps its original
        // window if it is activated again.
        if (event.isActivated()) {
            long now = API.get(PlatformUtils.class).Misc().currentTimeMillis();
            setActivationTimestampIfMissing(durationConstraint, now);
            return;
        }

        if (isDurationExpired(durationConstraint)) {
            clearActivationTimestamp(durationConstraint);
        }
    }

    @EventHandler
    public void onGameTickEvent(GameTickEvent event) {
        durationExpirationCheckTimer -= event.delta;
        // The sweep runs only when the countdown reaches zero or below.
        if (durationExpirationCheckTimer > 0f) return;

        durationExpirationCheckTimer = DURATION_EXPIRATION_CHECK_INTERVAL_SEC;
        expireDurationCampaigns();
    }

    /**
     * Runs once core data is ready: never-stamped constraints are skipped, running windows get
     * their campaigns re-evaluated, and lapsed windows get their campaigns deactivated and their
     * stamps cleared.
     */
    private void restoreDurationCampaignsOnLoad() {
        OfferCampaignManager campaignManager = OffersManager.get().getCampaignManager();

        for (ObjectMap.Entry<String, OfferDurationConstraintData> entry : constraintsById.entries()) {
            String constraintId = entry.key;
            OfferDurationConstraintData durationConstraint = entry.value;
            if (!hasActivationTimestamp(durationConstraint)) continue;

            if (isDurationInProgress(durationConstraint)) {
                // The window is still open after loading, so campaigns are evaluated with the
                // constraint's restore action.
                evaluateCampaignsConstrainedByDurationId(campaignManager, constraintId, durationConstraint);
            } else {
                // The window ended while the game was not running; campaigns are deactivated first
                // and the stamp is cleared afterwards.
                deactivateCampaignsConstrainedByDurationId(campaignManager, constraintId);
                clearActivationTimestamp(durationConstraint);
            }
        }
    }

    private void expireDurationCampaigns() {
        OfferCampaignManager campaignManager = OffersManager.get().getCampaignManager();

        for (ObjectMap.Entry<String, OfferDurationConstraintData> entry : constraintsById.entries()) {
            String constraintId = entry.key;
            OfferDurationConstraintData durationConstraint = entry.value;
            // Only expired constraints are swept; unstamped and still-running ones are left alone.
            if (!isDurationExpired(durationConstraint)) continue;

            deactivateCampaignsConstrainedByDurationId(campaignManager, constraintId);
            clearActivationTimestamp(durationConstraint);
        }
    }

    private void evaluateCampaignsConstrainedByDurationId(OfferCampaignManager campaignManager, String constraintId, OfferDurationConstraintData durationConstraint) {
        OfferConstraintManager constraintManager = OffersManager.get().getConstraintManager();

        tmpConstrainedCampaigns.clear();
        for (OfferCampaignData campaign : campaignManager.getCampaigns().values()) {
            if (!isConstrainedByDurationId(constraintManager, campaign, constraintId)) continue;
            tmpConstrainedCampaigns.add(campaign);
        }

        // Falls back to ACTIVATE_AND_PLACE when the constraint gives no restore action.
        OfferActivationAction actionOverride = durationConstraint != null ? durationConstraint.getRestoreAction() : null;
        if (actionOverride == null) actionOverride = OfferActivationAction.ACTIVATE_AND_PLACE;

        for (int i = 0, size = tmpConstrainedCampaigns.size; i < size; i++) {
            campaignManager.evaluate(tmpConstrainedCampaigns.get(i), actionOverride);
        }
        tmpConstrainedCampaigns.clear();
    }

    private void deactivateCampaignsConstrainedByDurationId(OfferCampaignManager campaignManager, String constraintId) {
        OfferConstraintManager constraintManager = OffersManager.get().getConstraintManager();

        tmpConstrainedCampaigns.clear();
        for (OfferCampaignData campaign : campaignManager.getCampaigns().values()) {
            if (!isConstrainedByDurationId(constraintManager, campaign, constraintId)) continue;
            tmpConstrainedCampaigns.add(campaign);
        }

        for (int i = 0, size = tmpConstrainedCampaigns.size; i < size; i++) {
            OfferCampaignData campaign = tmpConstrainedCampaigns.get(i);
            // Only campaigns currently activated are deactivated; the others are left as they are.
            if (campaignManager.isActivated(campaign)) {
                campaignManager.deactivate(campaign);
            }
        }
        tmpConstrainedCampaigns.clear();
    }

    private boolean isConstrainedByDurationId(OfferConstraintManager constraintManager, OfferCampaignData campaign, String constraintId) {
        // Matches by the duration constraint the constraint manager resolves for the campaign,
        // compared by id.
        OfferDurationConstraintData constraint = constraintManager.getDurationConstraint(campaign);
        return constraint != null && constraintId.equals(constraint.getId());
    }

    private APlayerData getPlayerData() {
        // Player data is fetched on each call rather than cached, so every read and write goes to
        // the current save.
        return API.get(ASaveData.class).get();
    }
}
