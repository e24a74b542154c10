/*
 * Builds the reward marker shown on a leaderboard barrier: a box image fitted into a 140-unit
 * cell, with a centered white stroked counter label on the row below.
 */
package com.dralevia.zombieoutpost.ui.widgets.leaderboard.defaults;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.leaderboard.ALeaderboardBarrierRewardWidget;

public class DefaultLeaderboardBarrierRewardWidget extends ALeaderboardBarrierRewardWidget {

    @Override
    protected void construct() {
        add(new Image(Resources.getDrawable("ui-rare-box"), Scaling.fit)).size(140);
        row();
        // The negative top padding pulls the counter up by 20 units so it overlaps the bottom of
        // the box image, and the bottom padding leaves 30 units under it.
        add(breakCounterLabel).padTop(-20).padBottom(30);
    }

    @Override
    protected ILabel initBreakCounterLabel() {
        ILabel label = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor());
        label.setAlignment(Align.center);
        return label;
    }

}
