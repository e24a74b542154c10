/*
 * Builds the rush-event leaderboard from the shared container, giving it this event's row and
 * own-player widget constructors plus the default barrier widget. When the container records its
 * previous data, the player's current rank and points are also copied into the event save state,
 * and the controller is told the state changed.
 */
package com.dralevia.zombieoutpost.ui.widgets.lte.awesome.leaderboard;

import com.dralevia.zombieoutpost.logic.lte.awesome.ASMLteState;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.widgets.leaderboard.LeaderboardContainer;
import com.dralevia.zombieoutpost.ui.widgets.leaderboard.LeaderboardWidgetConstructor;
import com.dralevia.zombieoutpost.ui.widgets.leaderboard.defaults.DefaultLeaderboardBarrierWidget;

public class ASMLeaderboardContainer extends LeaderboardContainer {

    public ASMLeaderboardContainer() {
        super("asm-rush-leaderboard",
                new ASMLeaderboardRowWidgetConstructor(),
                new LeaderboardWidgetConstructor(DefaultLeaderboardBarrierWidget.class),
                new LeaderboardWidgetConstructor<>(ASMLeaderboardOwnWidget.class)
        );
    }

    @Override
    public void updatePreviousData() {
        super.updatePreviousData();
        int lastRank = getCurrentOwnRank();
        String previousPoints = getCurrentOwnPoints();
        ASMLteState state = ASMRushController.get().getSaveState().getState();
        state.setLastRank(lastRank);
        state.getPreviousPoints().set(previousPoints);
        // Reported once, after both the rank and the points have been written into the state.
        ASMRushController.get().reportSaveStateChanged();
    }
}
