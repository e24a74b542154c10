/*
 * Fills the player's own row of the trade leaderboard, reusing the trade row content of the
 * regular list with the trade own-row style. A null view model blanks rank and name, sets progress
 * to "0" and clears the player data. Otherwise rank, name, progress and data come from the view
 * model.
 */
package com.dralevia.zombieoutpost.leaderboard.ui.trade;

import com.dralevia.zombieoutpost.data.PlayerGeneralData;
import com.dralevia.zombieoutpost.leaderboard.ui.ALeaderboardRowContent;
import com.dralevia.zombieoutpost.leaderboard.ui.ARealmLeaderboardOwnRowWidget;
import com.dralevia.zombieoutpost.leaderboard.ui.FightTradeLeaderboardRowContent;
import com.dralevia.zombieoutpost.leaderboard.ui.RealmLeaderboardRowStyle;
import com.dralevia.zombieoutpost.leaderboard.viewmodels.RealmLeaderboardRowViewModel;

public class TradeLeaderboardOwnRowWidget extends ARealmLeaderboardOwnRowWidget {

    public TradeLeaderboardOwnRowWidget() {
        super();
        setStyle(RealmLeaderboardRowStyle.tradeOwnRowStyle());
    }

    @Override
    protected ALeaderboardRowContent createContent() {
        return new TradeLeaderboardRowWidget.TradeRowContent();
    }

    @Override
    public void setData(RealmLeaderboardRowViewModel<?> viewModel) {
        // The cast holds because createContent returns a TradeRowContent, which extends
        // FightTradeLeaderboardRowContent.
        final FightTradeLeaderboardRowContent rowContent = (FightTradeLeaderboardRowContent) content;
        if(viewModel == null) {
            setEmpty();
            rowContent.setData(null);
            return;
        }

        // Unlike the fight own row, the rank is passed on unchanged, whatever its value.
        content.setRank(viewModel.getRank());
        content.setDisplayName(viewModel.getDisplayName());
        content.setProgress(viewModel.getProgress());

        if(viewModel.getData() instanceof PlayerGeneralData) {
            rowContent.setData((PlayerGeneralData) viewModel.getData());
        } else {
            rowContent.setData(null);
        }
    }

    private void setEmpty() {
        content.setRank("");
        content.setDisplayName("");
        content.setProgress("0");
    }
}
