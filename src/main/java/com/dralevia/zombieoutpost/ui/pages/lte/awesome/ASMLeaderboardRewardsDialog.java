/*
 * Lists the ASM rush leaderboard reward tiers in a scrollable column, with a countdown to the
 * event's end above it and a card for the player's own rank below it. constructContent builds the
 * layout once. Each show() then reads the current ASMRushController through setData, which
 * restarts the timer and rebuilds one row per rank split. initOwnWidget supplies the player's
 * leaderboard entry, which feeds the bottom card, the row highlight and the card's click. The
 * click and the highlight both turn the player's rank into a row through the same reward index.
 */
package com.dralevia.zombieoutpost.ui.pages.lte.awesome;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.UnifiedRewardsData;
import com.dralevia.zombieoutpost.data.leaderboard.ILeaderboardPlayerData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.CalendarManager;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.IconButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.TimerWidget;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.ASMLeaderboardRewardRowWidget;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.leaderboard.ASMLeaderboardOwnWidget;

public class ASMLeaderboardRewardsDialog extends ADialog {

    private ILabel infoTextLabel;
    /**
     * Holds the reward rows; repopulateRewards frees and refills it on every setData.
     */
    private WidgetsContainer<ASMLeaderboardRewardRowWidget> container;
    private CustomScrollPane scrollPane;
    private TimerWidget timerWidget;
    private ASMLeaderboardOwnWidget playerRankWidget;
    /**
     * Rows in the order the rank splits were walked, so an index from
     * UnifiedRewardsData.getRewardIndex selects a row by position here.
     */
    private Array<ASMLeaderboardRewardRowWidget> widgets;
    /**
     * The player's own entry; set only by initOwnWidget and read by the card click and the row
     * highlight.
     */
    private ILeaderboardPlayerData<?> ownData;

    public ASMLeaderboardOwnWidget getPlayerRankWidget() {
        return playerRankWidget;
    }

    public ASMLeaderboardRewardsDialog() {
        initDialogBorder(Squircle.SQUIRCLE_50_BORDER.getDrawable(Color.valueOf("#7f7264")));
    }

    @Override
    protected void constructContent(Table content) {

        // Created here rather than per show so that repopulateRewards and hide always have a list
        // to clear or walk.
        widgets = new Array<>();

        // override static
        titleSegment.setBackground(Resources.getDrawable("ui-white-squircle-top-35", Color.valueOf("#635370")));

        Table infoSegment = constructInfoSegment();

        container = new WidgetsContainer<>(1);
        // Rows get 10 of outer padding and 17 of space above each, stretched to the full width.
        container.pad(10).defaults().spaceTop(17).growX();

        scrollPane = WidgetLibrary.SCROLL_PANE(container);

        playerRankWidget = new ASMLeaderboardOwnWidget();
        playerRankWidget.setOnClick(() -> {

            // Without an entry, or with rank 0, there is no tier row to point at, so the click
            // does nothing.
            if (ownData == null) return;

            int rank = ownData.getRank();
            if (rank == 0) return;

            ASMRushController tone = ASMRushController.get();
            UnifiedRewardsData rewards = tone.getRewards();

            // The index comes from the same rewards data that repopulateRewards laid out, so it
            // addresses the matching row in widgets.
            int rewardIndex = rewards.getRewardIndex(rank);
            ASMLeaderboardRewardRowWidget widget = this.widgets.get(rewardIndex);
            scrollPane.centerActorY(widget);

            // After the row is scrolled to the centre, a short bounce on its reward content marks
            // which tier the player is in.
            MiscUtils.boinkActor(widget.getRewardContent(), 0.48f, 0.56f, false);
        });

        timerWidget = TimerWidget.MAKE_HORIZONTAL_WITH_ICON(GameFont.BOLD_28, () -> {

        }, Color.valueOf("#48403d"), Color.valueOf("#48403d"));
        // The countdown shows at most three units and no days, prefixed with the "ends in" text.
        timerWidget.setSignificantUnits(3);
        timerWidget.setTimeLeftLabel(I18NKeys.ENDS_IN.getKey());

        timerWidget.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#acacac")));
        timerWidget.pad(25);
        timerWidget.setShowDays(false);

        // From top to bottom: the info text, the timer, the reward list capped at 1700 high, and
        // the 254-high own-rank card.
        content.pad(20, 30, 50, 30);
        content.add(infoSegment).width(1000).spaceTop(20);
        content.row();
        content.add(timerWidget).minWidth(590).height(90).spaceTop(25);
        content.row();
        content.add(scrollPane).growX().maxHeight(1700).spaceTop(25);
        content.row();
        content.add(playerRankWidget).height(254).spaceTop(35).growX();
    }

    private Table constructInfoSegment() {
        infoTextLabel = Labels.make(GameFont.BOLD_28, I18NKeys.ASM_GLOBAL_REWARD_DIALOG_DESCRIPTION.getKey());
        infoTextLabel.setAlignment(Align.center);
        // The description wraps inside the 1000-wide info cell and stays centred.
        infoTextLabel.setWrap(true);

        IconButton infoButton = new IconButton(Resources.getDrawable("ui-offer-info-icon"));
        // The longer explanation is shown as a toast anchored to the button, not inline.
        infoButton.setOnClick(() -> {
            ToastSystem toastSystem = ToastSystem.getInstance();
            toastSystem.showToast(infoButton, I18NKeys.ASM_GLOBAL_REWARD_DIALOG_INFO.getKey(), 300, GameFont.BOLD_24, Color.WHITE);
        });

        Table table = new Table();
        table.defaults().space(5);
        table.add(infoTextLabel).grow();
        // Pinned to the top of the row so the button stays level with the first line when the text
        // wraps over several lines.
        table.add(infoButton).expandY().top();

        return table;
    }

    @Override
    protected String getDialogTitle() {
        return MiscUtils.keyToUpperCase(I18NKeys.REWARDS.getKey());
    }

    @Override
    protected void constructTitleSegment(Table segment) {
        // Rebuilds the title label with the stroked font in white and 50 padding, storing it in
        // the inherited titleLabel and titleLabelCell fields.
        titleLabel = Labels.make(GameFont.STROKED_40, getTitleFontColor());
        titleLabel.setText(getDialogTitle());
        titleLabelCell = segment.add(titleLabel).pad(50);
    }

    @Override
    protected Color getTitleFontColor() {
        return ColorLibrary.WHITE.getColor();
    }

    @Override
    public void show() {
        super.show();

        // The instance registered with DialogManager is refilled from the running controller on
        // every show, so the timer and rows follow the current event.
        ASMLeaderboardRewardsDialog dialog = DialogManager.get(ASMLeaderboardRewardsDialog.class);

        ASMRushController tone = ASMRushController.get();
        dialog.setData(tone);
    }

    public void setData(ASMRushController controller) {
        // The timer is set first, then the rows; neither step reads the other.
        updateTimer(controller);
        repopulateRewards(controller);
    }

    private void updateTimer(ASMRushController controller) {
        // The end time is looked up in CalendarManager by the model's event id, and the timer
        // counts down to that timestamp once activated.
        CalendarManager calendar = API.get(CalendarManager.class);

        String eventId = controller.getModel().getEventId();
        long endTimestamp = calendar.getEndTimestamp(eventId);
        timerWidget.setUntilTimestampMode(endTimestamp);
        timerWidget.setActive(true);
    }

    private void repopulateRewards(ASMRushController controller) {
        // Old rows are released and the list emptied first, so positions in widgets restart at 0
        // in step with the splits.
        container.freeChildren();
        widgets.clear();

        UnifiedRewardsData rewards = controller.getRewards();

        IntArray splits = rewards.getRankSplits();
        // Each split rank is the key for its tier's reward and label text. For example, splits 1,
        // 3, 10 give a first-place row at index 0, then regular rows for 3 and 10 at indexes 1 and
        // 2.
        for (int i = 0; i < splits.size; i++) {
            int upToSplit = splits.get(i);
            RewardPayload reward = rewards.getRewardForRank(upToSplit);
            String splitText = rewards.getRankSplitText(upToSplit);

            // first place is special
            ASMLeaderboardRewardRowWidget widget;
            if (upToSplit == 1) {
                widget = ASMLeaderboardRewardRowWidget.makeForFirstPlace();
            } else {
                // Regular rows take the split's label text and their position in the list.
                widget = ASMLeaderboardRewardRowWidget.makeRegular(splitText, i);
            }

            widget.setData(reward);
            container.add(widget);
            widgets.add(widget);
        }

        // ownData stays null until initOwnWidget runs; before that no row is highlighted.
        if (ownData == null) return;
        int rewardIndex = rewards.getRewardIndex(ownData.getRank());
        // A border is added only when the reward index falls within the rows just built.
        if (widgets.size > rewardIndex) {
            ASMLeaderboardRewardRowWidget row = widgets.get(rewardIndex);
            row.addBorder(Color.valueOf("#82669b"));
        }
    }

    @Override
    public void hide() {
        super.hide();

        // Stops running actions on the rows, such as the bounce from the own-rank card, when the
        // dialog closes.
        for (ASMLeaderboardRewardRowWidget widget : widgets) {
            widget.clearActions();
        }
    }

    /**
     * The entry feeds the card at once, but the row border appears only on the next
     * repopulateRewards, which runs on the next show.
     */
    public void initOwnWidget(ILeaderboardPlayerData<?> ownData) {
        this.ownData = ownData;
        playerRankWidget.setData(ownData);
    }
}
