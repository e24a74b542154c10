/*
 * Renders one row of the arena fight history as a scene2d table: the opponent's avatar, name,
 * title, power and rating change, plus Share and Replay buttons. Instances come from the widget
 * pool registered in the static block and are filled by setData, which can be called again on the
 * same widget; each call overwrites the shown values and keeps the record in currentData for the
 * button callbacks. Replay asks DuelReplayManager to play the stored replay id. Share opens a
 * dialog whose world and clan actions fetch the fight result and post it to chat. Both buttons
 * start disabled and are enabled only when the replay id is reported replayable.
 */
package com.dralevia.zombieoutpost.ui.widgets.arena;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.communication.chat.achivement.activity.ActivityFightShareMessageDataModel;
import com.dralevia.zombieoutpost.data.arena.ArenaFightHistoryData;
import com.dralevia.zombieoutpost.data.arena.ArenaPlayerData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.pvpfight.DuelReplayManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.communication.ChatDialog;
import com.dralevia.zombieoutpost.ui.communication.ChatManager;
import com.dralevia.zombieoutpost.ui.communication.rooms.ChatRoomType;
import com.dralevia.zombieoutpost.ui.dialogs.FriendlyDuelShareDialog;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.PlayerAvatarWidget;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.TitleWidget;

public class PlayerAttackLogWidget extends Table {

    static {
        // Registers a factory with the shared widget pool, keyed by this class, so the pool can
        // build instances through the no-argument constructor.
        Pooling.WIDGET_POOL.addPool(PlayerAttackLogWidget::new, PlayerAttackLogWidget.class);
    }

    private static final float BUTTON_WIDTH = 188.0f;
    private static final float BUTTON_HEIGHT = 105.0f;

    private static final float TITLE_HEIGHT = 60f;
    private static final float TITLE_TOP_SPACE = 8f;

    private static final GameFont TITLE_FONT = GameFont.STROKED_20;

    private final PlayerAvatarWidget avatarWidget;
    private ILabel opponentNameLabel;
    private NameIconCountWidget pointWidget;
    private NameSpineCountWidget powerWidget;
    private TitleWidget titleWidget;
    private ShareButton shareButton;
    private ReplayButton replayButton;
    private ILabel timerLabel;
    private Image firstAttackStatusIcon;
    private Drawable attackerDrawable;
    private Drawable defenderDrawable;

    /**
     * Record shown by the last setData call, or null; the button callbacks read it, so it must
     * stay in step with what the row displays.
     */
    private ArenaFightHistoryData currentData;

    public PlayerAttackLogWidget() {
        // builds the status icon and drawables; the segment itself is not added to the layout
        constructFirstAttackSegment();
        avatarWidget = new PlayerAvatarWidget();
        Table infoSegment = constructInfoSegment();
        Table buttonsSegment = constructButtonsSegment();

        setBackground(Squircle.SQUIRCLE_40.getDrawable(Color.valueOf("#cbc8c5")));

        // Cell defaults set here apply to the three cells added after them: a 160-unit square
        // avatar, an info column that takes the spare width and height, and a button column that
        // only stretches vertically.
        pad(17.0f, 30f, 17f, 30f).defaults().space(30f);
        add(avatarWidget).size(160f);
        add(infoSegment).grow();
        add(buttonsSegment).growY();
    }

    private Table constructFirstAttackSegment() {
        // Both drawables come from the same pixel resource; only the tint differs, black for the
        // attacker and white for the defender.
        attackerDrawable = Resources.getDrawable("ui-white-pixel", Color.BLACK);
        defenderDrawable = Resources.getDrawable("ui-white-pixel", Color.WHITE);

        firstAttackStatusIcon = new Image();
        firstAttackStatusIcon.setScaling(Scaling.fit);

        Table table = new Table();

        table.setBackground(Squircle.SQUIRCLE_35_LEFT.getDrawable(Color.valueOf("#acacac")));

        table.add(firstAttackStatusIcon).size(170f).pad(40f);


        return table;
    }

    private Table constructInfoSegment() {

        opponentNameLabel = Labels.make(GameFont.BOLD_22, ColorLibrary.OLIVE_DRAB_CAMOUFLAGE.getColor(), "Player_nickname");
        // The name cell is fixed at 550 units wide below, so long names are cut off with an
        // ellipsis instead of widening the row.
        opponentNameLabel.setEllipsis(true);
        opponentNameLabel.setAlignment(Align.left);

        pointWidget = new NameIconCountWidget.Builder()
                .font(GameFont.BOLD_24).labelColor(Color.valueOf("#49403d")).nameLabelKey(I18NKeys.RANK_ARENA.getKey())
                .iconPath("ui-rank-icon").iconSize(58).iconOnly(true).build();
        pointWidget.right();
        powerWidget = new NameSpineCountWidget.Builder().font(GameFont.BOLD_24).labelColor(Color.valueOf("#49403d"))
                .iconPath("ui-power-icon").animation("idle-static").loop(false).build().addSpine(69, 0.65f, 32.0f, 0.0f).addCountLabel();
        powerWidget.left();
        titleWidget = new TitleWidget(TITLE_FONT);

        Table infoTable = new Table();
        // Every row of the info column is left-aligned with 10 units above it: name, then title,
        // then the power and rank stats.
        infoTable.defaults().left().padTop(10.0f);

        Table statsRow = new Table();
        statsRow.left().defaults().space(30f);

        statsRow.add(powerWidget);
        statsRow.add(pointWidget);

        infoTable.add(opponentNameLabel).width(550);
        infoTable.row();
        infoTable.add(titleWidget).height(TITLE_HEIGHT);
        infoTable.row();
        infoTable.add(statsRow);

        return infoTable;
    }

    private Table constructButtonsSegment() {
        replayButton = new ReplayButton();
        replayButton.setOnClick(() -> {
            // The Replay click reads the field at click time, so it plays whatever record is
            // currently bound; with no record it does nothing.
            if (currentData == null) {
                return;
            }

            DuelReplayManager manager = API.get(DuelReplayManager.class);
            manager.watchReplay(currentData.getReplayId());
        });

        shareButton = new ShareButton();
        shareButton.setOnClick(() -> {
            // Copies the field into a local so the world and clan actions, which run only after
            // the dialog is used, act on the record that was shown when Share was tapped, even if
            // setData rebinds this widget first.
            ArenaFightHistoryData currentData = this.currentData;
            if (currentData == null) {
                return;
            }

            FriendlyDuelShareDialog dialog = DialogManager.show(FriendlyDuelShareDialog.class);
            dialog.setWorldShareAction(() -> {
                DuelReplayManager manager = API.get(DuelReplayManager.class);

                // A null result means nothing is posted and no chat dialog is opened.
                manager.requestArenaFightResult(currentData, fightResult -> {
                    if (fightResult == null) {
                        return;
                    }

                    ChatManager chatManager = API.get(ChatManager.class);
                    // The chat dialog is opened only when the send reports success, and then
                    // switched to the world room so the player sees the shared fight.
                    boolean sent = chatManager.sendFightShareMessage(fightResult, currentData.getReplayId(), ActivityFightShareMessageDataModel.FightOrigin.ARENA);

                    if (sent) {
                        ChatDialog chatDialog = DialogManager.show(ChatDialog.class);
                        // DialogManager.show may return null; the room selection is then skipped.
                        if (chatDialog == null) { return; }

                        chatDialog.selectRoom(ChatRoomType.WORLD);
                    }
                });
            });

            // Same flow as the world action, but the message goes to the clan and the chat dialog
            // switches to the clan room.
            dialog.setClanShareAction(() -> {
                DuelReplayManager manager = API.get(DuelReplayManager.class);

                manager.requestArenaFightResult(currentData, fightResult -> {
                    if (fightResult == null) {
                        return;
                    }

                    ChatManager chatManager = API.get(ChatManager.class);
                    boolean sent = chatManager.sendFightShareMessageToClan(fightResult, currentData.getReplayId(), ActivityFightShareMessageDataModel.FightOrigin.ARENA);

                    if (sent) {
                        ChatDialog chatDialog = DialogManager.show(ChatDialog.class);
                        if (chatDialog == null) { return; }

                        chatDialog.selectRoom(ChatRoomType.CLAN);
                    }
                });

            });
        });

        Table table = new Table();
        // Both buttons get the same fixed 188 by 105 cell, with the group packed at the bottom
        // right of its column.
        table.right().bottom().defaults().space(20.0f).width(BUTTON_WIDTH).height(BUTTON_HEIGHT);
        table.add(shareButton);
        table.add(replayButton);

        return table;
    }

    /**
     * Swaps only the drawable of the status icon; the icon's size and scaling stay as set when it
     * was built.
     */
    public void setAttackerView() {
        firstAttackStatusIcon.setDrawable(attackerDrawable);
    }

    public void setDefenderView() {
        firstAttackStatusIcon.setDrawable(defenderDrawable);
    }

    /**
     * A null record disables both buttons and returns early, so the labels, avatar and title keep
     * the values from the previous record.
     */
    public void setData(ArenaFightHistoryData fightHistoryData) {
        currentData = fightHistoryData;

        if (fightHistoryData == null) {
            replayButton.disable();
            shareButton.disable();
            return;
        }

        updateResultView(fightHistoryData);
        updateTime(fightHistoryData);
        updateOpponentData(fightHistoryData);
        updateRankPoints(fightHistoryData.getOwnRatingChange());
        updatePowerWidget(fightHistoryData.getOpponentData().getPower());
        updateReplayButton(fightHistoryData);
    }

    /**
     * isAttack chooses the icon: true gives the attacker drawable, false the defender drawable.
     */
    private void updateResultView(ArenaFightHistoryData fightHistoryData) {
        if (fightHistoryData.isAttack()) {
            setAttackerView();
        } else {
            setDefenderView();
        }
    }

    private void updateTime(ArenaFightHistoryData fightHistoryData) {
        long time = fightHistoryData.getTime();

        long currentTimeMillis = API.get(PlatformUtils.class).Misc().currentTimeMillis();

        int seconds = (int) (currentTimeMillis - time) / 1000;

        MiscUtils.formatSeconds(seconds);
    }

    private void updateOpponentData(ArenaFightHistoryData fightHistoryData) {
        // Name, title and avatar all come from the opponent's general data; the power count comes
        // from the opponent record itself.
        ArenaPlayerData opponentData = fightHistoryData.getOpponentData();

        opponentNameLabel.setText(opponentData.getGeneralData().getUsername());
        updateTitleSegment(opponentData);
        avatarWidget.setData(opponentData.getGeneralData());
        updatePowerWidget(opponentData.getPower());
    }

    private void updateTitleSegment(ArenaPlayerData opponentData) {
        String titleName = opponentData.getGeneralData().getTitleName();
        titleWidget.setData(titleName);
    }

    /**
     * Zero and negative changes are passed to the count as a plain int, for example -12 stays -12;
     * a positive change such as 15 goes through wrapWithPlus first, so gains are shown differently
     * from losses.
     */
    private void updateRankPoints(int ratingChange) {
        if (ratingChange <= 0) {
            pointWidget.setCount(ratingChange);
        } else {
            pointWidget.setCount(MiscUtils.wrapWithPlus(ratingChange));
        }
    }

    private void updatePowerWidget(CharSequence power) {

        powerWidget.setCount(power);
    }

    /**
     * Share follows the same state as Replay, so a fight is shareable only when its replay id is
     * reported replayable.
     */
    private void updateReplayButton(ArenaFightHistoryData fightHistoryData) {

        DuelReplayManager replayManager = API.get(DuelReplayManager.class);
        boolean replayable = replayManager.isReplayable(fightHistoryData.getReplayId());

        if (replayable) {
            replayButton.enable();
            shareButton.enable();
        } else {
            replayButton.disable();
            shareButton.disable();
        }
    }

    /**
     * Base for the two row buttons: a juicy text button with a localized label and an optional
     * icon to the right of the label.
     */
    private abstract static class ActionButton extends JuicyTextButton {
        private final String iconPath;
        private Image icon;

        private ActionButton(OffsetButton.Style style, I18NKeys labelKey, String iconPath) {
            super(style, GameFont.STROKED_24, labelKey.getKey());

            this.iconPath = iconPath;

            // Each button starts disabled; setData enables it only after the replayability check.
            disable();
        }

        @Override
        protected void buildInner(Table contentTable) {
            constructLabel();

            contentTable.defaults().spaceTop(10f);
            contentTable.padRight(22f).padLeft(22f);
            // With no icon path the label fills and centres in the content; with one, the label is
            // pushed right and a 42-unit icon follows it.
            if (iconPath == null) {
                labelCell = contentTable.add(label).padBottom(10f).expand().center();
            } else {
                icon = new Image(Resources.getDrawable(iconPath), Scaling.fit);

                labelCell = contentTable.add(label).padBottom(10f).expandX().right();
                contentTable.add(icon).size(42f);
            }
        }

        @Override
        public void visuallyEnable() {
            super.visuallyEnable();

            // The icon is null when no icon path was given, as for Share, so the tint is skipped;
            // white leaves the icon's own colours unchanged.
            if (icon != null) {
                icon.setColor(Color.WHITE);
            }
        }

        @Override
        public void visuallyDisable() {
            super.visuallyDisable();

            // A disabled button tints its icon red.
            if (icon != null) {
                icon.setColor(Color.RED);
            }
        }
    }

    private static class ShareButton extends ActionButton {
        private ShareButton() {
            // Passes a null icon path, so this button shows only its label.
            super(OffsetButton.Style.YELLOW_JUICY_35_6, I18NKeys.SHARE, null);
        }
    }

    private static class ReplayButton extends ActionButton {
        private ReplayButton() {
            // Uses the arrow image as its icon, so this button gets the label-plus-icon layout.
            super(OffsetButton.Style.DARK_BLUE_JUICY_35_6, I18NKeys.REPLAY, "ui-trade-sweep-arrow-right");
        }
    }
}
