/*
 * Fills the player's own row of the fight leaderboard from a row view model, reusing the fight row
 * content of the regular list but with the own-row style. Ranks of zero or below show as "100+". A
 * null view model blanks the labels, sets progress to "0" and clears the player data.
 */
package com.dralevia.zombieoutpost.leaderboard.ui.fight;

import com.dralevia.zombieoutpost.data.PlayerGeneralData;
import com.dralevia.zombieoutpost.leaderboard.ui.ALeaderboardRowContent;
import com.dralevia.zombieoutpost.leaderboard.ui.ARealmLeaderboardOwnRowWidget;
import com.dralevia.zombieoutpost.leaderboard.ui.FightTradeLeaderboardRowContent;
import com.dralevia.zombieoutpost.leaderboard.ui.RealmLeaderboardRowStyle;
import com.dralevia.zombieoutpost.leaderboard.viewmodels.RealmLeaderboardRowViewModel;

public class FightLeaderboardOwnRowWidget extends ARealmLeaderboardOwnRowWidget {

    public FightLeaderboardOwnRowWidget() {
        super();
        setStyle(RealmLeaderboardRowStyle.fightOwnRowStyle());
    }

    @Override
    protected ALeaderboardRowContent createContent() {
        return new FightLeaderboardRowWidget.FightRowContent();
    }

    @Override
    public void setData(RealmLeaderboardRowViewModel<?> viewModel) {
        // The cast holds because createContent returns a FightRowContent, which extends
        // FightTradeLeaderboardRowContent.
        final FightTradeLeaderboardRowContent rowContent = (FightTradeLeaderboardRowContent) content;

        if(viewModel == null) {
            setEmpty();
            rowContent.setData(null);
            return;
        }

        // For example, a rank of 0 or -1 shows the text "100+", while a rank of 7 is passed on as
        // the number 7.
        if(viewModel.getRank() <= 0) {
            content.setRank("100+");
        } else {
            content.setRank(viewModel.getRank());
        }
        content.setDisplayName(viewModel.getDisplayName());
        content.setProgress(viewModel.getProgress());

        // Data of any other type, or null, also sets the row's data to null.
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
