/*
 * Arena leaderboard list built on LeaderboardContainer, using arena row, default barrier and arena
 * own-row widget types with fixed heights and pads. Each frame, if no request is pending and the
 * pane is not being panned, it checks whether the scroll position has passed the end limit and
 * then asks ArenaManager for a leaderboard update. A flag blocks further requests until the
 * manager runs the completion callback. updatePreviousData also saves the player's current rank
 * and points to player data.
 */
package com.dralevia.zombieoutpost.ui.pages;

import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.logic.ArenaManager;
import com.dralevia.zombieoutpost.ui.widgets.leaderboard.LeaderboardContainer;
import com.dralevia.zombieoutpost.ui.widgets.leaderboard.LeaderboardWidgetConstructor;
import com.dralevia.zombieoutpost.ui.widgets.leaderboard.defaults.DefaultLeaderboardBarrierWidget;

public class ArenaLeaderboardContainer extends LeaderboardContainer {

    private static final LeaderboardContainerConfig CONFIG;


    static {
        CONFIG = new LeaderboardContainerConfig();
        CONFIG.setOwnWidgetHeight(191);
        CONFIG.setRowWidgetHeight(191);
        CONFIG.setOwnWidgetPad(25, 72, 35, 72);
        CONFIG.setRowWidgetPad(10, 72, 20, 72);
    }

    public ArenaLeaderboardContainer() {
        super("arena-leaderboard", CONFIG,
                new LeaderboardWidgetConstructor(ArenaLeaderboardRowWidget.class),
                new LeaderboardWidgetConstructor(DefaultLeaderboardBarrierWidget.class),
                new LeaderboardWidgetConstructor(ArenaLeaderboardOwnRowWidget.class));
    }

    /**
     * Set when an update request starts and cleared only by that request's callback, so at most
     * one request is pending at a time.
     */
    private boolean requestingUpdatedLeaderboardData = false;

    @Override
    public void act(float delta) {
        super.act(delta);

        if (!requestingUpdatedLeaderboardData) {
            float scrollY = scrollPane.getScrollY();
            float containerHeight = container.getHeight();
            float paneHeight = scrollPane.getHeight();
            float overscrollDistance = scrollPane.getOverscrollDistance();
            // In a libGDX ScrollPane, scrollY grows downward. With container 3000, pane 1500 and
            // overscroll 50, the limit is 1550, so scrolling past the lower end by the overscroll
            // margin triggers the request.
            float scrollLimitTop = containerHeight - paneHeight + overscrollDistance;
            boolean panning = scrollPane.isPanning();
            if (!panning && (scrollLimitTop <= scrollY)) {
                requestingUpdatedLeaderboardData = true;
                // If the manager never runs this callback, the flag stays set and no further
                // requests are made.
                API.get(ArenaManager.class).requestLeaderboardUpdate(() -> requestingUpdatedLeaderboardData = false, false, true);
            }
        }
    }

    @Override
    public void updatePreviousData() {
        // The base update runs first; the rank and points read afterwards are then written to
        // player data.
        super.updatePreviousData();

        int currentOwnRank = getCurrentOwnRank();
        String currentOwnPoints = getCurrentOwnPoints();

        PlayerData playerData = API.get(SaveData.class).get();
        playerData.setArenaLastSeenRank(currentOwnRank);
        playerData.setArenaLastSeenPoints(currentOwnPoints);
    }

}
