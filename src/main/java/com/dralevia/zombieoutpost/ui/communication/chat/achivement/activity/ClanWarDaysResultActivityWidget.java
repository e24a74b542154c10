/*
 * Builds and fills a chat message card that reports a clan war days result: a header strip, the
 * two clans side by side (each with flag, name, power and MVP), and the points score between them.
 * The constructor creates every child widget once and keeps references in fields. setData later
 * copies the data model into those widgets and decides which win or lose ribbons show. Flags and
 * MVP names open clan or player info when tapped, reading ids from the stored model at tap time.
 * Each act call recomputes the relative sent-time label from the stored message data.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.achivement.activity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.clans.ClansManager;
import com.dralevia.zombieoutpost.clans.dialogs.list.ClanFlagWidget;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ClanWarDaysResultActivityMessageDataModel;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.communication.AChatMessageWidget;
import com.dralevia.zombieoutpost.ui.dialogs.playerinfo.PlayerInfoDialog;
import com.dralevia.zombieoutpost.ui.dialogs.playerinfo.PlayerInfoDialogOpener;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.arena.NameSpineCountWidget;
import com.dralevia.zombieoutpost.utils.TimeFormatter;

public class ClanWarDaysResultActivityWidget extends AChatMessageWidget<ClanWarDaysResultActivityMessageDataModel> {


    /**
     * These fields are assigned by the construct methods that the constructor calls, and filled by
     * setData. The own and opponent groups mirror each other.
     */
    private ClanFlagWidget ownClanFlagWidget;
    private WinLooseRibbonWidget ownWinLooseRibbonWidget;
    private ILabel ownClanMVPLabel;
    private PressableTable ownClanMVPPressable;
    private ILabel ownClanNameLabel;
    private NameSpineCountWidget ownClanPowerWidget;

    private ClanFlagWidget opponentClanFlagWidget;
    private WinLooseRibbonWidget opponentWinLooseRibbonWidget;
    private ILabel opponentClanMVPLabel;
    private PressableTable opponentClanMVPPressable;
    private ILabel opponentClanNameLabel;
    private NameSpineCountWidget opponentClanPowerWidget;

    private ILabel selfScoreLabel;
    private ILabel opponentScoreLabel;
    /**
     * Holds the relative time since the message was sent. refreshDateLabel rewrites it on each act
     * call.
     */
    private final ILabel sentDateLabel;

    public ClanWarDaysResultActivityWidget() {
        Table clanWarDaysResult = constructHeaderSegment();

        // Three background pieces sit in one row. The left and right squircles grow to share the
        // spare width, while the middle triangle keeps its own width and only stretches
        // vertically, forming a divider between the two clan halves.
        Image leftHandSideBg = new Image(Squircle.SQUIRCLE_40_LEFT.getDrawable(Color.valueOf("#b9a190")));
        Image middleBg = new Image(Resources.getDrawable("ui-chat-fight-bg-triangle"));
        Image rightHandSideBg = new Image(Squircle.SQUIRCLE_50_RIGHT.getDrawable(Color.valueOf("#dbc4b4")));

        Table background = new Table();
        background.add(leftHandSideBg).grow();
        background.add(middleBg).growY();
        background.add(rightHandSideBg).grow();

        Table ownClanSegment = constructOwnClanSegment();
        Table opponentClanSegment = constructOpponentClanSegment();
        Table pointsSegment = constructPointsSegment();

        // The own clan is pushed to the left edge and the opponent to the right. Both cells expand
        // in X, so the free width is split between them.
        Table clansSegment = new Table();
        clansSegment.add(ownClanSegment).expandX().left();
        clansSegment.add(opponentClanSegment).expandX().right();

        // The points segment is attached after both clan segments exist. The chained growY applies
        // to the wrapped points segment.
        UIUtils.wrap(pointsSegment, clansSegment).growY();

        BorderedTable body = new BorderedTable();
        // A pressed scale of 1 keeps the card from shrinking when touched. The flags and MVP names
        // use 0.97 for visible press feedback.
        body.setPressedScale(1f);
        body.set(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#dbc4b4")),
                Squircle.SQUIRCLE_30_50_50_30_BORDER.getDrawable(Color.valueOf("#b9a190")));

        // The three-piece background is inset by 8 from each edge of the body.
        UIUtils.wrap(background, body).grow().pad(8);

        body.add(clanWarDaysResult).growX();
        body.row();
        // The clan row has a fixed height of 270. The flag cells (244 tall with a -15 bottom pad)
        // and the info columns must fit inside it.
        body.add(clansSegment).growX().height(270f);

        // This label is final and created here, so refreshDateLabel can always rely on it. It sits
        // under the card, right-aligned and 20 in from the right edge.
        sentDateLabel = Labels.make(GameFont.BOLD_20, Color.valueOf("#4e443d80"));

        add(body).growX();
        row();
        add(sentDateLabel).padTop(5).expandX().right().padRight(20);
    }

    /**
     * Builds the header: a shape covering the left 55% of the width, two bar-and-dot groups in the
     * top-left and bottom-right corners, and the localized title.
     */
    private Table constructHeaderSegment() {
        Image ownClanBar = new Image(Squircle.SQUIRCLE_8.getDrawable(Color.valueOf("#ffbb4b")));
        Image ownClanCircle = new Image(Resources.getDrawable("ui-white-circle", Color.valueOf("#ffbb4b")));

        Table ownClanSegment = new Table();
        // space(10) separates each bar from its dot. The own group's bar is 80 wide and the
        // opponent's is 120 wide.
        ownClanSegment.defaults().space(10);
        ownClanSegment.add(ownClanBar).size(80, 16);
        ownClanSegment.add(ownClanCircle).size(16);

        Image opponentClanBar = new Image(Squircle.SQUIRCLE_8.getDrawable(Color.valueOf("#ee971a")));
        Image opponentClanCircle = new Image(Resources.getDrawable("ui-white-circle", Color.valueOf("#ee971a")));

        Table opponentClanSegment = new Table();
        opponentClanSegment.defaults().space(10);
        opponentClanSegment.add(opponentClanBar).size(120, 16);
        opponentClanSegment.add(opponentClanCircle).size(16);

        ILabel clanWarResultLabel = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor(), I18NKeys.CLAN_WAR_DAYS_RESULT.getKey());

        Image headerLeft = new Image(Resources.getDrawable("ui-chat-guild-bg-header-left", Color.valueOf("#ee971a")));

        Table headerTable = new Table();
        headerTable.setBackground(Squircle.SQUIRCLE_20_TOP.getDrawable(Color.valueOf("#ffbb4b")));

        // The width is 55% of the header table's own width and is recomputed at layout, so the
        // left shape scales with the card. For example, a 1000-wide header gives a 550-wide shape.
        UIUtils.wrap(headerLeft, headerTable).growY().width(Value.percentWidth(0.55f, headerTable)).expandX().left();
        UIUtils.wrap(ownClanSegment, headerTable).expand().left().top().padTop(10).padLeft(20);
        UIUtils.wrap(opponentClanSegment, headerTable).expand().right().bottom().padBottom(20).padRight(20);
        // The title sits in an ordinary cell with 10 of padding below it.
        headerTable.add(clanWarResultLabel).padBottom(10);

        return headerTable;
    }

    /**
     * Builds the left half: the flag with its ribbon, then a column of name, power, MVP badge and
     * MVP name. It assigns the own-clan fields that setData later fills.
     */
    private Table constructOwnClanSegment() {
        ownClanFlagWidget = new ClanFlagWidget();
        ownClanFlagWidget.setPressedScale(0.97f);
        // dataModel is null until setData runs. Passing null then lets openClanInfo ignore taps on
        // an unfilled card.
        ownClanFlagWidget.setOnClick(() -> {
            openClanInfo(dataModel == null ? null : dataModel.getOwnClanId());
        });

        ownWinLooseRibbonWidget = new WinLooseRibbonWidget();
        // The ribbon is laid over the flag's top edge, and padTop(-10) lets it rise 10 above the
        // flag.
        UIUtils.wrap(ownWinLooseRibbonWidget, ownClanFlagWidget).top().padTop(-10);

        Image mvpIcon = new Image(Resources.getDrawable("ui-clan-mvp-badge"));

        ownClanMVPLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#49403d"));
        // Ellipsis plus the fixed 250 cell width below keeps a long MVP name to one truncated
        // line.
        ownClanMVPLabel.setEllipsis(true);

        ownClanMVPPressable = new PressableTable();
        ownClanMVPPressable.setPressedScale(0.97f);
        // Tapping the MVP name opens that player's info. A null model or an empty user id is
        // ignored by openMvpPlayerInfo.
        ownClanMVPPressable.setOnClick(() -> {
            openMvpPlayerInfo(dataModel == null ? null : dataModel.getOwnClanMVPUserId());
        });
        ownClanMVPPressable.add(ownClanMVPLabel).grow();


        ownClanNameLabel = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor());
        ownClanNameLabel.setEllipsis(true);

        // The power row has an icon, a non-looping spine animation and a count label. setData
        // supplies the count.
        ownClanPowerWidget = new NameSpineCountWidget.Builder()
                .font(GameFont.STROKED_24)
                .labelColor(ColorLibrary.WHITE.getColor())
                .iconPath("ui-power-icon")
                .animation("idle-static")
                .loop(false)
                .build()
                .addSpine(58, 0.6f, 0, -5f)
                .addCountLabel();

        ownClanPowerWidget.setBackground(Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("#4a3427")));
        ownClanPowerWidget.pad(0, 10, 0 ,10);


        Table ownClanInfoTable = new Table();
        ownClanInfoTable.add(ownClanNameLabel).width(250);
        ownClanInfoTable.row();
        ownClanInfoTable.add(ownClanPowerWidget).height(60f).padTop(10);
        ownClanInfoTable.row();
        // The badge is pushed to the left edge of the 250-wide column, matching the left-aligned
        // own half.
        ownClanInfoTable.add(mvpIcon).size(86, 62).expandX().left().padTop(10);
        ownClanInfoTable.row();
        ownClanInfoTable.add(ownClanMVPPressable).width(250);

        Table ownClanSegment = new Table();
        ownClanSegment.defaults().space(20f);
        // The flag is fixed at 238x244, and padBottom(-15) lets it overhang the cell's bottom by
        // 15.
        ownClanSegment.add(ownClanFlagWidget).size(238, 244).padBottom(-15);
        ownClanSegment.add(ownClanInfoTable);

        return ownClanSegment;
    }

    /**
     * Mirrors constructOwnClanSegment for the right half. Labels are right-aligned and the info
     * column comes before the flag, so the flag sits at the card's outer edge.
     */
    private Table constructOpponentClanSegment() {
        opponentClanFlagWidget = new ClanFlagWidget();
        opponentClanFlagWidget.setPressedScale(0.97f);
        opponentClanFlagWidget.setOnClick(() -> {
            openClanInfo(dataModel == null ? null : dataModel.getOpponentClanId());
        });

        opponentWinLooseRibbonWidget = new WinLooseRibbonWidget();

        UIUtils.wrap(opponentWinLooseRibbonWidget, opponentClanFlagWidget).top().padTop(-10);

        Image mvpIcon = new Image(Resources.getDrawable("ui-clan-mvp-badge"));

        opponentClanMVPLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#49403d"));
        opponentClanMVPLabel.setEllipsis(true);
        // Right alignment keeps the MVP name against the flag side, mirroring the left half.
        opponentClanMVPLabel.setAlignment(Align.right);

        opponentClanMVPPressable = new PressableTable();
        opponentClanMVPPressable.setPressedScale(0.97f);
        opponentClanMVPPressable.setOnClick(() -> {
            openMvpPlayerInfo(dataModel == null ? null : dataModel.getOpponentClanMVPUserId());
        });
        opponentClanMVPPressable.add(opponentClanMVPLabel).grow();

        opponentClanNameLabel = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor());
        opponentClanNameLabel.setEllipsis(true);
        opponentClanNameLabel.setAlignment(Align.right);

        opponentClanPowerWidget = new NameSpineCountWidget.Builder()
                .font(GameFont.STROKED_24)
                .labelColor(ColorLibrary.WHITE.getColor())
                .iconPath("ui-power-icon")
                .animation("idle-static")
                .loop(false)
                .build()
                .addSpine(58, 0.6f, 0, -5f)
                .addCountLabel();

        opponentClanPowerWidget.setBackground(Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("#4a3427")));
        opponentClanPowerWidget.pad(0, 10, 0 ,10);


        Table ownClanInfoTable = new Table();
        // Every row in this column expands and right-aligns, so the name, power box, badge and MVP
        // name line up against the flag.
        ownClanInfoTable.defaults().expandX().right();

        ownClanInfoTable.add(opponentClanNameLabel).width(250);
        ownClanInfoTable.row();
        ownClanInfoTable.add(opponentClanPowerWidget).height(60f).padTop(10);
        ownClanInfoTable.row();
        ownClanInfoTable.add(mvpIcon).size(86, 62).padTop(10);
        ownClanInfoTable.row();
        ownClanInfoTable.add(opponentClanMVPPressable).width(250);

        Table ownClanSegment = new Table();
        ownClanSegment.defaults().space(20f);
        ownClanSegment.add(ownClanInfoTable);
        ownClanSegment.add(opponentClanFlagWidget).size(238, 244).padBottom(-15);

        return ownClanSegment;
    }

    /**
     * A column with the clan war day icon pinned to the top and the 250x100 score box pinned near
     * the bottom, 20 above it.
     */
    private Table constructPointsSegment() {
        Table pointsSegment = constructScoreSegment();
        Image icon = new Image(Resources.getDrawable("ui-chat-guild-clan-war-day-icon"));

        Table wrapper = new Table();
        UIUtils.wrap(icon, wrapper).expandY().top();
        wrapper.add(pointsSegment).expandY().bottom().padBottom(20).size(250, 100);

        return wrapper;
    }

    /**
     * A three-cell score box: own points, a colon, then opponent points.
     */
    private Table constructScoreSegment() {
        selfScoreLabel = Labels.make(GameFont.STROKED_36);
        selfScoreLabel.setDynamic(true);
        selfScoreLabel.setAlignment(Align.right);

        opponentScoreLabel = Labels.make(GameFont.STROKED_36);
        opponentScoreLabel.setDynamic(true);

        ILabel separationPointLabel = Labels.make(GameFont.STROKED_36, ":");
        separationPointLabel.setAlignment(Align.center);

        Table scoreSegment = new Table();
        scoreSegment.setBackground(Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("#4a3427")));
        // uniformX gives both score cells the same width, which keeps the colon centered. Right
        // and left alignment hold each number against the colon, so "12 : 7" stays tight whatever
        // the digit counts.
        scoreSegment.add(selfScoreLabel).size(100, 50).expandX().fillX().uniformX().right();
        scoreSegment.add(separationPointLabel).padLeft(3).padRight(3);
        scoreSegment.add(opponentScoreLabel).size(100, 50).expandX().fillX().uniformX().left();

        return scoreSegment;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Refreshing on every act lets the time-ago text advance while the message stays on
        // screen. messageData is read here, so setData must run before the first act.
        refreshDateLabel();
    }

    @Override
    public void refreshDateLabel() {
        final long sentDateMillis = messageData.getTimestamp();
        sentDateLabel.setText(TimeFormatter.timeAgo(sentDateMillis));
    }


    private void openMvpPlayerInfo(String userId) {
        // A null or empty id means there is no target, so the tap does nothing. This also covers
        // taps before setData.
        if(userId == null || userId.isEmpty()) return;

        // Opens the player dialog on its FIGHT tab.
        PlayerInfoDialogOpener.show(userId, PlayerInfoDialog.InitialTab.FIGHT, true);
    }

    private void openClanInfo(String clanId) {
        if(clanId == null || clanId.isEmpty()) return;

        ClansManager.showGuildInfo(clanId);
    }

    @Override
    public void setData(ClanWarDaysResultActivityMessageDataModel dataModel, ChatClient.MessageData messageData) {
        // Stored before anything else so the click lambdas and refreshDateLabel read the new
        // message.
        this.dataModel = dataModel;
        this.messageData = messageData;

        // Each side's flag, name, MVP name and power are copied straight from the model, so
        // dataModel must be non-null here.
        ownClanFlagWidget.setClanFlagData(dataModel.getOwnClanFlagData());
        ownClanNameLabel.setText(dataModel.getOwnClanName());
        ownClanMVPLabel.setText(dataModel.getOwnClanMVP());
        ownClanPowerWidget.setCount(dataModel.getOwnClanPower());

        opponentClanFlagWidget.setClanFlagData(dataModel.getOpponentClanFlagData());
        opponentClanNameLabel.setText(dataModel.getOpponentClanName());
        opponentClanMVPLabel.setText(dataModel.getOpponentClanMVP());
        opponentClanPowerWidget.setCount(dataModel.getOpponentClanPower());

        selfScoreLabel.setText(dataModel.getOwnClanPoints());
        opponentScoreLabel.setText(dataModel.getOpponentClanPoints());

        // A draw hides both ribbons. Otherwise both show with opposite outcomes: ownClanWon true
        // gives the own side WINNER and the opponent LOSER. Visibility is set in both branches, so
        // a later setData call after a draw restores the ribbons.
        if(dataModel.draw()) {
            opponentWinLooseRibbonWidget.setVisible(false);
            ownWinLooseRibbonWidget.setVisible(false);
        } else {
            opponentWinLooseRibbonWidget.setVisible(true);
            ownWinLooseRibbonWidget.setVisible(true);

            boolean ownClanWon = dataModel.ownClanWon();
            ownWinLooseRibbonWidget.setWon(ownClanWon);
            opponentWinLooseRibbonWidget.setWon(!ownClanWon);
        }
    }

    /**
     * A ribbon badge over a flag showing a localized WINNER or LOSER title. Its children are added
     * with addActor rather than cells, so layout positions them by hand.
     */
    private static class WinLooseRibbonWidget extends Table {

        private final ILabel titleLabel;
        private final Image ribbon;

        public WinLooseRibbonWidget() {

            titleLabel = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor());
            ribbon = new Image();
            ribbon.setScaling(Scaling.fit);

            // Disabled touch lets taps on the ribbon fall through to the flag beneath, keeping the
            // whole flag clickable.
            setTouchable(Touchable.disabled);

            addActor(ribbon);
            addActor(titleLabel);
        }

        /**
         * The preferred size is the ribbon drawable's minimum size, or 0 before setWon assigns a
         * drawable, so an unset ribbon takes no space.
         */
        @Override
        public float getPrefWidth() {
            if(ribbon.getDrawable() == null) return 0;
            return ribbon.getDrawable().getMinWidth();
        }

        @Override
        public float getPrefHeight() {
            if(ribbon.getDrawable() == null) return 0;
            return ribbon.getDrawable().getMinHeight();
        }

        @Override
        public void layout() {
            super.layout();

            // Centers the ribbon and title within the widget's actual size. For example, a 200x80
            // widget with a 180x60 ribbon places the ribbon at (10, 10).
            final float centerX = getWidth() * 0.5f;
            final float centerY = getHeight() * 0.5f;

            final float ribbonWidth = getPrefWidth();
            final float ribbonHeight = getPrefHeight();
            ribbon.setSize(ribbonWidth, ribbonHeight);
            ribbon.setPosition(centerX - ribbonWidth * 0.5f, centerY - ribbonHeight * 0.5f);

            // pack sizes the label to its text first, so its width and height are current. The +6
            // lifts the title 6 units above center, since scene2d's y axis points up.
            titleLabel.pack();
            titleLabel.setPosition(centerX - titleLabel.getWidth() * 0.5f, centerY - titleLabel.getHeight() * 0.5f + 6);
        }

        public void setWon(boolean won) {
            if(won) {
                titleLabel.setText(I18NKeys.WINNER.getKey());
                ribbon.setDrawable(Resources.getDrawable("ui-chat-win-ribbon"));
            } else {
                titleLabel.setText(I18NKeys.LOSER.getKey());
                ribbon.setDrawable(Resources.getDrawable("ui-chat-lose-ribbon"));
            }

            // The drawable change alters the preferred size, so parents must lay out again.
            invalidateHierarchy();
        }
    }
}
