/*
 * Event room that shows messages for the EVENT type only once the chat manager has a primary room
 * for it. Without a primary room, showing the room clears the message list and lays a join-event
 * panel over it, skipping the base onShow, so nothing is marked seen or rebuilt; with one, the
 * panel is removed and the normal show flow runs. The footer message box is disabled with a
 * join-event text when there is no primary room, otherwise enabled or switched to a reconnect view
 * by the socket state. A primary room change refreshes the footer at once if the room is shown.
 */
package com.dralevia.zombieoutpost.ui.communication.rooms;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.communication.ChatManager;

public class ChatEventContent extends AMessageDisplayRoom {

    /**
     * These field initializers run after the superclass constructor has already called
     * constructContent, so that method must not use them.
     */
    private final EnterEventView enterEventView = new EnterEventView();
    private final Table joinEventWrapper = new Table();

    public ChatEventContent() {
        // Fill-parent lets the panel cover the container even though it is added as a plain actor,
        // not into a table cell.
        joinEventWrapper.setFillParent(true);
        joinEventWrapper.add(enterEventView).expand().width(1088f);
    }

    @Override
    protected void constructContent(Table content) {
        super.constructContent(content);

        // Replaces the top padding of 15 set by the base with 50.
        messageContainer.padTop(50f);
    }

    @Override
    public void onFooterContentShown() {
        ChatManager chatManager = API.get(ChatManager.class);
        if (chatManager.getPrimaryRoomId(getChatRoomType()) == null) {
            messageBox.disableWithText(I18NKeys.CANT_CHAT_IN_CHANNEL_JOIN_EVENT.getKey());
        } else {
            if (chatManager.getClient().isSockConnected()) {
                messageBox.setEnabledView();
            } else {
                messageBox.disableWithReconnectView();
            }
        }
    }

    @Override
    public void onPrimaryRoomChanged() {
        super.onPrimaryRoomChanged();

        // A hidden room needs no refresh here, since the footer is refreshed whenever it is shown.
        if (isShown()) {
            onFooterContentShown();
        }
    }

    @Override
    public void onShow() {
        ChatManager chatManager = API.get(ChatManager.class);
        if (chatManager.getPrimaryRoomId(getChatRoomType()) == null) {
            messageContainer.clearChildren();
            // Added as an actor, so clearChildren on a later show or rebuild takes it away as
            // well.
            messageContainer.addActor(joinEventWrapper);
            enterEventView.reEvaluateView();
        } else {
            // Removing is harmless when the panel is not attached.
            joinEventWrapper.remove();

            super.onShow();
        }
    }

    @Override
    public ChatRoomType getChatRoomType() {
        return ChatRoomType.EVENT;
    }

    /**
     * Panel asking the player to enter the current event, or saying that no event is running;
     * reEvaluateView picks between the two.
     */
    private static class EnterEventView extends Table {

        private final ILabel infoLabel;
        private final TextOffsetButton enterButton;

        private final Cell<?> enterButtonCell;

        EnterEventView() {
            setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#dbc4b4")));

            infoLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#49403d"));
            infoLabel.setAlignment(Align.center);
            infoLabel.setWrap(true);

            enterButton = new TextOffsetButton(OffsetButton.Style.BLUE_PASTEL_35_30, GameFont.BOLD_36, I18NKeys.ENTER.getKey());
            enterButton.setOffset(22f);
            enterButton.getLabelCell().pad(0f);
            // Entering reuses a click on an open button in the base UI layout instead of opening
            // anything itself.
            enterButton.setOnClick(() -> GameUI.get().getBaseUILayout().getAsmLteOpenButton().triggerClick());

            top().pad(67f, 42f, 70f, 42f);
            add(infoLabel).width(900f).expandY();
            row();
            // Empty cell kept so the button can be put in or taken out without rebuilding the
            // table.
            enterButtonCell = add().minWidth(306f).expandY().spaceTop(40f);
        }

        void reEvaluateView() {
            // A null controller is taken to mean no event is running.
            if (ASMRushController.get() == null) {
                showUnavailableView();
            } else {
                showEnterView();
            }
        }

        void showEnterView() {
            infoLabel.setText(I18NKeys.ENTER_EVENT_CHAT_INFO.getKey());

            enterButtonCell.setActor(enterButton).spaceTop(40f);
        }

        void showUnavailableView() {
            infoLabel.setText(I18NKeys.NO_CURRENT_EVENTS.getKey());

            // Spacing is set to zero with the button removed, so no 40 pixel gap is left under the
            // text.
            enterButtonCell.clearActor().spaceTop(0f);
        }

    }
}
