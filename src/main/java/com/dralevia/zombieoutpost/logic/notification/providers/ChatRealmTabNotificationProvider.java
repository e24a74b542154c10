/*
 * Realm chat room unseen flag that counts every accepted message.
 */
package com.dralevia.zombieoutpost.logic.notification.providers;

public class ChatRealmTabNotificationProvider extends AChatMessageRoomNotificationProvider {
    public ChatRealmTabNotificationProvider() {
        super(NotificationShowSettings.ALL);
    }
}
