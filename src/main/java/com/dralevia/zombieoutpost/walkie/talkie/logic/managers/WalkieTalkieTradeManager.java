/*
 * Builds the trade section of the walkie-talkie dialog. The flow is the same as for fights: each
 * refresh sets the trade group name, updates the coins, rescues and stations trackers, picks the
 * first available provider from a priority-sorted list of two, and copies AFK rewards into one
 * reused WalkieTalkieTradeDialogData.
 */
package com.dralevia.zombieoutpost.walkie.talkie.logic.managers;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.walkie.talkie.logic.data.WalkieTalkieTradeDialogData;
import com.dralevia.zombieoutpost.walkie.talkie.logic.data.action.required.IActionRequiredDataProvider;
import com.dralevia.zombieoutpost.walkie.talkie.logic.data.action.required.trade.RescueAwaitingActionRequiredDataProvider;
import com.dralevia.zombieoutpost.walkie.talkie.logic.data.action.required.trade.StationUnlockActionRequiredDataProvider;
import com.dralevia.zombieoutpost.walkie.talkie.logic.trackers.rewards.WalkieTalkieTradeAfkRewardProvider;
import com.dralevia.zombieoutpost.walkie.talkie.logic.trackers.statistics.trade.WalkieTalkieCoinsEarnedTracker;
import com.dralevia.zombieoutpost.walkie.talkie.logic.trackers.statistics.trade.WalkieTalkieRescuesTracker;
import com.dralevia.zombieoutpost.walkie.talkie.logic.trackers.statistics.trade.WalkieTalkieUnlockedStationsTracker;

public class WalkieTalkieTradeManager implements EventListener {

    /**
     * Refilled in place by updateDialogData rather than replaced, so a reference to it stays
     * current.
     */
    private final WalkieTalkieTradeDialogData tradeDialogData = new WalkieTalkieTradeDialogData();

    private final WalkieTalkieCoinsEarnedTracker coinsEarnedTracker = new WalkieTalkieCoinsEarnedTracker();
    private final WalkieTalkieRescuesTracker rescuesTracker = new WalkieTalkieRescuesTracker();
    private final WalkieTalkieUnlockedStationsTracker stationsUnlockedTracker = new WalkieTalkieUnlockedStationsTracker();

    /**
     * Holds the station-unlock and rescue-awaiting providers, ordered once by descending priority.
     */
    private final Array<IActionRequiredDataProvider> actionRequiredDataProviders;
    private final WalkieTalkieTradeAfkRewardProvider afkRewardDataProvider;

    public WalkieTalkieCoinsEarnedTracker getCoinsEarnedTracker() {
        return coinsEarnedTracker;
    }

    public WalkieTalkieRescuesTracker getRescuesTracker() {
        return rescuesTracker;
    }

    public WalkieTalkieUnlockedStationsTracker getStationsUnlockedTracker() {
        return stationsUnlockedTracker;
    }

    public WalkieTalkieTradeManager() {
        StationUnlockActionRequiredDataProvider stationProvider = new StationUnlockActionRequiredDataProvider();
        RescueAwaitingActionRequiredDataProvider rescueProvider = new RescueAwaitingActionRequiredDataProvider();

        actionRequiredDataProviders = new Array<>();
        actionRequiredDataProviders.add(stationProvider);
        actionRequiredDataProviders.add(rescueProvider);
        // After sorting, whichever of the two reports the higher priority is checked first,
        // whatever the order of the add calls.
        sortByPriority(actionRequiredDataProviders);

        afkRewardDataProvider = new WalkieTalkieTradeAfkRewardProvider();

        API.<EventModule>get(EventModule.class).registerEventListener(this);
    }

    /**
     * Each call recomputes trackers, the action slot and rewards before returning the shared
     * object.
     */
    public WalkieTalkieTradeDialogData getTradeDialogData() {
        updateDialogData();

        return tradeDialogData;
    }

    /**
     * The action and reward steps clear their lists before refilling, so calling this repeatedly
     * does not accumulate entries.
     */
    public void updateDialogData() {
        tradeDialogData.setGroupName(I18NKeys.TRADE.getKey());

        updateTrackers();

        updatePriorityActionRequiredDataProvider();

        updateRewards();
    }

    /**
     * Rewards are cleared even when the provider returns null, leaving the list empty instead of
     * stale.
     */
    private void updateRewards() {
        clearRewards();

        Array<ARewardPayload> rewards = afkRewardDataProvider.getRewards();

        if (rewards == null) {
            return;
        }

        for (ARewardPayload rewardPayload : rewards) {
            tradeDialogData.addReward(rewardPayload);
        }
    }

    /**
     * Adds exactly one entry, which is null when neither provider is available.
     */
    private void updatePriorityActionRequiredDataProvider() {
        clearActionRequiredDataProviders();

        IActionRequiredDataProvider priorityActionRequiredDataProvider = getPriorityActionRequiredDataProvider();

        tradeDialogData.addActionRequiredDataProvider(priorityActionRequiredDataProvider);
    }

    private void updateTrackers() {
        coinsEarnedTracker.update();
        rescuesTracker.update();
        stationsUnlockedTracker.update();
    }

    private void clearActionRequiredDataProviders() {
        tradeDialogData.clearActionRequiredDataProviders();
    }

    private void clearRewards() {
        tradeDialogData.clearRewards();
    }

    /**
     * Higher getPriority first and nulls last; with station at 4 and rescue at 1, compare(4, 1)
     * puts station ahead.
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
     * Scans in sorted order and returns the first non-null available provider, or null.
     */
    public IActionRequiredDataProvider getPriorityActionRequiredDataProvider() {
        for (IActionRequiredDataProvider actionRequiredDataProvider : actionRequiredDataProviders) {
            if (actionRequiredDataProvider != null && actionRequiredDataProvider.isAvailable()) {
                return actionRequiredDataProvider;
            }
        }

        return null;
    }
}
