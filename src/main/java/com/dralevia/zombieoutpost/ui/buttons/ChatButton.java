/*
 * A main-UI chat icon button that shows one chat message popup beside itself. showPopup scales the
 * popup in, holds it for POPUP_SHOW_TIME seconds and then calls hidePopup. hidePopup scales it
 * out, removes it, resets state and fires ChatPopupFinishedEvent. Clicking the popup fires
 * ChatPopupClickedEvent and removes it at once through forceHide. forceFinish removes it and fires
 * the finished event immediately. state moves from QUEUED to SHOWING and back to NOT_QUEUED as the
 * animation progresses.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.communication.chat.ChatMessageDataModel;
import com.dralevia.zombieoutpost.events.ChatPopupClickedEvent;
import com.dralevia.zombieoutpost.events.ChatPopupFinishedEvent;
import com.dralevia.zombieoutpost.ui.communication.chat.popup.APopupWidget;

public class ChatButton extends MainUIIconButton {

    private static final float POPUP_SHOW_TIME = 3f;

    /**
     * The popup currently attached to this button. hidePopup clears it to null after its scale-out
     * completes.
     */
    private APopupWidget<?> currentPopupWidget;
    private PopupState state = PopupState.NOT_QUEUED;

    public enum PopupState {
        SHOWING, QUEUED, NOT_QUEUED
    }

    public ChatButton() {
        super(OffsetButton.Style.YELLOW_35_20, "ui-chat-icon");
    }

    public PopupState getState() {
        return state;
    }

    public void showPopup(APopupWidget<ChatMessageDataModel> popupWidget) {
        this.state = PopupState.QUEUED;//NOTE we set "queued" even when we actually start showing the popup
                                        // but before it finishes to due to the animation.

        currentPopupWidget = popupWidget;
        // This drops any show or hide actions left over if the same widget instance is shown
        // again.
        popupWidget.clearActions();
        popupWidget.addListener(popupListener);
        popupWidget.pack();
        // The width is the popup's own preferred width, and the height matches the button's
        // preferred height.
        popupWidget.setSize(popupWidget.getPrefWidth(), getPrefHeight());

        // With a left origin, the scale animation grows the popup outward from its left edge.
        popupWidget.setOrigin(Align.left);

        popupWidget.setTouchable(Touchable.enabled);
        // Coordinates are local to this button: 35 units past its right edge and 20 up from its
        // bottom.
        popupWidget.setPosition(getWidth() + 35, 20);
        // Transform must be on for the scale to render. It is switched off once the popup is fully
        // scaled in and switched on again in hidePopup.
        popupWidget.setTransform(true);
        popupWidget.setScale(0f);

        addActor(popupWidget);

        //Play sound
        popupWidget.addAction(Actions.sequence(
                Actions.run(() -> AudioManager.controller().postGlobalEvent(945188911L)),
                Actions.scaleTo(1f, 1f, 0.3f, Interpolation.swingOut),
                Actions.run(() -> {
                    state = PopupState.SHOWING;
                    popupWidget.setTransform(false);
                }),
                Actions.delay(POPUP_SHOW_TIME),
                Actions.run(this::hidePopup)
        ));
    }

    public void hidePopup() {
        // Touch is disabled first, so the popup cannot be clicked while it shrinks.
        currentPopupWidget.setTouchable(Touchable.disabled);
        currentPopupWidget.setTransform(true);
        currentPopupWidget.addAction(Actions.sequence(
                Actions.scaleTo(0f, 0f, 0.3f, Interpolation.swingIn),
                Actions.run(() -> {
                    // This cleanup runs only after the scale-out finishes, so state stays SHOWING
                    // or QUEUED until then.
                    currentPopupWidget.remove();
                    currentPopupWidget = null;
                    state = PopupState.NOT_QUEUED;
                    API.get(EventModule.class).quickFire(ChatPopupFinishedEvent.class);
                })
        ));
    }

    public void forceFinish() {
        forceHide();
        API.get(EventModule.class).quickFire(ChatPopupFinishedEvent.class);
    }

    /**
     * The popup is removed without animation. currentPopupWidget is left set, and the removed
     * widget's pending actions no longer run, so hidePopup's finished event is never fired for it.
     */
    private void forceHide() {
        this.state = PopupState.NOT_QUEUED;
        currentPopupWidget.remove();
    }

    private final ClickListener popupListener = new ClickListener() {
        @Override
        public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
            // Stopping the event keeps the touch from bubbling up to this button's own listeners.
            // Returning true claims the touch so touchUp is delivered.
            event.stop();
            return true;
        }

        @Override
        public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
            if (currentPopupWidget == null) return;
            ChatClient.MessageData messageData = currentPopupWidget.getMessageData();
            // Nothing is fired for a popup without message data. In that case the popup stays up
            // and hides on its normal schedule.
            if (messageData == null) return;

            ChatPopupClickedEvent.fire(messageData);
            forceHide();

            super.touchUp(event, x, y, pointer, button);
        }
    };
}
