/*
 * Blocks a campaign from being offered again until a set time has passed since it was last
 * deactivated. Each deactivation event records the current time in the save data under a key built
 * from the campaign id. The two-argument check reads that time and compares it with the current
 * platform time. Once the cooldown has passed, the stored entry is removed, so the check itself
 * changes save data. The one-argument check and registerConstraint do no work.
 */
package com.dralevia.engine.offers.campaigns.constraints;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.offers.campaigns.OfferCampaignData;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.events.OfferCampaignStateChangedEvent;
import com.dralevia.engine.platform.PlatformUtils;

public class OfferDeactivateCooldownConstraintHandler implements EventListener, OfferConstraintHandler<OfferDeactivateCooldownConstraintData> {

    /**
     * The prefix marks which entries in the save data's timestamp map belong to this handler, one
     * per campaign id.
     */
    private static final String STORAGE_KEY_PREFIX = "constraint:deactivateCooldown:";

    public OfferDeactivateCooldownConstraintHandler() {
        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    public void registerConstraint(OfferDeactivateCooldownConstraintData data) {
        // No global state is needed for registration.
    }

    @Override
    public boolean isConstraintMet(OfferDeactivateCooldownConstraintData data) {
        // Without a campaign no stored time can be found, so this overload always reports met; the
        // manager calls the two-argument one.
        return true;
    }

    @Override
    public boolean isConstraintMet(OfferDeactivateCooldownConstraintData data, OfferCampaignData campaign) {
        if (data == null || campaign == null) {
            return true;
        }

        long cooldownMillis = data.getCooldownMillis();
        if (cooldownMillis <= 0L) {
            return true;
        }

        String campaignId = campaign.getId();
        if (campaignId == null || campaignId.isEmpty()) {
            return true;
        }

        String key = buildStorageKey(campaignId);
        ObjectMap<String, Long> timestamps = getCooldownTimestampMap();
        long lastDeactivationTimestamp = timestamps.get(key, 0L);
        // No stored deactivation time, or a non-positive one, means the campaign has never been
        // cooled down and passes.
        if (lastDeactivationTimestamp <= 0L) {
            return true;
        }

        PlatformUtils platformUtils = API.get(PlatformUtils.class);
        long now = platformUtils.Misc().currentTimeMillis();
        // A current time at or before the stored time, for example when the clock moved back,
        // keeps the cooldown active.
        if (now <= lastDeactivationTimestamp) {
            return false;
        }

        long passed = now - lastDeactivationTimestamp;
        // With a cooldown of 3,600,000, a deactivation at 1,000,000 and now at 2,000,000,
        // 1,000,000 ms have passed, so the constraint fails. At 4,600,000 exactly 3,600,000 have
        // passed and it holds.
        if (passed < cooldownMillis) {
            return false;
        }

        // Clears the expired entry, so later checks take the no-timestamp path until the next
        // deactivation.
        timestamps.remove(key);
        return true;
    }

    @EventHandler
    public void onOfferCampaignStateChanged(OfferCampaignStateChangedEvent event) {
        // Only deactivations start a cooldown; activation events are ignored.
        if (event == null || event.isActivated()) {
            return;
        }

        String campaignId = event.getCampaignId();
        if (campaignId == null || campaignId.isEmpty()) {
            return;
        }

        OfferCampaignData campaign = OffersManager.getCampaignData(campaignId);
        if (campaign == null) {
            return;
        }

        OfferDeactivateCooldownConstraintData constraint = getCampaignDeactivateCooldownConstraint(campaign);
        if (constraint == null) {
            return;
        }

        // Campaigns whose cooldown is zero get no stored time, so their check never finds one.
        if (constraint.getCooldownMillis() <= 0L) {
            return;
        }

        PlatformUtils platformUtils = API.get(PlatformUtils.class);
        long deactivationTimestamp = platformUtils.Misc().currentTimeMillis();
        String key = buildStorageKey(campaignId);
        // A later deactivation overwrites the previous time and restarts the cooldown.
        getCooldownTimestampMap().put(key, deactivationTimestamp);
    }

    private OfferDeactivateCooldownConstraintData getCampaignDeactivateCooldownConstraint(OfferCampaignData campaign) {
        if (campaign == null) {
            return null;
        }

        OfferConstraintGroupData constraintGroup = OffersManager.get().getConstraintManager().getConstraintsData(campaign.getConstraintGroupId());
        if (constraintGroup == null) {
            return null;
        }

        // Only the first cooldown constraint in the group is used if the group lists more than
        // one.
        for (AOfferConstraintData constraintData : constraintGroup.getConstraints()) {
            if (constraintData instanceof OfferDeactivateCooldownConstraintData) {
                return (OfferDeactivateCooldownConstraintData) constraintData;
            }
        }
        return null;
    }

    private String buildStorageKey(String campaignId) {
        return STORAGE_KEY_PREFIX + campaignId;
    }

    private ObjectMap<String, Long> getCooldownTimestampMap() {
        ASaveData save = API.get(ASaveData.class);
        return save.get().offerTriggerTimestamps;
    }
}
