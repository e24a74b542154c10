/*
 * Wraps a RealmLeaderboardContent set up for the trade feed, supplying trade pedestals, the trade
 * background style, pooled trade rows and a trade own row. showDefaultFeed fetches the feed behind
 * a loading screen and then refreshes and scrolls, while onFeedUpdated only refreshes the shown
 * data.
 */
package com.dralevia.zombieoutpost.leaderboard.ui.trade;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.leaderboard.data.RealmLeaderboardFeed;
import com.dralevia.zombieoutpost.leaderboard.managers.RealmLeaderboardManager;
import com.dralevia.zombieoutpost.leaderboard.ui.RealmLeaderboardContent;
import com.dralevia.zombieoutpost.leaderboard.ui.RealmLeaderboardPedestalBackground;
import com.dralevia.zombieoutpost.leaderboard.ui.RealmLeaderboardPedestalBackgroundStyle;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.LoadingScreen;

public class TradeRealmLeaderboardContent extends Table {

    private final RealmLeaderboardContent content;

    public TradeRealmLeaderboardContent() {
        super();

        content = new RealmLeaderboardContent(
                TradeLeaderboardPedestalWidget::new,
                new RealmLeaderboardPedestalBackground(RealmLeaderboardPedestalBackgroundStyle.getTradeStyle()),
                () -> Pooling.WIDGET_POOL.obtain(TradeLeaderboardRowWidget.class),
                TradeLeaderboardOwnRowWidget::new,
                RealmLeaderboardFeed.TRADE,
                true,
                0f
        );
        add(content).grow();
    }

    public void showDefaultFeed() {
        CustomScreenManager.show(LoadingScreen.class);
        // The loading screen is hidden only in this callback, after updateData and scrollToTop, so
        // the scroll applies to the refreshed rows.
        API.get(RealmLeaderboardManager.class).requestLeaderboardUpdate(RealmLeaderboardFeed.TRADE, false, () -> {
            content.updateData();
            content.scrollToTop();
            CustomScreenManager.get(LoadingScreen.class).hide();
        });
    }

    /**
     * Only refreshes the content: no request is made, no loading screen is shown and the list is
     * not scrolled.
     */
    public void onFeedUpdated() {
        content.updateData();
    }

}
