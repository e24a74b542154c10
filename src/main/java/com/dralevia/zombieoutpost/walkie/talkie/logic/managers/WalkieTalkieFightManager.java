/*
 * Builds the fight section of the walkie-talkie dialog. Each refresh sets the group name, updates
 * three statistic trackers, picks the highest-priority available action-required provider and
 * copies the AFK rewards into one reused WalkieTalkieFightDialogData. The four providers are
 * created and sorted once in the constructor, so later refreshes only scan them in order. The
 * live-fight handler is attached to LiveFightSystem only when the core-data-ready event arrives.
 */
package com.dralevia.zombieoutpost.walkie.talkie.logic.managers;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.walkie.talkie.logic.controllers.LiveFightAFKStatsController;
import com.dralevia.zombieoutpost.walkie.talkie.logic.controllers.LiveFightEventHandler;
import com.dralevia.zombieoutpost.walkie.talkie.logic.data.WalkieTalkieFightDialogData;
import com.dralevia.zombieoutpost.walkie.talkie.logic.data.action.required.IActionRequiredDataProvider;
import com.dralevia.zombieoutpost.walkie.talkie.logic.data.action.required.fight.BossAvailableActionRequiredDataProvider;
import com.dralevia.zombieoutpost.walkie.talkie.logic.data.action.required.fight.LootItemDroppedActionRequiredDataProvider;
import com.dralevia.zombieoutpost.walkie.talkie.logic.data.action.required.fight.QuestCompletedActionRequiredDataProvider;
import com.dralevia.zombieoutpost.walkie.talkie.logic.data.action.required.fight.ShovelUpgradeActionRequiredDataProvider;
import com.dralevia.zombieoutpost.walkie.talkie.logic.trackers.rewards.WalkieTalkieFightAfkRewardProvider;
import com.dralevia.zombieoutpost.walkie.talkie.logic.trackers.statistics.fight.WalkieTalkieDamageTracker;
import com.dralevia.zombieoutpost.walkie.talkie.logic.trackers.statistics.fight.WalkieTalkieDistancePassedTracker;
import com.dralevia.zombieoutpost.walkie.talkie.logic.trackers.statistics.fight.WalkieTalkieKillsTracker;

public class WalkieTalkieFightManager implements EventListener {

    /**
     * Reused across refreshes: each update clears and refills its provider and reward lists, so a
     * caller holding this object sees the latest contents.
     */
    private final WalkieTalkieFightDialogData fightDialogData = new WalkieTalkieFightDialogData();

    private final WalkieTalkieDamageTracker damageTracker = new WalkieTalkieDamageTracker();
    private final WalkieTalkieDistancePassedTracker distancePassedTracker = new WalkieTalkieDistancePassedTracker();
    private final WalkieTalkieKillsTracker killsTracker = new WalkieTalkieKillsTracker();

    /**
     * Sorted by descending priority in the constructor and not changed afterwards, so the first
     * available entry is the winner.
     */
    private final Array<IActionRequiredDataProvider> actionRequiredDataProviders;
    private final WalkieTalkieFightAfkRewardProvider afkRewardDataProvider;
    private final LiveFightEventHandler liveFightEventHandler;


    public WalkieTalkieDamageTracker getDamageTracker() {
        return damageTracker;
    }

    public WalkieTalkieDistancePassedTracker getDistancePassedTracker() {
        return distancePassedTracker;
    }

    public WalkieTalkieKillsTracker getKillsTracker() {
        return killsTracker;
    }

    public WalkieTalkieFightManager() {
        BossAvailableActionRequiredDataProvider bossProvider = new BossAvailableActionRequiredDataProvider();
        LootItemDroppedActionRequiredDataProvider lootProvider = new LootItemDroppedActionRequiredDataProvider();
        QuestCompletedActionRequiredDataProvider questProvider = new QuestCompletedActionRequiredDataProvider();
        ShovelUpgradeActionRequiredDataProvider shovelProvider = new ShovelUpgradeActionRequiredDataProvider();

        actionRequiredDataProviders = new Array<>();
        actionRequiredDataProviders.add(bossProvider);
        actionRequiredDataProviders.add(lootProvider);
        actionRequiredDataProviders.add(questProvider);
        actionRequiredDataProviders.add(shovelProvider);
        // After this sort, list order follows priority rather than insertion order; with loot at 5
        // and boss at 3, loot would be checked first.
        sortByPriority(actionRequiredDataProviders);

        afkRewardDataProvider = new WalkieTalkieFightAfkRewardProvider();

        liveFightEventHandler = new LiveFightEventHandler();

        new LiveFightAFKStatsController();

        // Registration comes after every field is assigned and is what lets onCoreDataReady be
        // delivered.
        API.<EventModule>get(EventModule.class).registerEventListener(this);
    }

    public WalkieTalkieFightDialogData getFightDialogData() {
        updateDialogData();

        return fightDialogData;
    }

    /**
     * Trackers update first, then the action slot, then rewards; the latter two clear their lists
     * before refilling, so repeated calls do not pile up entries.
     */
    public void updateDialogData() {
        fightDialogData.setGroupName(I18NKeys.FIGHT.getKey());

        updateTrackers();

        updatePriorityActionRequiredDataProvider();

        updateRewards();
    }

    /**
     * Leaves at most one action-required entry; when no provider is available, null is what gets
     * added.
     */
    private void updatePriorityActionRequiredDataProvider() {
        clearActionRequiredDataProviders();

        IActionRequiredDataProvider priorityActionRequiredDataProvider = getPriorityActionRequiredDataProvider();

        fightDialogData.addActionRequiredDataProvider(priorityActionRequiredDataProvider);
    }

    /**
     * The clear runs before the null check, so a null reward array still removes rewards left from
     * an earlier refresh.
     */
    private void updateRewards() {
        clearRewards();

        Array<ARewardPayload> rewards = afkRewardDataProvider.getRewards();

        if (rewards == null) {
            return;
        }

        for (ARewardPayload rewardPayload : rewards) {
            fightDialogData.addReward(rewardPayload);
        }
    }

    public void updateTrackers() {
        damageTracker.update();
        distancePassedTracker.update();
        killsTracker.update();
    }

    private void clearActionRequiredDataProviders() {
        fightDialogData.clearActionRequiredDataProviders();
    }

    private void clearRewards() {
        fightDialogData.clearRewards();
    }

    /**
     * Descending by getPriority: for priorities 2 and 7, compare(7, 2) is positive, so the
     * priority-7 provider goes first.
     */
    private void sortByPriority(Array<IActionRequiredDataProvider> array) {
        array.sort((first, second) -> {
            boolean firstNull = first == null;
            boolean secondNull = second == null;
            if (firstNull && secondNull) return 0;
            if (firstNull) return 1;   // nulls go last
            if (secondNull) return -1;

            return Integer.compare(second.getPriority(), first.getPriority());
        });
    }

    /**
     * Returns the first non-null provider whose isAvailable is true, or null when none qualifies;
     * availability is queried on every call.
     */
    public IActionRequiredDataProvider getPriorityActionRequiredDataProvider() {
        for (IActionRequiredDataProvider actionRequiredDataProvider : actionRequiredDataProviders) {
            if (actionRequiredDataProvider != null && actionRequiredDataProvider.isAvailable()) {
                return actionRequiredDataProvider;
            }
        }

        return null;
    }

    @EventHandler
    public void onCoreDataReady(CoreDataReadyEvent event) {
        LiveFightSystem.get().addStateListener(liveFightEventHandler);
    }


}
