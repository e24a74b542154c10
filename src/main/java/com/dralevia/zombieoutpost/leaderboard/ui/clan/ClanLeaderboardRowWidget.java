/*
 * Pooled row widget for regular clan leaderboard entries. A static block registers a factory for
 * this class with the shared widget pool. Each instance uses the default row style and a
 * ClanLeaderboardRowContent, and passes the feed and the data straight to that content.
 */
package com.dralevia.zombieoutpost.leaderboard.ui.clan;

import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.leaderboard.data.RealmLeaderboardFeed;
import com.dralevia.zombieoutpost.leaderboard.ui.ALeaderboardRowContent;
import com.dralevia.zombieoutpost.leaderboard.ui.ARealmLeaderboardRowWidget;
import com.dralevia.zombieoutpost.leaderboard.ui.RealmLeaderboardRowStyle;
import com.dralevia.zombieoutpost.leaderboard.viewmodels.RealmLeaderboardRowViewModel;

public class ClanLeaderboardRowWidget extends ARealmLeaderboardRowWidget {

    static {
        // Runs once, when the class is initialized, and registers this class's constructor as the
        // pool's factory.
        Pooling.WIDGET_POOL.addPool(ClanLeaderboardRowWidget::new, ClanLeaderboardRowWidget.class, 200);
    }

    {
        setStyle(RealmLeaderboardRowStyle.defaultRowStyle());
    }


    @Override
    protected ALeaderboardRowContent createContent() {
        return new ClanLeaderboardRowContent();
    }

    /**
     * The cast is valid because createContent always returns a ClanLeaderboardRowContent.
     */
    public void setFeed (RealmLeaderboardFeed feed) {
        ((ClanLeaderboardRowContent) content).setFeed(feed);
    }

    @Override
    public void setData(RealmLeaderboardRowViewModel<?> viewModel) {
        ((ClanLeaderboardRowContent) content).applyData(viewModel);
    }
}
