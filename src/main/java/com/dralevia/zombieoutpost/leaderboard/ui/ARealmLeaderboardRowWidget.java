/*
 * Plain table that holds one row content from createContent in a single growing cell and forwards
 * rank and style to it. Unlike the own-row widget it draws no shadow and takes no click handler;
 * subclasses map view models in setData.
 */
package com.dralevia.zombieoutpost.leaderboard.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.zombieoutpost.leaderboard.viewmodels.RealmLeaderboardRowViewModel;

public abstract class ARealmLeaderboardRowWidget extends Table {

    protected final ALeaderboardRowContent content;

    public ARealmLeaderboardRowWidget() {
        content = createContent();
        content.setPressedScale(1f);

        reconstruct();
    }

    protected void reconstruct() {
        clearChildren();

        add(content).grow();
    }

    public abstract void setData(RealmLeaderboardRowViewModel<?> viewModel);

    public void setRank(int rank) {
        content.setRank(rank);
    }

    public void setStyle(RealmLeaderboardRowStyle style) {
        content.setStyle(style);
    }

    protected abstract ALeaderboardRowContent createContent();

}
