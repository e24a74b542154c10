/*
 * Tracks whether a chat room has a message the player has not seen, and reports it as a count of 0
 * or 1. messageListReceived is given a message uid. The first accepted uid only sets a baseline,
 * and any later different uid marks the room unseen. registerSeen clears the flag. Each change
 * calls NotificationsManager.updateNotificationState, and updateNotificationCount turns the flag
 * into the count and refreshes the chat dialog tabs if that dialog is open. The constructor
 * registers the instance for events so that a completed navigation also triggers a state update.
 */
package com.dralevia.zombieoutpost.logic.notification.providers;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.communication.chat.basic.BasicChatMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.emoji.EmojiChatMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.support.SupportMessageChatDataModel;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.communication.ChatDialog;
import com.dralevia.zombieoutpost.ui.communication.ChatManager;
import com.dralevia.zombieoutpost.ui.communication.ChatMessageInfo;

public abstract class AChatMessageRoomNotificationProvider extends ANotificationProvider implements EventListener {
    /**
     * ALL lets any accepted message mark the room unseen. SYSTEM_ONLY makes messageListReceived
     * ignore messages unless their room id ends with ".activity".
     */
    protected enum NotificationShowSettings {
        ALL,
        SYSTEM_ONLY,
    }

    private final NotificationShowSettings notificationShowSettings;
    private String lastSeenMessageUid;
    /**
     * Starts true, so nothing is shown until a uid that differs from the baseline arrives.
     */
    private boolean seen = true;

    protected AChatMessageRoomNotificationProvider(NotificationShowSettings notificationShowSettings) {
        this.notificationShowSettings = notificationShowSettings;

        API.get(EventModule.class).registerEventListener(this);
    }

    public final void registerSeen() {
        registerSeen(lastSeenMessageUid);
    }

    /**
     * A null uid keeps the previous baseline but still clears the unseen flag.
     */
    public final void registerSeen(String uid) {
        if (uid != null) {
            lastSeenMessageUid = uid;
        }
        seen = true;
        NotificationsManager.updateNotificationState(this);
    }

    public final void messageListReceived(String uid) {
        if (uid == null) {
            return;
        }
        NotificationShowSettings notificationShowSettings = resolveNotificationShowSettings(uid);

        // Null means the message is unknown, is not one of the three chat data models, or has no
        // message data. Such uids are ignored and do not change the baseline.
        if (notificationShowSettings == null) {
            return;
        }

        if (notificationShowSettings == NotificationShowSettings.SYSTEM_ONLY) {
            return;
        }

        // The first accepted uid only records a baseline, so messages already present at first
        // load do not raise a notification.
        if (lastSeenMessageUid == null) {
            lastSeenMessageUid = uid;
            return;
        }

        // Receiving the same uid again, for example when the list is re-sent after registerSeen,
        // does not raise the flag again.
        if (uid.equals(lastSeenMessageUid)) {
            return;
        }

        lastSeenMessageUid = uid;
        seen = false;
        NotificationsManager.updateNotificationState(this);
    }

    @Override
    public void updateNotificationCount() {
        // Rooms that should not count report 0 but keep their seen flag, so the count comes back
        // once shouldCountRoom returns true.
        if (!shouldCountRoom()) {
            notificationCount = 0;
            refreshDialogTabs();
            return;
        }
        // Capped at 1: three new messages still give a count of 1.
        notificationCount = seen ? 0 : 1;
        refreshDialogTabs();
    }


    @EventHandler
    public final void onNavigationCompleted(NavigationCompletedEvent event) {
        NotificationsManager.updateNotificationState(this);
    }

    private NotificationShowSettings resolveNotificationShowSettings(String uid) {
        ChatMessageInfo messageInfo = API.get(ChatManager.class).getMessageInfoByUid(uid);

        if (messageInfo == null) {
            return null;
        }

        if (!(messageInfo.getDataModel() instanceof BasicChatMessageDataModel || messageInfo.getDataModel() instanceof EmojiChatMessageDataModel || messageInfo.getDataModel() instanceof SupportMessageChatDataModel)) {
            return null;
        }

        if (messageInfo.getMessageData() == null) {
            return null;
        }

        String roomId = messageInfo.getMessageData().getRoomId();
        // A room id ending in ".activity" overrides the configured setting with ALL.
        if (roomId != null && roomId.endsWith(".activity")) {
            return NotificationShowSettings.ALL;
        }

        return notificationShowSettings;
    }

    private void refreshDialogTabs() {
        if (!DialogManager.dialogExists(ChatDialog.class)) {
            return;
        }

        DialogManager.get(ChatDialog.class).updateMessageTabNotifications();
    }

    /**
     * Hook that subclasses override to hide the room's count based on game state.
     */
    protected boolean shouldCountRoom() {
        return true;
    }
}
