/*
 * Table that holds one pedestal content for a single leaderboard feed. updateData stores the row
 * model and has the content apply it. It then swaps the rank icon for ranks 1 to 3 and calls
 * applyRankLayout for any rank. The default content is FightTradePedestalWidgetContent, and
 * subclasses supply the progress widget that content asks for.
 */
package com.dralevia.zombieoutpost.leaderboard.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.zombieoutpost.leaderboard.data.RealmLeaderboardFeed;
import com.dralevia.zombieoutpost.leaderboard.viewmodels.RealmLeaderboardRowViewModel;
import com.dralevia.zombieoutpost.localization.GameFont;

public abstract class ARealmLeaderboardPedestalWidget extends Table {

    protected static final float TITLE_HEIGHT = 60;

    public static final GameFont TITLE_FONT = GameFont.STROKED_20;

    protected final APedestalWidgetContent content;

    public final RealmLeaderboardFeed feed;


    protected RealmLeaderboardRowViewModel<?> viewModel;

    public ARealmLeaderboardPedestalWidget(RealmLeaderboardFeed feed) {
        // feed is set before the content is created, so content code can read it.
        this.feed = feed;
        content = createPedestalWidgetContent();

        add(content).grow();
    }

    protected APedestalWidgetContent createPedestalWidgetContent() {
        return new FightTradePedestalWidgetContent(this);
    }

    public void setPedestalHeight(int height) {
        // pedestalCell is filled in by the content's assemble; the new height applies at the next
        // layout.
        content.pedestalCell.height(height);
    }

    public void updateData(int rank, RealmLeaderboardRowViewModel<?> viewModel) {
        this.viewModel = viewModel;

        content.applyData(viewModel);

        // Ranks outside 1 to 3 keep the previous icon. For example, rank 5 arriving after rank 2
        // still shows the rank-2 icon, though applyRankLayout still runs.
        if (rank == 1) {
            setFirstPlace();
        }
        else if (rank == 2) {
            setSecondPlace();
        }
        else if (rank == 3) {
            setThirdPlace();
        }
        content.applyRankLayout(rank);
    }

    protected void setFirstPlace() {
        content.rankIcon.setDrawable(content.getIconForRank(1));
    }

    protected void setSecondPlace() {
        content.rankIcon.setDrawable(content.getIconForRank(2));
    }

    protected void setThirdPlace() {
        content.rankIcon.setDrawable(content.getIconForRank(3));
    }

    protected abstract ARealmLeaderboardProgressWidget createProgressWidget();

}
