/*
 * Pedestal widget for whichever fight leaderboard feed is passed in, with a power widget as its
 * progress area. Clicking it opens the player info dialog on the fight tab for the player in the
 * current view model.
 */
package com.dralevia.zombieoutpost.leaderboard.ui.fight;

import com.dralevia.zombieoutpost.data.PlayerGeneralData;
import com.dralevia.zombieoutpost.leaderboard.data.RealmLeaderboardFeed;
import com.dralevia.zombieoutpost.leaderboard.ui.ARealmLeaderboardPedestalWidget;
import com.dralevia.zombieoutpost.leaderboard.ui.ARealmLeaderboardProgressWidget;
import com.dralevia.zombieoutpost.leaderboard.ui.LeaderboardPowerWidget;
import com.dralevia.zombieoutpost.ui.dialogs.playerinfo.PlayerInfoDialog;
import com.dralevia.zombieoutpost.ui.dialogs.playerinfo.PlayerInfoDialogOpener;

public class FightLeaderboardPedestalWidget extends ARealmLeaderboardPedestalWidget {

    public FightLeaderboardPedestalWidget(RealmLeaderboardFeed feed) {
        super(feed);

        // The click does nothing when there is no view model, when its data is not
        // PlayerGeneralData, or when that data has no user id. The view model is read when the
        // click happens, so the handler follows whatever the pedestal shows at that moment.
        content.setOnClick(() -> {
            if (viewModel == null) {
                return;
            }
            final Object viewModelData = viewModel.getData();
            if (!(viewModelData instanceof PlayerGeneralData)) {
                return;
            }
            final String userId = ((PlayerGeneralData) viewModelData).getUserId();
            if (userId == null) {
                return;
            }
            PlayerInfoDialogOpener.show(userId, PlayerInfoDialog.InitialTab.FIGHT, true);
        });
    }

    @Override
    protected ARealmLeaderboardProgressWidget createProgressWidget() {
        return new LeaderboardPowerWidget();
    }
}
