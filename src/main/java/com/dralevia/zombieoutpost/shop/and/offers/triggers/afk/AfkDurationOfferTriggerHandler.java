/*
 * On each game resume, measures how long the player was away as the gap between now and the main
 * level's last activity timestamp, and asks the base handler to evaluate triggers only when that
 * gap is positive. Each offer's trigger group is then scanned for available AFK triggers, and the
 * first whose required duration the gap reaches is marked and the group's cooldowns are consumed.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.afk;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.list.GameResumedEvent;
import com.dralevia.engine.offers.campaigns.OfferCampaignData;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerHandler;
import com.dralevia.engine.offers.campaigns.triggers.OfferTriggerGroupData;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.PlayerLevelData;
import com.dralevia.zombieoutpost.data.SaveData;

public final class AfkDurationOfferTriggerHandler extends AOfferTriggerHandler {
    /**
     * Away time from the latest resume: -1 when it could not be measured, 0 when the clock is not
     * past the timestamp.
     */
    private long lastAfkDurationMillis;

    @EventHandler
    public void onGameResumed(GameResumedEvent event) {
        lastAfkDurationMillis = resolveAfkDurationMillis();
        if (lastAfkDurationMillis <= 0L) {
            return;
        }
        evaluateTriggers();
    }

    @Override
    protected boolean isTriggerRequirementMet(OfferCampaignData offer) {
        // Repeats the resume guard so a non-positive stored value never matches, whatever starts
        // the evaluation.
        if (lastAfkDurationMillis <= 0L) {
            return false;
        }

        OfferTriggerGroupData group = OffersManager.get().getTriggerManager().getGroupData(offer.getTriggerGroupId());
        if (group == null) {
            return false;
        }

        for (AOfferTriggerData trigger : group.getTriggers()) {
            if (!(trigger instanceof AfkDurationOfferTriggerData)) {
                continue;
            }
            if (!isTriggerAvailable(trigger)) {
                continue;
            }

            AfkDurationOfferTriggerData data = (AfkDurationOfferTriggerData) trigger;
            if (data.matches(lastAfkDurationMillis)) {
                markMatchedTrigger(trigger);
                consumeTriggerGroupCooldowns(group);
                return true;
            }
        }

        return false;
    }

    /**
     * Returns -1 when any link from the save data down to the timestamp is missing, or when the
     * timestamp is not positive.
     */
    private long resolveAfkDurationMillis() {
        SaveData saveData = API.get(SaveData.class);
        if (saveData == null) {
            return -1L;
        }

        PlayerData playerData = saveData.get();
        if (playerData == null) {
            return -1L;
        }

        PlayerLevelData levelData = playerData.getMainGameLevelData();
        if (levelData == null) {
            return -1L;
        }

        long pauseTimestamp = levelData.lastLevelActivity;
        if (pauseTimestamp <= 0L) {
            return -1L;
        }

        PlatformUtils utils = API.get(PlatformUtils.class);
        if (utils == null || utils.Misc() == null) {
            return -1L;
        }

        long now = utils.Misc().currentTimeMillis();
        // A clock at or before the timestamp yields 0 rather than a negative gap; for example, now
        // 10000 and timestamp 4000 give 6000 ms.
        if (now <= pauseTimestamp) {
            return 0L;
        }
        return now - pauseTimestamp;
    }
}
