/*
 * Builds a chat card that reports the result of a clan brawl PvP fight: a header band, the own
 * clan on the left and the opponent on the right, and a middle column with an icon and a Watch
 * button. The constructor builds the whole layout once and keeps the per-clan widgets in fields,
 * and setData later fills them from the data model. The Watch button and the date label do nothing
 * until the dataModel and messageData fields are set, because both return early on null. act
 * refreshes the relative-time label on every frame.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.achivement.activity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.clans.dialogs.list.ClanFlagWidget;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.BrawlPvpFightsResultsActivityMessageDataModel;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.pvpfight.DuelReplayManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.communication.AChatMessageWidget;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.arena.NameSpineCountWidget;
import com.dralevia.zombieoutpost.utils.TimeFormatter;

public class BrawlPvpFightsResultsActivityWidget extends AChatMessageWidget<BrawlPvpFightsResultsActivityMessageDataModel> {
    private final ILabel sentDateLabel;
    /**
     * These widget fields are assigned inside constructOwnClanSegment and
     * constructOpponentClanSegment, which the constructor calls, so setData can use them only
     * after construction has run those methods.
     */
    private ClanFlagWidget ownClanFlagWidget, opponentClanFlagWidget;
    private ILabel ownClanPlayerUsernameLabel, opponentClanPlayerUsernameLabel, ownClanNameLabel, opponentClanNameLabel;
    private NameSpineCountWidget ownClanPowerWidget, opponentClanPowerWidget;
    private WinLooseRibbonWidget ownWinLooseRibbonWidget, opponentWinLooseRibbonWidget;

    public BrawlPvpFightsResultsActivityWidget() {
        Table headerSegment = constructHeaderSegment();

        // The background strip has a left squircle, a triangle image and a right squircle; the
        // triangle grows only vertically, so the two squircles split the remaining width between
        // them.
        Image bgLeftBase = new Image(Squircle.SQUIRCLE_40_LEFT.getDrawable(Color.valueOf("#b9a190")));
        Image bgTriangle = new Image(Resources.getDrawable("ui-chat-fight-bg-triangle"));
        Image bgRightBase = new Image(Squircle.SQUIRCLE_50_RIGHT.getDrawable(Color.valueOf("#dbc4b4")));

        Table triangleBgTable = new Table();
        triangleBgTable.add(bgLeftBase).grow();
        triangleBgTable.add(bgTriangle).growY();
        triangleBgTable.add(bgRightBase).grow();

        Table ownClanSegment = constructOwnClanSegment();
        Table opponentClanSegment = constructOpponentClanSegment();
        Table pointsSegment = constructPointsSegment();

        Table clansTable = new Table();
        clansTable.add(ownClanSegment).expandX().left();
        clansTable.add(opponentClanSegment).expandX().right();

        // The points column and the clans row are wrapped together, and the resulting cell grows
        // to fill the space.
        UIUtils.wrap(pointsSegment, clansTable).grow();

        BorderedTable contentTable = new BorderedTable();
        // A pressed scale of 1 keeps the card at its normal size while it is pressed.
        contentTable.setPressedScale(1.0f);
        contentTable.set(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#dbc4b4")),
                Squircle.SQUIRCLE_30_50_50_30_BORDER.getDrawable(Color.valueOf("#b9a190")));

        // The triangle background is wrapped into contentTable with 8 units of padding, so it sits
        // inset from the bordered card's edges.
        UIUtils.wrap(triangleBgTable, contentTable).grow().pad(8f);

        contentTable.add(headerSegment).growX();
        contentTable.row();
        // The clans row has a fixed height of 270, whatever the flag and detail sizes are.
        contentTable.add(clansTable).growX().height(270);

        sentDateLabel = Labels.make(GameFont.BOLD_20, Color.valueOf("#4e443d80"));

        add(contentTable).growX();
        row();

        // The relative send time sits below the card, right-aligned and inset 20 from the right
        // edge.
        add(sentDateLabel).padTop(5).expandX().right().padRight(20);
    }

    /**
     * Layers a darker left shape, a bar-and-dot decoration at the top left and another at the
     * bottom right over a top-rounded band, then adds the centered title as an ordinary cell.
     */
    private Table constructHeaderSegment() {
        Image leftPanelImg = new Image(Squircle.SQUIRCLE_8.getDrawable(Color.valueOf("#708c62")));
        Image leftPanelDot = new Image(Resources.getDrawable("ui-white-circle", Color.valueOf("#708c62")));

        Table leftPanelTable = new Table();
        leftPanelTable.defaults().space(10);

        leftPanelTable.add(leftPanelImg).size(80, 16);
        leftPanelTable.add(leftPanelDot).size(16);

        Image rightPanelImg = new Image(Squircle.SQUIRCLE_8.getDrawable(Color.valueOf("#4b6a3b")));
        Image rightPanelDot = new Image(Resources.getDrawable("ui-white-circle", Color.valueOf("#4b6a3b")));

        Table rightPanelTable = new Table();
        rightPanelTable.defaults().space(10);

        rightPanelTable.add(rightPanelImg).size(120, 16);
        rightPanelTable.add(rightPanelDot).size(16);

        ILabel titleLabel = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor(), I18NKeys.ALL_OUT_BRAWL_PVP_FIGHTS_RESULTS.getKey());

        Image bgHeaderLeftImg = new Image(Resources.getDrawable("ui-chat-guild-bg-header-left", Color.valueOf("#4b6a3b")));

        Table headerSegmentTable = new Table();
        headerSegmentTable.setBackground(Squircle.SQUIRCLE_20_TOP.getDrawable(Color.valueOf("#708c62")));

        // The left shape's width is 55% of the header's width; for example, a header 1000 wide
        // gives a shape 550 wide.
        UIUtils.wrap(bgHeaderLeftImg, headerSegmentTable).growY().width(Value.percentWidth(0.55f, headerSegmentTable)).expandX().left();
        UIUtils.wrap(leftPanelTable, headerSegmentTable).expand().left().top().padTop(10).padLeft(20);
        UIUtils.wrap(rightPanelTable, headerSegmentTable).expand().right().bottom().padBottom(20).padRight(20);

        headerSegmentTable.add(titleLabel).padBottom(10);

        return headerSegmentTable;
    }

    /**
     * Puts the flag on the left and a stacked column of clan name, player name and power on the
     * right.
     */
    private Table constructOwnClanSegment() {
        ownClanFlagWidget = new ClanFlagWidget();

        ownWinLooseRibbonWidget = new WinLooseRibbonWidget();

        // The result ribbon is wrapped onto the flag at the top; padTop(-10) lifts it 10 units
        // above the flag's top edge.
        UIUtils.wrap(ownWinLooseRibbonWidget, ownClanFlagWidget).top().padTop(-10);

        ownClanPlayerUsernameLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#49403d"));
        // Together with the fixed 250 width of its cell, ellipsis truncates long names instead of
        // widening the column.
        ownClanPlayerUsernameLabel.setEllipsis(true);

        ownClanNameLabel = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor());
        ownClanNameLabel.setEllipsis(true);

        // The builder sets up the power widget, then adds a spine animation and a count label;
        // setData later sets the count.
        ownClanPowerWidget = new NameSpineCountWidget.Builder()
                .font(GameFont.STROKED_24)
                .labelColor(ColorLibrary.WHITE.getColor())
                .iconPath("ui-power-icon")
                .animation("idle-static")
                .loop(false)
                .build()
                .addSpine(58, .60f, 0, -5)
                .addCountLabel();

        ownClanPowerWidget.setBackground(Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("#4a3427")));
        ownClanPowerWidget.pad(0, 10, 0, 10);

        Table ownClanDetailsTable = new Table();
        ownClanDetailsTable.add(ownClanNameLabel).width(250);
        ownClanDetailsTable.row();
        ownClanDetailsTable.add(ownClanPlayerUsernameLabel).width(250);
        ownClanDetailsTable.row();
        ownClanDetailsTable.add(ownClanPowerWidget).height(60).padTop(20);

        Table ownSegmentTable = new Table();
        ownSegmentTable.defaults().space(20);

        // The negative bottom pad lets the 238x244 flag extend 15 units below its cell.
        ownSegmentTable.add(ownClanFlagWidget).size(238, 244).padBottom(-15);
        ownSegmentTable.add(ownClanDetailsTable);

        return ownSegmentTable;
    }

    /**
     * Mirrors constructOwnClanSegment: the details come first and the flag is on the right, the
     * text is right-aligned, and the clan name uses STROKED_22 instead of STROKED_24.
     */
    private Table constructOpponentClanSegment() {
        opponentClanFlagWidget = new ClanFlagWidget();

        opponentWinLooseRibbonWidget = new WinLooseRibbonWidget();

        UIUtils.wrap(opponentWinLooseRibbonWidget, opponentClanFlagWidget).top().padTop(-10);

        opponentClanPlayerUsernameLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#49403d"));
        opponentClanPlayerUsernameLabel.setEllipsis(true);
        opponentClanPlayerUsernameLabel.setAlignment(Align.right);

        opponentClanNameLabel = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor());
        opponentClanNameLabel.setEllipsis(true);
        opponentClanNameLabel.setAlignment(Align.right);

        opponentClanPowerWidget = new NameSpineCountWidget.Builder()
                .font(GameFont.STROKED_24)
                .labelColor(ColorLibrary.WHITE.getColor())
                .iconPath("ui-power-icon")
                .animation("idle-static")
                .loop(false)
                .build()
                .addSpine(58, .60f, 0, -5)
                .addCountLabel();

        opponentClanPowerWidget.setBackground(Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("#4a3427")));
        opponentClanPowerWidget.pad(0, 10, 0, 10);

        Table opponentClanDetailsTable = new Table();
        // These defaults right-align every row of the opponent details; the own details table sets
        // no such defaults.
        opponentClanDetailsTable.defaults().expandX().right().space(10);
        opponentClanDetailsTable.add(opponentClanNameLabel).width(250);
        opponentClanDetailsTable.row();
        opponentClanDetailsTable.add(opponentClanPlayerUsernameLabel).width(250);
        opponentClanDetailsTable.row();
        opponentClanDetailsTable.add(opponentClanPowerWidget).height(60).padTop(20);

        Table opponentSegmentTable = new Table();
        opponentSegmentTable.defaults().space(20);

        opponentSegmentTable.add(opponentClanDetailsTable);
        opponentSegmentTable.add(opponentClanFlagWidget).size(238, 244).padBottom(-15);

        return opponentSegmentTable;
    }

    /**
     * Puts the fight icon at the top of a column and the Watch button at its bottom.
     */
    private Table constructPointsSegment() {
        Image icon = new Image(Resources.getDrawable("ui-chat-guild-pvp-fight-icon"));

        JuicyTextButton watchButton = new JuicyTextButton(OffsetButton.Style.BLUE_SQUARE_SMALL_BOLD, GameFont.STROKED_24, I18NKeys.WATCH.getKey());
        watchButton.setOnClick(() -> {
            // The click is ignored until setData has run, or when the replay id is null or empty;
            // otherwise the DuelReplayManager fetched through API.get is asked to play that
            // replay.
            if (dataModel == null) return;

            String replayId = dataModel.getReplayId();
            if (replayId == null || replayId.isEmpty()) return;

            API.get(DuelReplayManager.class).watchReplay(replayId);
        });


        Table pointsTable = new Table();
        UIUtils.wrap(icon, pointsTable).expandY().top();
        pointsTable.add(watchButton).expandY().bottom().padBottom(10);

        return pointsTable;
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        refreshDateLabel();
    }

    @Override
    public void refreshDateLabel() {
        if (messageData == null) return;

        long timestamp = messageData.getTimestamp();
        sentDateLabel.setText(TimeFormatter.timeAgo(timestamp));
    }

    @Override
    public void setData(BrawlPvpFightsResultsActivityMessageDataModel dataModel, ChatClient.MessageData messageData) {
        this.dataModel = dataModel;
        this.messageData = messageData;

        ownClanFlagWidget.setClanFlagData(dataModel.getOwnClanFlagData());
        ownClanNameLabel.setText(dataModel.getOwnClanName());
        ownClanPlayerUsernameLabel.setText(dataModel.getOwnClanPlayerUsername());
        ownClanPowerWidget.setCount(dataModel.getOwnClanPower());

        opponentClanFlagWidget.setClanFlagData(dataModel.getOpponentClanFlagData());
        opponentClanNameLabel.setText(dataModel.getOpponentClanName());
        opponentClanPlayerUsernameLabel.setText(dataModel.getOpponentClanPlayerUsername());
        opponentClanPowerWidget.setCount(dataModel.getOpponentClanPower());


        // The opponent ribbon always gets the negation of the own result, so the two ribbons
        // always show opposite outcomes.
        boolean isOwnClanWinner = dataModel.ownClanPlayerWon();
        ownWinLooseRibbonWidget.setWon(isOwnClanWinner);
        opponentWinLooseRibbonWidget.setWon(!isOwnClanWinner);

    }

    /**
     * A Table that places its two children by hand with addActor and layout instead of cells. It
     * is not touchable, so touches pass through to the actors under it.
     */
    private static class WinLooseRibbonWidget extends Table {
        private final ILabel titleLabel;
        private final Image ribbon;

        public WinLooseRibbonWidget() {
            titleLabel = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor());

            ribbon = new Image();
            ribbon.setScaling(Scaling.fit);

            setTouchable(Touchable.disabled);

            addActor(ribbon);
            addActor(titleLabel);
        }

        @Override
        public float getPrefWidth() {
            // With no drawable, which is the case before setWon is first called, the preferred
            // size is 0.
            if (ribbon.getDrawable() == null) {
                return 0f;
            }

            return ribbon.getDrawable().getMinWidth();
        }

        @Override
        public float getPrefHeight() {
            if (ribbon.getDrawable() == null) {
                return 0f;
            }

            return ribbon.getDrawable().getMinHeight();
        }

        @Override
        public void layout() {
            // Centers the ribbon at its preferred size and centers the label 6 units above the
            // middle. For example, a 200x80 widget with a 180x60 ribbon puts the ribbon at (10,
            // 10), and a 100x30 label goes to (50, 31).
            super.layout();

            float actorCenterX = getWidth() * 0.5f;
            float actorCenterY = getHeight() * 0.5f;

            float prefWidth = getPrefWidth();
            float prefHeight = getPrefHeight();

            ribbon.setSize(prefWidth, prefHeight);
            ribbon.setPosition(actorCenterX - prefWidth * 0.5f, actorCenterY - prefHeight * 0.5f);

            // Packing first sizes the label to its current text, so the centering math uses
            // up-to-date width and height.
            titleLabel.pack();
            titleLabel.setPosition(actorCenterX - titleLabel.getWidth() * 0.5f, actorCenterY - titleLabel.getHeight() * 0.5f + 6);
        }

        /**
         * Switches the label key and the ribbon drawable together. invalidateHierarchy is needed
         * because the preferred size comes from the drawable, so the parents must lay out again.
         */
        public void setWon(boolean won) {
            if (won) {
                titleLabel.setText(I18NKeys.WINNER.getKey());
                ribbon.setDrawable(Resources.getDrawable("ui-chat-win-ribbon"));
            } else {
                titleLabel.setText(I18NKeys.LOSER.getKey());
                ribbon.setDrawable(Resources.getDrawable("ui-chat-lose-ribbon"));
            }

            invalidateHierarchy();
        }
    }
}
