/*
 * Computes and grants fame-point milestone rewards. The FAME_POINTS balance from
 * CustomCurrencyBank is compared with the reward thresholds in GameData's FamePointRewardData,
 * starting just after the last claimed index kept in FamePointsSaveData. getNonClaimedRewardsCount
 * only counts the rewards that are due. claimAllFamePointRewards marks them claimed and can show
 * them on a RewardsDropScreen. tryToClaimAndReset claims without UI and then starts a new cycle in
 * the save data.
 */
package com.dralevia.zombieoutpost.logic.arena;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.FamePointsSaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.arena.FamePointRewardData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.RequiredProgressPayloadData;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.arena.FamePointsRewardsNotificationProvider;
import com.dralevia.zombieoutpost.logic.quests.FamePointQuest;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.ArenaPage;
import com.dralevia.zombieoutpost.ui.screens.RewardsDropScreen;

public class FamePointsSystem implements EventListener {
    private final Array<FamePointQuest> quests = new Array<>();

    public FamePointsSystem() {
        final EventModule eventModule = API.get(EventModule.class);
        eventModule.registerEventListener(this);
    }

    /**
     * Claims whatever is due without any UI and then resets the cycle. The reset still runs when
     * claiming throws, because the exception is only printed.
     */
    public void tryToClaimAndReset() {
        try {
            claimAllFamePointRewards(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final SaveData saveData = API.get(SaveData.class);
        final FamePointsSaveData famePointsSaveData = saveData.get().getMissionsData().getFamePointsSaveData();
        famePointsSaveData.resetAndStartNewCycle(0);
    }

    public Array<FamePointQuest> getQuests() {
        return quests;
    }

    public boolean isQuestCollected(String questId) {
        return API.get(SaveData.class).get().getMissionsData().getFamePointsSaveData().getClaimedCompletedQuests().contains(questId);
    }

    /**
     * Walks the rewards after the last claimed index and counts each one whose required progress
     * is at most the current fame points. It stops at the first threshold not yet reached, so the
     * list is treated as sorted by threshold. Example: last claimed index 1, thresholds 10, 20,
     * 30, 40 and 35 points check index 2 (30, counted) and index 3 (40, stop), giving 1.
     */
    public int getNonClaimedRewardsCount() {
        final SaveData saveData = API.get(SaveData.class);
        final FamePointsSaveData famePointsSaveData = saveData.get().getMissionsData().getFamePointsSaveData();
        final GameData gameData = GameData.get();
        final FamePointRewardData famePointRewardData = gameData.getFamePointRewardData();

        final int currentProgress = CustomCurrencyBank.getAmount(CustomCurrency.FAME_POINTS);
        final int lastClaimedRewardIndex = famePointsSaveData.getLastClaimedRewardIndex();
        final Array<RequiredProgressPayloadData> rewards = famePointRewardData.getRewards();

        int counter = 0;
        for (int i = lastClaimedRewardIndex + 1; i < rewards.size; i++) {
            final RequiredProgressPayloadData rewardData = rewards.get(i);
            int requiredProgress = rewardData.getRequiredProgress();
            if (requiredProgress <= currentProgress) {
                counter++;
            } else {
                break;
            }
        }

        return counter;
    }

    public void claimAllFamePointRewards() {
        claimAllFamePointRewards(true);
    }

    /**
     * Uses the same walk as getNonClaimedRewardsCount, so both agree on which rewards are due.
     * Fame points and the last claimed index are read once, before the loop.
     */
    public void claimAllFamePointRewards(boolean showScreen) {
        final SaveData saveData = API.get(SaveData.class);
        final FamePointsSaveData famePointsSaveData = saveData.get().getMissionsData().getFamePointsSaveData();
        final GameData gameData = GameData.get();
        final FamePointRewardData famePointRewardData = gameData.getFamePointRewardData();

        final int currentProgress = CustomCurrencyBank.getAmount(CustomCurrency.FAME_POINTS);
        final int lastClaimedRewardIndex = famePointsSaveData.getLastClaimedRewardIndex();
        final Array<RequiredProgressPayloadData> rewards = famePointRewardData.getRewards();

        Array<ARewardPayload> droppedRewards = new Array<>();

        for (int i = lastClaimedRewardIndex + 1; i < rewards.size; i++) {
            final RequiredProgressPayloadData rewardData = rewards.get(i);

            int requiredProgress = rewardData.getRequiredProgress();
            final RewardPayload payload = rewardData.getPayload();

            if (requiredProgress <= currentProgress) {
                // Each reached reward is marked claimed in FamePointsSaveData under its index, in
                // ascending order.
                famePointsSaveData.claimFamePointReward(i, true);
                // Only the first ARewardPayload of each payload is collected for display. libGDX
                // Array.first() throws on an empty array, and tryToClaimAndReset catches and
                // prints that.
                ARewardPayload aRewardPayload = payload.getRewards().first();
                droppedRewards.add(aRewardPayload);
            } else {
                break;
            }
        }
        // With showScreen false, or when nothing was reached, the notification state, the arena
        // train progress and the drop screen are left untouched. Any reached rewards are still
        // marked claimed in that case.
        if (showScreen) {
            if (droppedRewards.notEmpty()) {
                NotificationsManager.updateNotificationState(FamePointsRewardsNotificationProvider.class);
                PageManager.get(ArenaPage.class).getFamePointsTrain().updateProgress();
                final RewardsDropScreen rewardsDropScreen = CustomScreenManager.show(RewardsDropScreen.class);
                rewardsDropScreen.setData(droppedRewards);
            }
        }
    }
}
