/*
 * Counts the chat gifts that can be claimed now and switches the chat dialog's gift marker on when
 * at least one exists. Its minimum priority is fixed at RED.
 */
package com.dralevia.zombieoutpost.logic.notification.providers;

import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.communication.ChatDialog;
import com.dralevia.zombieoutpost.ui.communication.ChatManager;

public class ChatGiftClaimNotificationProvider extends ANotificationProvider {

    @Override
    public Priority getMinPriority() {
        return Priority.RED;
    }

    @Override
    public void updateNotificationCount() {
        final ChatManager chatManager = API.get(ChatManager.class);

        notificationCount = chatManager.getChatGiftManager().getCurrentClaimableGifts().size;

        // Runs on every update, so the marker also switches off again once the count drops to
        // zero.
        DialogManager.get(ChatDialog.class).showGiftNotification(notificationCount > 0);
    }
}
