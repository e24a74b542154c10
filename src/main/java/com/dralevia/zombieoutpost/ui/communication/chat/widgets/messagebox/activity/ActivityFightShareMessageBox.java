/*
 * Shows a shared duel result in chat: two player panels face each other around a center icon for
 * the fight origin and a replay button. Behind them sits a custom background, a left squircle
 * followed by two triangles, and two small tabs at the bottom corners hold "shared by" and the
 * sent date. The constructor restyles the bubble, build creates every widget once, and setData
 * fills them from the model and rechecks whether the replay can be watched. FightPlayerWidget
 * mirrors its layout by side, ReplayButton tints its arrow by its enabled state, and
 * WinLooseRibbonWidget centers a label over a ribbon image.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.communication.chat.achivement.activity.ActivityFightShareMessageDataModel;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.pvpfight.DuelReplayManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.arena.NameSpineCountWidget;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.PlayerAvatarWidget;
import com.dralevia.zombieoutpost.utils.TimeFormatter;

public class ActivityFightShareMessageBox extends ActivityMessageBox<ActivityFightShareMessageDataModel> {

    private FightPlayerWidget attackerWidget;
    private FightPlayerWidget opponentWidget;
    private Image centerIcon;
    private ReplayButton replayButton;
    private ILabel sharedByLabel;

    public ActivityFightShareMessageBox() {
        // With a pressed scale of 1, the whole box keeps its size when it is pressed.
        setPressedScale(1f);

        bubble.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#dbc4b4")));
        bubble.setBorderDrawable(Squircle.SQUIRCLE_50_BORDER.getDrawable(Color.valueOf("#b9a190")));
        // Table.pad order is top, left, bottom, right: 14 above, 28 below and 55 on each side.
        bubble.pad(14, 55, 28, 55);
    }

    @Override
    protected void build(BorderedTable table) {
        attackerWidget = new FightPlayerWidget(true);
        opponentWidget = new FightPlayerWidget(false);

        // The date is restyled white and centered because it sits in the dark corner tab, not in
        // the default date spot.
        sentDateLabel.setColor(ColorLibrary.WHITE.getColor());
        sentDateLabel.setAlignment(Align.center);
        // The key carries a placeholder for the username, which setData fills through format.
        sharedByLabel = Labels.make(GameFont.BOLD_20, ColorLibrary.WHITE.getColor(), I18NKeys.SHARED_BY_USERNAME.getKey());

        Table sentData = new Table();
        // Disabled touchability keeps the corner tabs from catching touches, so touches reach the
        // actors beneath them.
        sentData.setTouchable(Touchable.disabled);
        // Color.valueOf reads RRGGBBAA, so this tint is black at alpha 0x30, about 19 percent.
        sentData.setBackground(Resources.getDrawable("ui-chat-fight-down-squircle-right", Color.valueOf("#00000030")));
        sentData.add(sentDateLabel).pad(8, 20, 13, 28);

        Table sharedBy = new Table();
        sharedBy.setTouchable(Touchable.disabled);
        sharedBy.setBackground(Resources.getDrawable("ui-chat-fight-down-squircle-left", Color.valueOf("#00000030")));
        sharedBy.add(sharedByLabel).pad(8, 22, 13, 26);

        replayButton = new ReplayButton();
        replayButton.setOnClick(() -> {
            if(model == null) return;
            String replayId = model.getReplayId();

            // The handler checks the id itself, so a null or empty id does nothing even if the
            // button was left enabled.
            if(replayId == null || replayId.isEmpty()) return;
            API.get(DuelReplayManager.class).watchReplay(replayId);
        });

        centerIcon = new Image();
        centerIcon.setScaling(Scaling.fit);

        Table middleCenter = new Table();
        middleCenter.defaults().spaceTop(20f);
        middleCenter.add(centerIcon).grow();
        middleCenter.row();
        middleCenter.add(replayButton).minWidth(240).height(105);

        Table players = new Table();
        players.defaults().top().expand();
        players.padTop(35f);
        players.add(attackerWidget).left();
        players.add(opponentWidget).right();

        UIUtils.wrap(middleCenter, players).padTop(20f).fillY();

        // The background layer is added as a plain actor before the content, so it draws
        // underneath; it fills the parent instead of taking a cell.
        table.addActor(constructBackgroundLayer());

        UIUtils.wrap(sharedBy, table).left().bottom();
        UIUtils.wrap(sentData, table).right().bottom();
        // The players row has a fixed height of 264 and spans the full width; the corner tabs are
        // positioned separately from it.
        table.add(players).height(264f).growX().center();
        // The border is brought to the front again so that the background layer and the tabs do
        // not cover it.
        table.bringBorderFront();
    }

    /**
     * Builds the fill-parent background: a squircle 540 wide on the left, then a column of two
     * triangles that share the full height, all inset by 1 from the table edge in the bubble's
     * border color.
     */
    private Table constructBackgroundLayer() {
        Image squircle = new Image(Squircle.SQUIRCLE_50_LEFT.getDrawable(Color.valueOf("#b9a190")));

        Table spike = new Table();
        Image spikeUp = new Image(Resources.getDrawable("ui-chat-fight-triangle", Color.valueOf("#b9a190")));
        Image spikeDown = new Image(Resources.getDrawable("ui-chat-fight-triangle", Color.valueOf("#b9a190")));

        spike.add(spikeUp).growY();
        spike.row();
        spike.add(spikeDown).growY();

        final Table container = new Table();
        container.setFillParent(true);
        container.pad(1);
        container.left();
        container.add(squircle).growY().width(540);
        container.add(spike).growY();


        return container;
    }

    /**
     * Left empty so that this box shows none of the parent's text segment; the content comes only
     * from build.
     */
    @Override
    protected void buildTextSegment(Table table) {
    }

    @Override
    public void setData(ActivityFightShareMessageDataModel data, ChatClient.MessageData messageData) {
        super.setData(data, messageData);

        // The attacker gets isWon and the opponent gets its negation, so exactly one ribbon reads
        // winner and the other reads loser.
        attackerWidget.setData(data.getAttackerUserId(), data.getAttackerAvatar(), data.getAttackerFrame(),
                data.getAttackerName(), data.getAttackerPower(), data.isWon());
        opponentWidget.setData(data.getOpponentUserId(), data.getOpponentAvatar(), data.getOpponentFrame(),
                data.getOpponentName(), data.getOpponentPower(), !data.isWon());

        ActivityFightShareMessageDataModel.FightOrigin fightOrigin = data.getFightOrigin();
        // A null fight origin falls back to the DUEL icon.
        String preferredIconPath = (fightOrigin == null ? ActivityFightShareMessageDataModel.FightOrigin.DUEL : fightOrigin).getMessageIconPath();
        centerIcon.setDrawable(Resources.getDrawable(preferredIconPath));

        String attackerName = data.getAttackerName();
        // A null attacker name becomes an empty string before it fills the placeholder.
        sharedByLabel.format(attackerName == null ? "" : attackerName);

        // The button state is set on every setData from the current replay id, so it follows the
        // message now shown rather than an earlier one.
        if(API.get(DuelReplayManager.class).isReplayable(data.getReplayId())) {
            replayButton.enable();
        } else {
            replayButton.disable();
        }

        // The date label is replaced with a relative time built from the message timestamp.
        CharSequence timeAgo = TimeFormatter.timeAgo(messageData.getTimestamp());
        sentDateLabel.setText(timeAgo);

        // Brought to the front again after the updates, to keep the bubble border drawn above the
        // content.
        bubble.bringBorderFront();
    }

    /**
     * One side's player panel: an avatar, with a name and power stacked beside it. The left flag
     * decides whether the avatar sits on the left or the right.
     */
    private static class FightPlayerWidget extends Table {

        private static final float AVATAR_SIZE = 160f;
        private static final float PLAYER_GAP = 45f;

        private static final float POWER_WIDGET_HEIGHT = 60f;
        private static final float POWER_WIDGET_WIDTH = 200f;

        private static final float USERNAME_HEIGHT = 40f;
        private static final float USERNAME_WIDTH = 300f;

        private final PlayerAvatarWidget avatarWidget;
        private final ILabel usernameLabel;
        private final NameSpineCountWidget powerWidget;

        /**
         * Assigned only after assemble, but before any setData, which calls setWon on it.
         */
        private WinLooseRibbonWidget winLooseRibbonWidget;

        private FightPlayerWidget(boolean left) {
            avatarWidget = new PlayerAvatarWidget();
            avatarWidget.setDuelablePlayerInfo(true);

            usernameLabel = Labels.make(GameFont.STROKED_28, Color.WHITE);
            usernameLabel.setDynamic(true);
            usernameLabel.setEllipsis(true);

            // Power display with the power icon, a spine in its "idle-static" animation and a
            // count label, in white text on a dark squircle.
            powerWidget = new NameSpineCountWidget.Builder()
                    .font(GameFont.STROKED_24)
                    .iconPath("ui-power-icon")
                    .animation("idle-static")
                    .labelColor(ColorLibrary.WHITE.getColor())
                    .build()
                    .addSpine(64, 0.62f, 16, 0)
                    .addCountLabel();
            powerWidget.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#4a3427")));
            // The count label cell grows to fill the widget width, with 25 of padding on the
            // right.
            powerWidget.getCountLabelCell().padRight(25f).growX();

            // The alignment is derived from left, so the two arguments always agree: true gives
            // Align.left and false gives Align.right.
            assemble(left, left ? Align.left : Align.right);

            winLooseRibbonWidget = new WinLooseRibbonWidget();
            // The ribbon is created after assemble and attached to the avatar, aligned to its top
            // with a top padding of -35.
            UIUtils.wrap(winLooseRibbonWidget, avatarWidget).top().padTop(-35f);
        }

        private void assemble(boolean left, int align) {
            if (align == Align.left) {
                left();
                powerWidget.left();
            } else {
                right();
                powerWidget.right();
            }
            top();
            Table infoTable = createInfoTable(align);

            // On the left side the avatar comes first and on the right side it comes last, so both
            // avatars sit at the outer edges with the info tables facing inward.
            if (left) {
                add(avatarWidget).size(AVATAR_SIZE);
                add(infoTable).expandY().spaceLeft(PLAYER_GAP);
            } else {
                add(infoTable).expandY().spaceRight(PLAYER_GAP);
                add(avatarWidget).size(AVATAR_SIZE);
            }
        }

        /**
         * Builds the name above the power widget, both aligned to the same side and pushed down by
         * 20 from the top.
         */
        private Table createInfoTable(int align) {
            Table table = new Table();
            
            if (align == Align.left) {
                table.left();
            } else {
                table.right();
            }
            table.top();
            table.padTop(20f);

            // The cell alignment places the 300-wide cell, but the label must be aligned too so
            // that its ellipsized text hugs the same side.
            usernameLabel.setAlignment(align);
            table.add(usernameLabel).width(USERNAME_WIDTH).height(USERNAME_HEIGHT).align(align);
            table.row();
            table.add(powerWidget).height(POWER_WIDGET_HEIGHT).width(POWER_WIDGET_WIDTH).align(align).spaceTop(20f);
            return table;
        }

        private void setData(String userID, String avatarID, String frame, String username, String power, boolean isWon) {
            avatarWidget.setUserId(userID);
            avatarWidget.setAvatar(avatarID);
            avatarWidget.setFrame(frame);
            // A null name or power becomes an empty string.
            usernameLabel.setText(username == null ? "" : username);
            powerWidget.setCount(power == null ? "": power);
            winLooseRibbonWidget.setWon(isWon);
        }
    }

    /**
     * Replay button with a label and an arrow icon. It starts disabled and stays so until setData
     * enables it.
     */
    private static class ReplayButton extends JuicyTextButton {

        private Image icon;

        private ReplayButton() {
            super(OffsetButton.Style.DARK_BLUE_JUICY_35_6, GameFont.STROKED_24, I18NKeys.REPLAY.getKey());
            disable();
        }

        @Override
        protected void buildInner(Table table) {
            // The label is built first because it is added to the table just below.
            constructLabel();

            icon = new Image(Resources.getDrawable("ui-trade-sweep-arrow-right"), Scaling.fit);

            table.defaults().spaceTop(10f);
            table.padRight(22f).padLeft(22f);
            // labelCell is stored so that the parent button class can reach the label's cell.
            labelCell = table.add(label).padBottom(10f).expandX().right();
            table.add(icon).size(42f);
        }

        @Override
        public void visuallyEnable() {
            super.visuallyEnable();
            // The arrow turns white when the button is enabled; visuallyDisable below turns it
            // red.
            icon.setColor(Color.WHITE);
        }

        @Override
        public void visuallyDisable() {
            super.visuallyDisable();
            icon.setColor(Color.RED);
        }
    }

    /**
     * Ribbon with a centered title. Both children are added as raw actors and are placed by hand
     * in layout, not in cells.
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

        /**
         * The preferred size equals the ribbon drawable's minimum size, or 0 while no drawable is
         * set, so the widget takes no space before setWon.
         */
        @Override
        public float getPrefWidth() {
            if(ribbon.getDrawable() == null) return 0f;
            return ribbon.getDrawable().getMinWidth();
        }

        @Override
        public float getPrefHeight() {
            if(ribbon.getDrawable() == null) return 0f;
            return ribbon.getDrawable().getMinHeight();
        }

        @Override
        public void layout() {
            super.layout();

            // Example: a size of 200x80 with a 160x60 drawable puts the ribbon at (20, 10),
            // centered; the packed label is centered as well, then raised by 6.
            float halfW = getWidth() * 0.5f;
            float halfH = getHeight() * 0.5f;

            float prefW = getPrefWidth();
            float prefH = getPrefHeight();

            ribbon.setSize(prefW, prefH);
            ribbon.setPosition(halfW - prefW * 0.5f, halfH - prefH * 0.5f);

            titleLabel.pack();
            titleLabel.setPosition(
                    halfW - titleLabel.getWidth() * 0.5f,
                    halfH - titleLabel.getHeight() * 0.5f + 6f
            );
        }

        public void setWon(boolean isWon) {
            if(isWon) {
                titleLabel.setText(I18NKeys.WINNER.getKey());
                ribbon.setDrawable(Resources.getDrawable("ui-chat-win-ribbon"));
            } else {
                titleLabel.setText(I18NKeys.LOSER.getKey());
                ribbon.setDrawable(Resources.getDrawable("ui-chat-lose-ribbon"));
            }
            // The preferred size depends on the drawable just set, so the layouts of the parents
            // must be redone.
            invalidateHierarchy();
        }
    }
}
