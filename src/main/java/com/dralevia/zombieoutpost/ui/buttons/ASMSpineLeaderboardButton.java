/*
 * Shows the player's leaderboard rank on a pressable button and opens the ASM leaderboard page
 * when it is pressed. The nested badge answers every range question from the rank splits of
 * whichever ASM controller is current when it asks. That makes the ranges follow the running event
 * and fall back to fixed values between events. The list and weight are kept only for the layout
 * that arranges the button.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.dralevia.engine.logic.PressableTable;
import com.dralevia.zombieoutpost.data.UnifiedRewardsData;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.DynamicTableList;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.lte.awesome.ASMLeaderboardPage;

/**
 * The ASM layout's leaderboard button: the "rankchange" skeleton showing the player's rank, which
 * opens the leaderboard page when pressed.
 */
public class ASMSpineLeaderboardButton extends PressableTable implements IMainLayoutButton {

    private final ASMRankBadge badge = new ASMRankBadge();
    /**
     * Stored for the IMainLayoutButton contract; nothing in this class reads the list or the
     * weight itself.
     */
    private DynamicTableList list;
    private int weight;

    public ASMSpineLeaderboardButton() {
        badge.construct("rankchange", 0, 0);
        add(badge).grow();
        setOnClick(() -> PageManager.show(ASMLeaderboardPage.class));
    }

    public AbstractRankBadge getBadge() {
        return badge;
    }

    public void setRank(int rank) {
        badge.setRank(rank);
    }

    @Override
    public DynamicTableList getList() {
        return list;
    }

    @Override
    public void setList(DynamicTableList list) {
        this.list = list;
    }

    @Override
    public int getWeight() {
        return weight;
    }

    @Override
    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * Rank ranges of the running ASM event's leaderboard rewards; without an event every rank is in
     * the lowest range.
     */
    private static class ASMRankBadge extends AbstractRankBadge {

        private static final int LOWEST_RANGE = 4;
        private static final int LAST_RANK = 200;

        /**
         * Looked up on every call rather than kept, so a controller that starts or ends later is
         * picked up; null while no controller runs.
         */
        private static UnifiedRewardsData rewards() {
            ASMRushController controller = ASMRushController.get();
            return controller != null ? controller.getRewards() : null;
        }

        @Override
        public int getRangeFirst(int index) {
            UnifiedRewardsData rewards = rewards();
            if (rewards == null || rewards.getRankSplits() == null || rewards.getRankSplits().isEmpty()) return LAST_RANK;
            // An index past the last split is clamped to it: with splits 1, 4, 11, index 5 gives
            // 11.
            return rewards.getRankSplits().get(Math.min(index, rewards.getRankSplits().size - 1));
        }

        @Override
        public int getRangeLast(int index) {
            UnifiedRewardsData rewards = rewards();
            if (rewards == null || rewards.getRankSplits() == null || index + 1 >= rewards.getRankSplits().size) return LAST_RANK;
            // A range ends one before the next split starts, and the last range runs to LAST_RANK:
            // with splits 1, 4, 11, index 1 gives 10 and index 2 gives 200.
            return rewards.getRankSplits().get(index + 1) - 1;
        }

        @Override
        public int rangeIndexByRank(int rank) {
            UnifiedRewardsData rewards = rewards();
            if (rewards == null || rewards.getRankSplits() == null || rewards.getRankSplits().isEmpty()) return LOWEST_RANGE;
            // Reward indices above LOWEST_RANGE fold into it, so this never returns more than 4.
            return Math.min(rewards.getRewardIndex(rank), LOWEST_RANGE);
        }
    }
}
