/*
 * Builds and fills a dialog that lists a clan tier's rewards for a win and for a loss. The
 * construct methods build a title row with a centred title and an info button, two labelled
 * horizontal scroll lists of fixed-size reward cells, and a bottom strip. They also assign the
 * fields that setData and setEmpty use, so they must run before either is called. setData clears
 * everything, sets the title text, colour and info callback from the tier, then adds one reward
 * widget per payload to each list.
 */
package com.dralevia.zombieoutpost.clans.dialogs.rewards;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.clans.ClanTierData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

public class ClanTierRewardsDialog extends AUniversalDialog implements IDataContainer<ClanTierRewardsDialog.Data> {

    /**
     * Its click callback changes with each data set and is null whenever there is no tier.
     */
    private PressableTable infoButton;
    private WidgetsContainer<ARewardWidget> winRewards;
    private WidgetsContainer<ARewardWidget> loseRewards;

    @Override
    protected void constructTitleSegment(Table titleSegment) {
        // Replaces the inherited title label with a centred, ellipsised one so long tier names fit
        // the fixed row.
        titleLabel = Labels.make(getTitleFont(), getTitleFontColor());
        titleLabel.setAlignment(Align.center);
        titleLabel.setEllipsis(true);
        titleLabel.setColor(getTitleFontColor());

        infoButton = WidgetLibrary.BLUE_INFO_BUTTON();
        infoButton.setOnClick(null);

        titleSegment.defaults().space(23f);
        // An empty cell the size of the info button balances it on the other side, keeping the
        // title centred.
        titleSegment.add().size(51f);
        titleLabelCell = titleSegment.add(titleLabel).height(155f);
        titleSegment.add(infoButton).size(51f);
    }

    @Override
    protected void constructContent(Table contentSegment) {
        final Table winRewardsSegment = constructWinRewardsSegment();
        final Table loseRewardsSegment = constructLoseRewardsSegment();

        final Table preButtonsSegment = new Table();
        preButtonsSegment.setBackground(Squircle.SQUIRCLE_90_BOTTOM.getDrawable(Color.valueOf("#c9b9ad")));

        // Rows stack top to bottom: win rewards, lose rewards, then a full-width strip 180 high
        // with only its bottom corners rounded.
        contentSegment.padTop(87f);
        contentSegment.add(winRewardsSegment).padLeft(30f).padRight(30f).expand().spaceBottom(115f);
        contentSegment.row();
        contentSegment.add(loseRewardsSegment).padLeft(30f).padRight(30f).expand().padBottom(101f);
        contentSegment.row();
        contentSegment.add(preButtonsSegment).growX().height(180f);
    }

    private Table constructWinRewardsSegment() {
        final ILabel winRewardsLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#524036"), I18NKeys.WIN_REWARDS.getKey());

        final Table winRewardsLabelWrapper = new Table();
        winRewardsLabelWrapper.setBackground(Squircle.SQUIRCLE_40.getDrawable(Color.valueOf("#dccbc1")));
        winRewardsLabelWrapper.add(winRewardsLabel).pad(27f, 150f, 24f, 150f);

        winRewards = WidgetsContainer.makeHorizontal();
        // Every reward cell gets the same 189 by 194 size and a 23-unit gap; rewards that do not
        // fit scroll sideways inside the 1196-wide pane.
        winRewards.defaults().size(189f, 194f).space(23f);

        final CustomScrollPane winRewardsScrollPane = WidgetLibrary.SCROLL_PANE_HORIZONTAL(winRewards);
        final Table winRewardsScrollWrapper = new Table();
        winRewardsScrollWrapper.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#dccbc1")));
        winRewardsScrollWrapper.add(winRewardsScrollPane).width(1196f);

        final Table winRewardsSegment = new Table();
        winRewardsSegment.defaults().space(30f);
        winRewardsSegment.add(winRewardsLabelWrapper).height(88f);
        winRewardsSegment.row();
        winRewardsSegment.add(winRewardsScrollWrapper).size(1258f, 282f);
        return winRewardsSegment;
    }

    private Table constructLoseRewardsSegment() {
        final ILabel loseRewardsLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#524036"), I18NKeys.LOSE_REWARDS.getKey());

        final Table loseRewardsLabelWrapper = new Table();
        loseRewardsLabelWrapper.setBackground(Squircle.SQUIRCLE_40.getDrawable(Color.valueOf("#dccbc1")));
        loseRewardsLabelWrapper.add(loseRewardsLabel).pad(27f, 150f, 24f, 150f);

        loseRewards = WidgetsContainer.makeHorizontal();
        // Same cell size and gap as the win list, so both rows line up.
        loseRewards.defaults().size(189f, 194f).space(23f);

        final CustomScrollPane loseRewardsScrollPane = WidgetLibrary.SCROLL_PANE_HORIZONTAL(loseRewards);
        final Table loseRewardsScrollWrapper = new Table();
        loseRewardsScrollWrapper.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#dccbc1")));
        loseRewardsScrollWrapper.add(loseRewardsScrollPane).pad(55f, 31f, 33f, 31f).width(1196f);

        final Table loseRewardsSegment = new Table();
        loseRewardsSegment.defaults().space(30f);
        loseRewardsSegment.add(loseRewardsLabelWrapper).height(88f);
        loseRewardsSegment.row();
        loseRewardsSegment.add(loseRewardsScrollWrapper).size(1258f, 282f);
        return loseRewardsSegment;
    }

    @Override
    public void setData(Data newData) {
        // Clearing first frees the reward widgets from any earlier call, so repeated calls do not
        // pile rewards up.
        setEmpty();

        if (newData == null) {
            return;
        }

        applyTitleData(newData);

        // A missing payload or reward array leaves that list empty instead of failing.
        final RewardPayload winRewardsData = newData.getWinRewards();
        if (winRewardsData != null) {
            final Array<ARewardPayload> rewards = winRewardsData.getRewards();
            if (rewards != null) {
                for (ARewardPayload reward : rewards) {
                    // ARewardWidget.obtain picks the widget for each payload; setEmpty releases
                    // these through freeChildren.
                    final ARewardWidget rewardWidget = ARewardWidget.obtain(reward);
                    winRewards.add(rewardWidget);
                }
            }
        }

        final RewardPayload loseRewardsData = newData.getLoseRewards();
        if (loseRewardsData != null) {
            final Array<ARewardPayload> rewards = loseRewardsData.getRewards();
            if (rewards != null) {
                for (ARewardPayload reward : rewards) {
                    final ARewardWidget rewardWidget = ARewardWidget.obtain(reward);
                    loseRewards.add(rewardWidget);
                }
            }
        }
    }

    /**
     * With no tier data the title row falls back to the same state setEmpty leaves. Otherwise the
     * title key is translated through the Localization service from API, and the tier supplies the
     * title colour and the info callback, which may itself be null.
     */
    private void applyTitleData(Data data) {
        final ClanTierData tierData = data.getTierData();
        if (tierData == null) {
            setTitle("");
            titleLabel.setColor(getTitleFontColor());
            infoButton.setOnClick(null);
            return;
        }

        final String tierTitle = API.get(Localization.class).getTranslatedKey(tierData.getTitleKey()).toString();
        setTitle(tierTitle);
        titleLabel.setColor(tierData.getTitleColor());
        infoButton.setOnClick(data.getOnInfoClick());
    }

    @Override
    public void setEmpty() {
        // Runs at the start of every setData, so it needs the construct methods to have created
        // both lists and the info button.
        winRewards.freeChildren();
        loseRewards.freeChildren();

        setTitle("");
        titleLabel.setColor(getTitleFontColor());
        infoButton.setOnClick(null);
    }

    /**
     * Plain holder of references with no copying; any field may be null, and setData handles each
     * null case.
     */
    public static class Data {

        private ClanTierData tierData;
        private Runnable onInfoClick;
        private RewardPayload winRewards;
        private RewardPayload loseRewards;

        public ClanTierData getTierData() {
            return tierData;
        }

        public void setTierData(ClanTierData tierData) {
            this.tierData = tierData;
        }

        public Runnable getOnInfoClick() {
            return onInfoClick;
        }

        public void setOnInfoClick(Runnable onInfoClick) {
            this.onInfoClick = onInfoClick;
        }

        public RewardPayload getWinRewards() {
            return winRewards;
        }

        public void setWinRewards(RewardPayload winRewards) {
            this.winRewards = winRewards;
        }

        public RewardPayload getLoseRewards() {
            return loseRewards;
        }

        public void setLoseRewards(RewardPayload loseRewards) {
            this.loseRewards = loseRewards;
        }

    }

}
