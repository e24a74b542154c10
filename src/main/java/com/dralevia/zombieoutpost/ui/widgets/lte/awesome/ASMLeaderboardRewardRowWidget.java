/*
 * Builds one pooled row of a leaderboard reward list: a rank cell of fixed width on the left, then
 * a growing container of reward widgets. The static factory methods take an instance from the pool
 * and restyle it for its row type. makeForFirstPlace puts a trophy image in the rank cell.
 * makeRegular uses the nested subclass, whose numbered rank badge is tinted by reward tier.
 * setData refills the reward container from a payload. An optional tinted border overlay can be
 * added or removed without changing the row's layout.
 */
package com.dralevia.zombieoutpost.ui.widgets.lte.awesome;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

public class ASMLeaderboardRewardRowWidget extends Table {

    /**
     * Per-row colours that each factory method overwrites, so a pooled instance does not keep the
     * previous row type's values.
     */
    protected Color innerColor = Color.valueOf("#d6dce2");
    protected Color borderColor = Color.valueOf("#f1f3f5");

    static {
        // Registers the private constructor as this class's factory in the widget pool; the
        // subclass registers its own in the same way.
        Pooling.WIDGET_POOL.addPool(ASMLeaderboardRewardRowWidget::new, ASMLeaderboardRewardRowWidget.class);
    }
    /**
     * Holds the reward widgets; freeChildren in setData releases the previous set before the row
     * is filled again.
     */
    private final WidgetsContainer<ARewardWidget<?>> rewardContent;
    protected final Cell<Table> rankCell;
    /**
     * Overlay that draws the border; it is added as a free actor rather than a cell, so it never
     * takes part in the row's layout.
     */
    private final Table borderWrapper;
    private final Image borderImage;

    /**
     * Only the pool and the subclass can construct the row, so callers go through the factory
     * methods.
     */
    private ASMLeaderboardRewardRowWidget() {
        left().pad(30, 43, 30,35);

        rewardContent = new WidgetsContainer<>(5);
        rewardContent.left().defaults().size(175).space(28);

        // Empty cell kept as rankCell, so each factory can drop its own rank actor into the first
        // column later.
        rankCell = add().width(220);
        add(rewardContent).growX().space(40);

        borderWrapper = new Table();
        borderWrapper.setTouchable(Touchable.disabled);
        // Fill-parent plus a pad of -2 makes the border reach 2 units past the row's edges on
        // every side.
        borderWrapper.setFillParent(true);
        borderWrapper.pad(-2);

        borderImage = new Image(Squircle.SQUIRCLE_42_BORDER.getDrawable());
        borderWrapper.add(borderImage).grow();
    }

    public WidgetsContainer<ARewardWidget<?>> getRewardContent() {
        return rewardContent;
    }

    public void addBorder(Color color) {
        // Adds the overlay again on each call, then tints its drawable; removeBorder detaches it,
        // so the two can alternate on a pooled row.
        addActor(borderWrapper);
        borderImage.setDrawable(Squircle.SQUIRCLE_42_BORDER.getDrawable(color));
    }

    public void removeBorder() {
        borderWrapper.remove();
    }

    public void setBackgroundWithColor(Color color) {
        setBackground(Squircle.SQUIRCLE_35.getDrawable(color));
    }

    /**
     * Maps a reward tier to its badge colour; 0 to 3 each have their own colour, and any other
     * value, including negatives or 7, falls to the last case.
     */
    public static Color getColorForRewardIndex(int index) {
        if(index == 0) {
            return Color.valueOf("#fbc875");
        } else if (index == 1) {
            return Color.valueOf("#c8a8e3");
        } else if (index == 2) {
            return Color.valueOf("#95bdd9");
        } else if (index == 3) {
            return Color.valueOf("#cf8f74");
        } else {
            return Color.valueOf("#93b692");
        }
    }

    /**
     * Same tier mapping as getColorForRewardIndex, but returning a box icon, with any index
     * outside 0 to 3 getting the green box.
     */
    public static Drawable getRewardIconForIndex(int index) {
        if(index == 0) {
            return Resources.getDrawable("ui-legendary-box");
        } else if (index == 1) {
            return Resources.getDrawable("ui-epic-box");
        } else if (index == 2) {
            return Resources.getDrawable("ui-rare-box");
        } else if (index == 3) {
            return Resources.getDrawable("ui-common-box");
        } else {
            return Resources.getDrawable("ui-green-box");
        }
    }

    public void setData(RewardPayload rewardPayload) {
        rewardContent.freeChildren();
        for (ARewardPayload reward : rewardPayload.getRewards()) {
            final ARewardWidget rewardWidget = ARewardWidget.obtain(reward);
            rewardContent.add(rewardWidget);
        }
    }

    public static ASMLeaderboardRewardRowWidget makeForFirstPlace() {
        ASMLeaderboardRewardRowWidget rewardRowWidget = Pools.obtain(ASMLeaderboardRewardRowWidget.class);
        // A pooled instance may still have a border from its last use, so it is cleared before the
        // row is restyled.
        rewardRowWidget.removeBorder();
        rewardRowWidget.setBackgroundWithColor(Color.valueOf("#ffbb4b"));
        final Image trophyIcon = new Image(Resources.getDrawable("ui-arena-1-icon"));
        trophyIcon.setScaling(Scaling.fit);
        // Width 220 matches the constructor's rank cell; the negative left pad pulls the trophy
        // toward the row's edge.
        rewardRowWidget.rankCell.setActor(trophyIcon).width(220).pad(10).padLeft(-20);
        rewardRowWidget.innerColor = Color.valueOf("#c0afcf");
        rewardRowWidget.borderColor = Color.valueOf("#f3e6de");
        return rewardRowWidget;
    }

    public static ASMLeaderboardRewardRowWidget makeRegular(String rankText, int rewardIndex) {
        ASMLeaderboardRegularRowWidget regularRowWidget = Pools.obtain(ASMLeaderboardRegularRowWidget.class);
        regularRowWidget.removeBorder();
        regularRowWidget.rankCell.setActor(regularRowWidget.regularRankView).height(146).padLeft(-10);
        regularRowWidget.rankLabel.setText(rankText);
        // Replaces the neutral badge background set in initRankView with the tier colour, so a
        // reused badge never keeps an old tier.
        regularRowWidget.regularRankView.setBackground(Squircle.SQUIRCLE_25.getDrawable(getColorForRewardIndex(rewardIndex)));
        regularRowWidget.setBackgroundWithColor(Color.valueOf("#bebab7"));
        regularRowWidget.innerColor = Color.valueOf("#acacac");
        regularRowWidget.borderColor = Color.valueOf("#f1f3f5");
        return regularRowWidget;
    }

    public static class ASMLeaderboardRegularRowWidget extends ASMLeaderboardRewardRowWidget {
        private final Table regularRankView;
        private ILabel rankLabel;

        static {
            Pooling.WIDGET_POOL.addPool(ASMLeaderboardRegularRowWidget::new, ASMLeaderboardRegularRowWidget.class);
        }

        public ASMLeaderboardRegularRowWidget() {
            regularRankView = new Table();
            initRankView(regularRankView);
        }

        /**
         * The border table pads by -6 and fills the badge, so its outline sits outside the badge
         * edge; it is added as a free actor, so only the label sets the badge's size.
         */
        private void initRankView(Table table) {
            table.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#75706b")));
            rankLabel = Labels.make(GameFont.STROKED_22);

            final Table borderTable = new Table();
            borderTable.pad(-6);
            borderTable.setFillParent(true);
            borderTable.add(new Image(Squircle.SQUIRCLE_35_BORDER.getDrawable(Color.valueOf("#76706a")))).grow();

            table.addActor(borderTable);
            table.add(rankLabel).padBottom(8);

        }
    }
}
