/*
 * Activity room that shows messages for the ACTIVITY type and puts a claim-all button in its
 * footer. The constructor registers the room with the event module so its gift handlers run, and
 * registers the button with the notification manager under the activity tab provider. The button
 * looks enabled only while the gift manager has claimable gifts; that state is refreshed when the
 * footer is shown, when the room is shown, and on each gift register or unregister event. A click
 * claims all gifts, doing nothing when none are claimable.
 */
package com.dralevia.zombieoutpost.ui.communication.rooms;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.events.chat.ChatGiftRegisteredEvent;
import com.dralevia.zombieoutpost.events.chat.ChatGiftUnregisteredEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.notification.providers.ChatActivityTabNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.communication.ChatManager;

public class ChatActivityContent extends AMessageDisplayRoom implements EventListener {

    private final TextOffsetButton claimAllButton;

    public ChatActivityContent() {
        API.get(EventModule.class).registerEventListener(this);

        claimAllButton = new JuicyTextButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_28, I18NKeys.CLAIM_ALL.getKey());
        NotificationsManager.registerButton(ChatActivityTabNotificationProvider.class, claimAllButton);
        claimAllButton.setOnClick(() -> {
            // Checked again on click because the enabled look is only visual and does not block
            // the click.
            if (API.get(ChatManager.class).getChatGiftManager().getCurrentClaimableGifts().isEmpty()) return;
            API.get(ChatManager.class).getChatGiftManager().claimAll();
        });
    }

    @Override
    public void constructFooterContent(Table footer) {
        footer.pad(50f, 30f, 50f, 30f);
        footer.setBackground(Squircle.SQUIRCLE_35_TOP.getDrawable(Color.valueOf("#dbc4b4")));

        // The footer gets its own padding and background here instead of using the base message
        // box.
        footer.add(claimAllButton).minWidth(450f).height(200f);
    }

    @Override
    public void onFooterContentShown() {
        updateClaimAllButtonState();
    }

    @Override
    public void onShow() {
        super.onShow();
        updateClaimAllButtonState();
    }

    @EventHandler
    public void onGiftRegistered(ChatGiftRegisteredEvent event) {
        updateClaimAllButtonState();
    }

    @EventHandler
    public void onGiftUnregistered(ChatGiftUnregisteredEvent event) {
        updateClaimAllButtonState();
    }

    @Override
    public ChatRoomType getChatRoomType() {
        return ChatRoomType.ACTIVITY;
    }

    /**
     * Any count above zero enables the look; zero disables it.
     */
    private void updateClaimAllButtonState() {
        int claimableCount = API.get(ChatManager.class).getChatGiftManager().getCurrentClaimableGifts().size;
        claimAllButton.setVisuallyEnabled(claimableCount > 0);
    }
}
