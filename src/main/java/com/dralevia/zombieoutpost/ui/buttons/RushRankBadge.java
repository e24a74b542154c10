/*
 * Maps rush leaderboard ranks to reward-range indices and to the first and last rank of each
 * range, reading the rank splits from the attached controller's descriptor. attachController must
 * run before any range method is called.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.utils.IntArray;
import com.dralevia.zombieoutpost.rush.questrush.QuestRushController;

public class RushRankBadge extends AbstractRankBadge {

    private QuestRushController controller;

    @Override
    public int getRangeLast(int index) {
        
        IntArray splits = controller.getModel().getDescriptor().getUnifiedRewards().getRankSplits();

        // The final range has no next split, so it ends at a fixed 200; with splits [1, 4, 11],
        // index 1 gives 10.
        if (index + 1 >= splits.size) {
            return 200;
        }

        return splits.get(index + 1) - 1;
    }

    @Override
    public int getRangeFirst(int index) {

        IntArray splits = controller.getModel().getDescriptor().getUnifiedRewards().getRankSplits();

        // Any index above 4 reads the final split.
        if (index > 4) {
            index = splits.size - 1;
        }

        return splits.get(index);
    }

    @Override
    public int rangeIndexByRank(int rank) {
        int index = controller.getModel().getDescriptor().getUnifiedRewards().getRewardIndex(rank);

        // Ranks whose reward index is past 4 share the fifth badge.
        if (index > 4) {
            return 4;
        }

        return index;
    }

    public void attachController(QuestRushController controller) {
        this.controller = controller;
    }

    public void detach(QuestRushController controller) {

    }
}
