/*
 * Builds a progress bar from the shared ProgressBar, using the same squircle drawable for both of
 * its parts in white and blue. It lays a table of reward tiles over the whole bar. FameReward is
 * one such tile: a bordered squircle that shows a reward icon, an "x" count label near its bottom
 * edge, and a tick overlay that is added when the reward is completed and removed otherwise.
 */
package com.dralevia.zombieoutpost.ui.pages;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.ProgressBar;

public class FameProgressBar extends ProgressBar {

    private static final int MAX_SHOW = 5;

    private Table rewardsActor;

    public FameProgressBar () {
        super("ui-white-squircle-15", "ui-white-squircle-15", ColorLibrary.WHITE.getColor(), ColorLibrary.PICTON_BLUE.getColor());

        rewardsActor = new Table();

        // Each cell added to the rewards table defaults to 150 by 150 with 40 units between cells.
        rewardsActor.defaults().size(150).space(40f);

        // Filling the parent makes the reward row lay out over the full size of the bar.
        rewardsActor.setFillParent(true);

        setup();

        // It is added after the superclass has built the bar, and scene2d draws children in order,
        // so the tiles render on top of the bar.
        addActor(rewardsActor);
    }

    private void setup() {}

    public static class FameReward extends BorderedTable {
        private final Image rewardIcon;
        private final BorderedTable completedLayer;
        private final ILabel rewardCountLabel;

        public FameReward () {
            // The icon starts with no drawable until setReward supplies one; Scaling.fit keeps its
            // aspect ratio inside the 112 by 89 cell.
            rewardIcon = new Image(null, Scaling.fit);

            Image tickImage = new Image(Resources.getDrawable("ui-quest-collect-icon"));
            // The tick overlay is built once and kept, then attached or detached by setCompleted
            // and setIncomplete; filling the parent makes it cover the whole tile.
            completedLayer = new BorderedTable();
            completedLayer.setFillParent(true);
            completedLayer.add(tickImage).size(70f);
            completedLayer.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#5f98c3")));
            completedLayer.setBorderDrawable(Squircle.SQUIRCLE_25_BORDER.getDrawable(Color.valueOf("#9fd6ff")));

            rewardCountLabel = Labels.make(GameFont.STROKED_22, Color.valueOf("#f4e7de"));
            rewardCountLabel.setAlignment(Align.center);



            Table outerContainer = new Table();
            outerContainer.setFillParent(true);
            // expand plus bottom pins the count label to the lower edge of the tile, and the 60
            // top pad keeps it below the icon area.
            outerContainer.add(rewardCountLabel).expand().bottom().center().padTop(60f);

            add(rewardIcon).size(112, 89);

            // Added as a free child rather than a table cell, so it overlays the icon instead of
            // taking a layout slot beside it.
            this.addActor(outerContainer);
        }

        public void setCompleted () {
            // Added as the last child, so the overlay draws above both the icon and the count
            // label.
            addActor(completedLayer);
        }

        public void setIncomplete () {
            // Group.removeActor just returns false when the overlay is not attached, so calling
            // this on an incomplete tile has no effect.
            removeActor(completedLayer);
        }

        private void setReward(ARewardPayload reward) {
            // The count is shortened by MiscUtils.numberToAbbreviation and prefixed with "x".
            rewardCountLabel.setText("x" + MiscUtils.numberToAbbreviation(reward.getCount()));

            rewardIcon.setDrawable(reward.getIcon());

            // Clears any tick left over from earlier use of this tile, so a reused tile starts out
            // incomplete.
            setIncomplete();

            setBorderDrawable(Squircle.SQUIRCLE_25_BORDER.getDrawable(Color.valueOf("#2d3037")));
            setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#64676f")));

            setOnClick(UIUtils.getOnRewardClickRunnable(this, reward, false));
        }

        public void setData (int data) {

        }
    }
}
