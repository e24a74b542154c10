/*
 * Pressable row for the player's own entry. It wraps the content from createContent in one growing
 * cell and draws a black squircle shadow under its background. Clicks and styling go to the
 * content rather than to this table.
 */
package com.dralevia.zombieoutpost.leaderboard.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.leaderboard.viewmodels.RealmLeaderboardRowViewModel;
import com.dralevia.zombieoutpost.ui.widgets.Shadow;

public abstract class ARealmLeaderboardOwnRowWidget extends PressableTable {

    private final Shadow shadow;

    protected final ALeaderboardRowContent content;

    public ARealmLeaderboardOwnRowWidget() {
        // Called from the constructor, so subclass field initializers have not run yet when
        // createContent executes.
        content = createContent();
        content.setPressedScale(1f);

        shadow = new Shadow(this, Squircle.SQUIRCLE_40.getDrawable(Color.BLACK), 100, 15f);

        reconstruct();
    }

    @Override
    protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
        // Drawn before the background so the shadow sits beneath it.
        shadow.drawShadow(batch, parentAlpha, x, y);
        super.drawBackground(batch, parentAlpha, x, y);
    }

    protected void reconstruct() {
        // Clearing first means a repeated reconstruct does not add the content twice.
        clearChildren();

        add(content).grow();
    }

    @Override
    public void setOnClick(Runnable onClick) {
        content.setOnClick(onClick);
    }

    public abstract void setData(RealmLeaderboardRowViewModel<?> viewModel);

    public void setStyle(RealmLeaderboardRowStyle style) {
        content.setStyle(style);
    }

    protected abstract ALeaderboardRowContent createContent();

}
