/*
 * Row widget for the viewer's own clan entry. It uses the clan own-row style and the same
 * ClanLeaderboardRowContent as regular rows, and passes view-model data straight to it.
 */
package com.dralevia.zombieoutpost.leaderboard.ui.clan;

import com.dralevia.zombieoutpost.leaderboard.ui.ALeaderboardRowContent;
import com.dralevia.zombieoutpost.leaderboard.ui.ARealmLeaderboardOwnRowWidget;
import com.dralevia.zombieoutpost.leaderboard.ui.RealmLeaderboardRowStyle;
import com.dralevia.zombieoutpost.leaderboard.viewmodels.RealmLeaderboardRowViewModel;

public class ClanLeaderboardOwnRowWidget extends ARealmLeaderboardOwnRowWidget {

    {
        setStyle(RealmLeaderboardRowStyle.clanOwnRowStyle());
    }

    @Override
    protected ALeaderboardRowContent createContent() {
        return new ClanLeaderboardRowContent();
    }

    /**
     * Nothing in this class calls setFeed on the content, so its feed stays unset and applyData
     * takes the non-world branch, with no namespace line.
     */
    @Override
    public void setData(RealmLeaderboardRowViewModel<?> viewModel) {
        ((ClanLeaderboardRowContent) content).applyData(viewModel);
    }
}
