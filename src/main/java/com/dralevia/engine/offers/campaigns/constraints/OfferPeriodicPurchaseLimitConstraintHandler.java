/*
 * Caps how often a campaign's offer is used within a repeating window of whole days, keeping the
 * count and window start in the player's save data. Each offer state change event for an activated
 * campaign's offer counts as one use and re-evaluates that campaign, and isConstraintMet compares
 * the count with the limit. Before reading or incrementing, the window start is rolled forward by
 * whole periods measured from the daily reset boundary, which clears the count once a period has
 * passed. Daily reset and core-data-ready events re-evaluate every campaign whose constraint group
 * carries such a constraint.
 */
package com.dralevia.engine.offers.campaigns.constraints;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectLongMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.engine.events.timedresets.DailyResetEvent;
import com.dralevia.engine.logic.data.APlayerData;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.data.TimeBasedResetType;
import com.dralevia.engine.offers.campaigns.OfferActivationAction;
import com.dralevia.engine.offers.campaigns.OfferCampaignData;
import com.dralevia.engine.offers.campaigns.OfferCampaignManager;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.events.OfferStateChangedEvent;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.utils.MiscUtils;

public class OfferPeriodicPurchaseLimitConstraintHandler implements EventListener, OfferConstraintHandler<OfferPeriodicPurchaseLimitConstraintData> {
    private static final long MILLIS_PER_DAY = 24L * 60L * 60L * 1000L;
    private static final long MILLIS_PER_HOUR = 60L * 60L * 1000L;

    private final ObjectMap<String, OfferPeriodicPurchaseLimitConstraintData> constraintsById = new ObjectMap<>();
    private final Array<OfferCampaignData> tmpConstrainedCampaigns = new Array<>();

    public OfferPeriodicPurchaseLimitConstraintHandler() {
        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    public void registerConstraint(OfferPeriodicPurchaseLimitConstraintData constraint) {
        if (constraint == null) return;
        String id = constraint.getId();
        if (id == null || id.isEmpty()) return;
        // On duplicate ids, the first registration is kept.
        if (constraintsById.containsKey(id)) return;

        constraintsById.put(id, constraint);
    }

    @Override
    public boolean isConstraintMet(OfferPeriodicPurchaseLimitConstraintData constraint) {
        if (constraint == null) return true;

        // A constraint with no usable key never blocks.
        String counterKey = getCounterKey(constraint);
        if (counterKey == null || counterKey.isEmpty()) return true;

        long boundary = getCurrentDailyResetBoundaryMillis();
        // The window is rolled forward before the count is read, so a stale count from an ended
        // period is cleared first.
        normalizeCounterForActivePeriod(constraint, counterKey, boundary);

        int used = resolveCountsByCampaign().get(counterKey, 0);
        int limit = constraint.getPurchaseLimit();
        // With limit 3, a count of 2 is still met and a count of 3 is not.
        return used < limit;
    }

    public OfferPeriodicPurchaseLimitConstraintData getPeriodicPurchaseLimitConstraint(String constraintId) {
        if (constraintId == null || constraintId.isEmpty()) return null;
        return constraintsById.get(constraintId);
    }

    @EventHandler
    public void onOfferStateChanged(OfferStateChangedEvent event) {
        if (event == null) return;

        String changedOfferId = event.getOfferId();
        if (changedOfferId == null || changedOfferId.isEmpty()) return;

        OfferCampaignManager campaignManager = OffersManager.get().getCampaignManager();

        for (OfferCampaignData campaign : campaignManager.getCampaigns().values()) {
            // Only activated campaigns whose offer id equals the changed offer's id are counted.
            if (!campaignManager.isActivated(campaign)) continue;

            String campaignOfferId = campaign.getOfferId();
            if (campaignOfferId == null || !campaignOfferId.equals(changedOfferId)) continue;

            OfferPeriodicPurchaseLimitConstraintData constraint = getCampaignPeriodicPurchaseLimitConstraint(campaign);
            if (constraint == null) continue;

            // Each matching campaign increments its own counter key once per event, then is
            // re-evaluated so the campaign manager sees the new count.
            incrementCampaignCount(constraint);
            campaignManager.evaluate(campaign);
        }
    }

    @EventHandler
    public void onDailyReset(DailyResetEvent event) {
        // Does nothing when no constraint is registered, although campaigns are then found through
        // their constraint groups rather than this map.
        if (constraintsById.isEmpty()) return;
        evaluateConstrainedCampaigns(OffersManager.get().getCampaignManager());
    }

    @EventHandler
    public void onCoreDataReady(CoreDataReadyEvent event) {
        if (constraintsById.isEmpty()) return;
        evaluateConstrainedCampaigns(OffersManager.get().getCampaignManager());
    }

    private void evaluateConstrainedCampaigns(OfferCampaignManager campaignManager) {
        tmpConstrainedCampaigns.clear();
        for (OfferCampaignData campaign : campaignManager.getCampaigns().values()) {
            OfferPeriodicPurchaseLimitConstraintData constraint = getCampaignPeriodicPurchaseLimitConstraint(campaign);
            if (constraint == null) continue;
            tmpConstrainedCampaigns.add(campaign);
        }

        for (int i = 0, size = tmpConstrainedCampaigns.size; i < size; i++) {
            OfferCampaignData campaign = tmpConstrainedCampaigns.get(i);
            OfferPeriodicPurchaseLimitConstraintData constraint = getCampaignPeriodicPurchaseLimitConstraint(campaign);
            OfferActivationAction actionOverride = constraint != null ? constraint.getRestoreAction() : null;
            if (actionOverride == null) actionOverride = OfferActivationAction.ACTIVATE_AND_PLACE;
            campaignManager.evaluate(campaign, actionOverride);
        }
        tmpConstrainedCampaigns.clear();
    }

    /**
     * Returns the first periodic limit constraint in the campaign's group, in group order; any
     * others are ignored.
     */
    private OfferPeriodicPurchaseLimitConstraintData getCampaignPeriodicPurchaseLimitConstraint(OfferCampaignData campaign) {
        if (campaign == null) return null;

        OfferConstraintGroupData group = OffersManager.get().getConstraintManager().getConstraintsData(campaign.getConstraintGroupId());
        if (group == null) return null;

        for (AOfferConstraintData constraintData : group.getConstraints()) {
            if (constraintData instanceof OfferPeriodicPurchaseLimitConstraintData) {
                return (OfferPeriodicPurchaseLimitConstraintData) constraintData;
            }
        }
        return null;
    }

    private void incrementCampaignCount(OfferPeriodicPurchaseLimitConstraintData constraint) {
        String counterKey = getCounterKey(constraint);
        if (counterKey == null || counterKey.isEmpty()) return;

        long boundary = getCurrentDailyResetBoundaryMillis();
        normalizeCounterForActivePeriod(constraint, counterKey, boundary);
        resolveCountsByCampaign().getAndIncrement(counterKey, 0, 1);
    }

    /**
     * With no stored start, the current boundary is stored and the count is kept. A start later
     * than the boundary is reset to the boundary, also keeping the count. Otherwise whole elapsed
     * days are compared with the period. For example, with days 7, a stored start at day 0 and a
     * boundary at day 16, deltaDays is 16, elapsedPeriods is 2, the new start is day 14, and the
     * count is cleared.
     */
    private void normalizeCounterForActivePeriod(OfferPeriodicPurchaseLimitConstraintData constraint, String counterKey, long nowBoundaryTimestamp) {
        if (constraint == null || counterKey == null || counterKey.isEmpty()) return;

        APlayerData playerData = getPlayerData();
        ObjectLongMap<String> startTimestamps = playerData.offerCampaignPeriodicStartTimestamp;

        int days = Math.max(1, constraint.getDays());
        if (!startTimestamps.containsKey(counterKey)) {
            startTimestamps.put(counterKey, nowBoundaryTimestamp);
            return;
        }

        long storedStart = startTimestamps.get(counterKey, nowBoundaryTimestamp);
        long delta = nowBoundaryTimestamp - storedStart;
        if (delta < 0L) {
            startTimestamps.put(counterKey, nowBoundaryTimestamp);
            return;
        }

        long deltaDays = delta / MILLIS_PER_DAY;
        // Still inside the current period, so nothing changes.
        if (deltaDays < days) return;

        long elapsedPeriods = deltaDays / days;
        long periodMillis = days * MILLIS_PER_DAY;
        long newStart = storedStart + (elapsedPeriods * periodMillis);
        startTimestamps.put(counterKey, newStart);
        // Dropping the key makes later reads of the count return their default of 0.
        playerData.offerCampaignPeriodicPurchaseCounts.remove(counterKey, 0);
    }

    /**
     * The boundary is the value from MiscUtils.getPreviousMidnightTime plus the daily reset hour,
     * or one day earlier if that moment is still ahead of now. With reset hour 5 and the current
     * time at hour 3 after that midnight, the boundary is hour 5 of the previous day.
     */
    private long getCurrentDailyResetBoundaryMillis() {
        long now = API.get(PlatformUtils.class).Misc().currentTimeMillis();
        long previousMidnight = MiscUtils.getPreviousMidnightTime();
        long todayReset = previousMidnight + (TimeBasedResetType.DAILY_RESET.getHourToReset() * MILLIS_PER_HOUR);
        if (todayReset <= now) return todayReset;
        return todayReset - MILLIS_PER_DAY;
    }

    private ObjectIntMap<String> resolveCountsByCampaign() {
        return getPlayerData().offerCampaignPeriodicPurchaseCounts;
    }

    /**
     * The campaign id is used when set, otherwise the constraint id, so constraints naming the
     * same campaign id share one counter.
     */
    private String getCounterKey(OfferPeriodicPurchaseLimitConstraintData constraint) {
        if (constraint == null) return null;
        String campaignId = constraint.getCampaignId();
        if (campaignId != null && !campaignId.isEmpty()) return campaignId;
        String constraintId = constraint.getId();
        if (constraintId != null && !constraintId.isEmpty()) return constraintId;
        return null;
    }

    private APlayerData getPlayerData() {
        return API.get(ASaveData.class).get();
    }
}
