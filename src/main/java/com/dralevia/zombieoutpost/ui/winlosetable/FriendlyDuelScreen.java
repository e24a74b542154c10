/*
 * Shows the result of a friendly duel: a dark overlay with a win or lose banner, both players'
 * result widgets around a versus icon, and a button row. The constructor builds the layout once,
 * and setData fills it for each new result. setData also stores the result, which the share button
 * uses later. The share button appears only when FriendlyDuelManager allows sharing that result.
 * Sharing opens a dialog with a world choice and a clan choice. Each choice requests a replay id,
 * sends a chat message, and then closes the screen and opens chat in the matching room.
 */
package com.dralevia.zombieoutpost.ui.winlosetable;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.arena.response.ArenaFightResponseData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.pvpfight.FriendlyDuelManager;
import com.dralevia.zombieoutpost.logic.shim.fightsim.ArenaFightResult;
import com.dralevia.zombieoutpost.logic.shim.fightsim.FightSimResult;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.communication.ChatDialog;
import com.dralevia.zombieoutpost.ui.communication.ChatManager;
import com.dralevia.zombieoutpost.ui.communication.rooms.ChatRoomType;
import com.dralevia.zombieoutpost.ui.customScreens.ACustomScreen;
import com.dralevia.zombieoutpost.ui.dialogs.FriendlyDuelShareDialog;
import com.dralevia.zombieoutpost.ui.widgets.arena.ArenaPlayerResultWidget;
import com.dralevia.zombieoutpost.ui.widgets.fight.WinLoseAnimatedWidget;

public class FriendlyDuelScreen extends ACustomScreen {

    private static final float PLAYER_RESULT_TOP_SPACE = 400F;
    private static final float ACTIONS_TOP_SPACE = 200F;
    private static final float CONTENT_BOTTOM_PADDING = 600F;

    private final WinLoseAnimatedWidget winLoseAnimatedWidget = new WinLoseAnimatedWidget();
    private final ArenaPlayerResultWidget ownResultWidget = new ArenaPlayerResultWidget();
    private final ArenaPlayerResultWidget opponentResultWidget = new ArenaPlayerResultWidget();
    /**
     * Kept as a field so updateShareButtonState can trigger a relayout after it resizes the cells.
     */
    private final Table actionSegment;

    /**
     * These three are assigned inside constructActionSegment, which the constructor calls.
     * updateShareButtonState needs them to be non-null.
     */
    private JuicyTextButton shareButton;
    private Cell<JuicyTextButton> shareButtonCell;
    private Cell<JuicyTextButton> okayButtonCell;
    /**
     * The result last passed to setData, possibly null. The share callbacks read this field when
     * they run, not when they are created, so a later setData changes what gets shared.
     */
    private ArenaFightResult currentResult;

    public FriendlyDuelScreen() {
        ownResultWidget.setShowRankPointChange(false);
        opponentResultWidget.setShowRankPointChange(false);
        // Built before anything else runs so the actionSegment field and the button and cell
        // fields are all set.
        actionSegment = constructActionSegment();

        setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#000000bf")));

        padBottom(CONTENT_BOTTOM_PADDING);

        add(winLoseAnimatedWidget).expandY().bottom();
        row();
        add(constructResultSegment()).spaceTop(PLAYER_RESULT_TOP_SPACE);
        row();
        add(actionSegment).spaceTop(ACTIONS_TOP_SPACE).growX();
    }

    public void setData(ArenaFightResult arenaFightResult) {
        // Stored, and the share button state refreshed, before the null check, so even a null
        // result updates the share button.
        currentResult = arenaFightResult;
        updateShareButtonState();

        if (arenaFightResult == null) {
            return;
        }

        // Any result other than WIN plays the lose animation.
        if (arenaFightResult.getFightResult() == FightSimResult.FightResult.WIN) {
            winLoseAnimatedWidget.playWinAnimation();
        } else {
            winLoseAnimatedWidget.playLoseAnimation();
        }

        ArenaFightResponseData arenaFightData = arenaFightResult.getArenaFightData();
        // Missing arena data gives zero for each value; for example, null data shows 0 points and
        // a change of 0 for both players.
        int ownPoints = arenaFightData == null ? 0 : arenaFightData.getOwnPoints();
        int ownPointsDelta = arenaFightData == null ? 0 : arenaFightData.getOwnPointsChange();
        int opponentPoints = arenaFightData == null ? 0 : arenaFightData.getOpponentPoints();
        int opponentPointsDelta = arenaFightData == null ? 0 : arenaFightData.getOpponentPointsChange();

        ownResultWidget.setData(arenaFightResult.getOwnData(), ownPoints, ownPointsDelta);
        opponentResultWidget.setData(arenaFightResult.getOpponentData(), opponentPoints, opponentPointsDelta);
    }

    private Table constructResultSegment() {
        Image vsIcon = new Image(Resources.getDrawable("ui-arena-vs-icon"), Scaling.fit);
        Table resultSegment = new Table();
        // uniform keeps both player cells the same size so the versus icon stays centred.
        resultSegment.add(ownResultWidget).uniform();
        resultSegment.add(vsIcon).height(128).spaceLeft(66).spaceRight(66);
        resultSegment.add(opponentResultWidget).uniform();
        return resultSegment;
    }

    private Table constructActionSegment() {
        JuicyTextButton okayButton = new JuicyTextButton(OffsetButton.Style.YELLOW_JUICY_55_30,
                GameFont.STROKED_32, I18NKeys.OKAY.getKey());
        okayButton.setOnClick(() -> {
            PageManager.close();
            hide();
        });

        shareButton = new JuicyTextButton(OffsetButton.Style.BLUE_JUICY_55_30,
                GameFont.STROKED_32, I18NKeys.SHARE.getKey());
        // The dialog is opened only when both services are available; otherwise the click does
        // nothing.
        shareButton.setOnClick(() -> {
            FriendlyDuelManager manager = API.get(FriendlyDuelManager.class);
            ChatManager chatManager = API.get(ChatManager.class);

            if(manager == null || chatManager == null)
                return;

            FriendlyDuelShareDialog dialog = DialogManager.show(FriendlyDuelShareDialog.class);
            dialog.setWorldShareAction(() -> {
                // The callback gets a replay id for the stored result. If sending the chat message
                // fails, the screen stays open and nothing more happens.
                manager.requestReplayIdForFightResult(currentResult, replayId -> {
                    if (!chatManager.sendFightShareMessage(currentResult, replayId)) {
                        return;
                    }
                    // Only after a successful send does it close the page, hide this overlay, and
                    // open chat on the world room.
                    PageManager.close();
                    hide();

                    final ChatDialog chatDialog = DialogManager.show(ChatDialog.class);
                    if(chatDialog == null)
                        return;
                    chatDialog.selectRoom(ChatRoomType.WORLD);
                });
            });

            // Same flow as the world share, but the message goes to the clan and chat opens on the
            // clan room.
            dialog.setClanShareAction(() -> {
                manager.requestReplayIdForFightResult(currentResult, replayId -> {
                    if (!chatManager.sendFightShareMessageToClan(currentResult, replayId)) {
                        return;
                    }
                    PageManager.close();
                    hide();

                    final ChatDialog chatDialog = DialogManager.show(ChatDialog.class);
                    if(chatDialog == null)
                        return;
                    chatDialog.selectRoom(ChatRoomType.CLAN);
                });
            });
        });

        Table actionSegment = new Table();
        // The cells are kept so the share slot can be collapsed or restored without rebuilding the
        // table.
        shareButtonCell = actionSegment.add(shareButton).width(420F).height(200F);
        okayButtonCell = actionSegment.add(okayButton).width(420F).height(200F).spaceLeft(40F);
        return actionSegment;
    }

    private void updateShareButtonState() {
        FriendlyDuelManager manager = API.get(FriendlyDuelManager.class);
        // Sharing counts as not allowed when the manager is not registered.
        boolean canShare = manager != null && manager.canShareFightResult(currentResult);
        if (canShare) {
            shareButton.setVisible(true);
            shareButton.enable();
            shareButtonCell.width(420F).height(200F);
            // Restores the full size and the 40 gap that match the sizes set when the table was
            // built.
            okayButtonCell.spaceLeft(40F);
            // Changing cell sizes does not by itself relayout the table, so the hierarchy is
            // invalidated after each change.
            actionSegment.invalidateHierarchy();
        }
        else {
            shareButton.setVisible(false);
            shareButton.disable();
            // In a scene2d Table an invisible actor still takes up its cell. Shrinking the cell to
            // zero and removing the okay button's left gap leaves the okay button alone and
            // centred.
            shareButtonCell.width(0F).height(0F);
            okayButtonCell.spaceLeft(0F);
            actionSegment.invalidateHierarchy();
        }
    }

}
