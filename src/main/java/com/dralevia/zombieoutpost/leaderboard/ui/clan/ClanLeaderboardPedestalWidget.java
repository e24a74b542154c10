/*
 * Pedestal widget for one clan feed. It passes the feed to the base pedestal widget and, through
 * two overridden factory methods, supplies clan-specific pedestal content and a power widget as
 * the progress display.
 */
package com.dralevia.zombieoutpost.leaderboard.ui.clan;

import com.dralevia.zombieoutpost.leaderboard.data.RealmLeaderboardFeed;
import com.dralevia.zombieoutpost.leaderboard.ui.APedestalWidgetContent;
import com.dralevia.zombieoutpost.leaderboard.ui.ARealmLeaderboardPedestalWidget;
import com.dralevia.zombieoutpost.leaderboard.ui.ARealmLeaderboardProgressWidget;
import com.dralevia.zombieoutpost.leaderboard.ui.ClanPedestalWidgetContent;
import com.dralevia.zombieoutpost.leaderboard.ui.LeaderboardPowerWidget;

public class ClanLeaderboardPedestalWidget extends ARealmLeaderboardPedestalWidget {


    public ClanLeaderboardPedestalWidget (RealmLeaderboardFeed realmLeaderboardFeed) {
        super(realmLeaderboardFeed);
    }

    @Override
    protected APedestalWidgetContent createPedestalWidgetContent () {
        // The content receives this widget, so it can refer back to the pedestal that owns it.
        return new ClanPedestalWidgetContent(this);
    }

    @Override
    protected ARealmLeaderboardProgressWidget createProgressWidget () {
        // This is the same progress widget type that ClanLeaderboardRowContent uses for its rows.
        return new LeaderboardPowerWidget();
    }
}
