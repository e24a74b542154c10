/*
 * Gift chat tab that counts claimable chat gifts at RED priority. It recomputes the count on gift
 * register and unregister events and refreshes the chat dialog's tab badges when that dialog is
 * open.
 */
package com.dralevia.zombieoutpost.logic.notification.providers;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.events.chat.ChatGiftRegisteredEvent;
import com.dralevia.zombieoutpost.events.chat.ChatGiftUnregisteredEvent;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.communication.ChatDialog;
import com.dralevia.zombieoutpost.ui.communication.ChatManager;

public class ChatGiftTabNotificationProvider extends ANotificationProvider implements EventListener {
    public ChatGiftTabNotificationProvider() {
        minPriority = Priority.RED;

        API.get(EventModule.class).registerEventListener(this);
    }

    @EventHandler
    public void onGiftRegister(ChatGiftRegisteredEvent event) {
        NotificationsManager.updateNotificationState(this);
    }
    @EventHandler
    public void onGiftUnregister(ChatGiftUnregisteredEvent event) {
        NotificationsManager.updateNotificationState(this);
    }

    @Override
    public void updateNotificationCount() {
        // The count is the size of the claimable gift array, so any target set through
        // setNotificationCount is ignored.
        notificationCount = API.get(ChatManager.class).getChatGiftManager().getCurrentClaimableGifts().size;
        if (!DialogManager.dialogExists(ChatDialog.class)) {
            return;
        }
        DialogManager.get(ChatDialog.class).updateMessageTabNotifications();
    }
}
