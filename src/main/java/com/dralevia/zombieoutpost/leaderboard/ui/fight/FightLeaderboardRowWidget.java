/*
 * Regular row of the fight leaderboard list, registered with the widget pool, whose content shows
 * rank, name, power and avatar. The nested FightRowContent does the filling and is also used by
 * the fight own-row widget, so any change to it affects both rows. Clicking the avatar opens the
 * player info dialog on the fight tab.
 */
package com.dralevia.zombieoutpost.leaderboard.ui.fight;

import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.PlayerGeneralData;
import com.dralevia.zombieoutpost.leaderboard.ui.ALeaderboardRowContent;
import com.dralevia.zombieoutpost.leaderboard.ui.ARealmLeaderboardRowWidget;
import com.dralevia.zombieoutpost.leaderboard.ui.FightTradeLeaderboardRowContent;
import com.dralevia.zombieoutpost.leaderboard.ui.LeaderboardPowerWidget;
import com.dralevia.zombieoutpost.leaderboard.ui.RealmLeaderboardRowStyle;
import com.dralevia.zombieoutpost.leaderboard.viewmodels.RealmLeaderboardRowViewModel;
import com.dralevia.zombieoutpost.ui.dialogs.playerinfo.PlayerInfoDialog;
import com.dralevia.zombieoutpost.ui.dialogs.playerinfo.PlayerInfoDialogOpener;

public class FightLeaderboardRowWidget extends ARealmLeaderboardRowWidget {

    static {
        Pooling.WIDGET_POOL.addPool(FightLeaderboardRowWidget::new, FightLeaderboardRowWidget.class, 200);
    }

    public FightLeaderboardRowWidget() {
        super();
        setStyle(RealmLeaderboardRowStyle.defaultRowStyle());
    }


    @Override
    protected ALeaderboardRowContent createContent() {
        return new FightRowContent();
    }

    /**
     * Delegates to the content, which also handles a null view model.
     */
    @Override
    public void setData(RealmLeaderboardRowViewModel<?> viewModel) {
        ((FightRowContent) content).applyData(viewModel);
    }

    public static class FightRowContent extends FightTradeLeaderboardRowContent {

        public FightRowContent() {
            super(new LeaderboardPowerWidget());
            // The id is read from the avatar when the click happens, and a null id leaves the
            // click doing nothing.
            avatarWidget.setOnClick(() -> {
                final String globalUserId = avatarWidget.getGlobalUserId();
                if (globalUserId == null) {
                    return;
                }
                PlayerInfoDialogOpener.show(globalUserId, PlayerInfoDialog.InitialTab.FIGHT, true);
            });
        }

        /**
         * A null view model resets the row through setEmptyData. A rank of zero or below is passed
         * on as a number here, because only the own-row widget maps it to "100+".
         */
        public void applyData(RealmLeaderboardRowViewModel<?> viewModel) {
            if (viewModel == null) {
                setEmptyData();
                return;
            }
            setRank(viewModel.getRank());

            setDisplayName(viewModel.getDisplayName());
            setProgress(viewModel.getProgress());
            setData(viewModel.getData() instanceof PlayerGeneralData ?
                    (PlayerGeneralData) viewModel.getData() : null
            );
        }

        @Override
        protected void setEmptyData() {
            setRank("");
            setDisplayName("");
            setProgress("0");
            super.setEmptyData();
        }
    }
}
