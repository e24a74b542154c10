/*
 * Activity chat tab that counts claimable chat gifts at RED priority, using SYSTEM_ONLY room
 * settings. Gift register and unregister events trigger a state update. Its
 * updateNotificationCount replaces the parent's 0 or 1 unseen flag with the gift count, so unseen
 * messages do not affect this count.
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

public class ChatActivityTabNotificationProvider extends AChatMessageRoomNotificationProvider implements EventListener {
    public ChatActivityTabNotificationProvider() {
        super(NotificationShowSettings.SYSTEM_ONLY);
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
        // The count equals the number of currently claimable gifts, for example 3 gifts give 3, no
        // matter what the seen flag or shouldCountRoom say.
        notificationCount = API.get(ChatManager.class).getChatGiftManager().getCurrentClaimableGifts().size;
        // The tab badges are refreshed only while the chat dialog exists.
        if (!DialogManager.dialogExists(ChatDialog.class)) {
            return;
        }
        DialogManager.get(ChatDialog.class).updateMessageTabNotifications();
    }
}
