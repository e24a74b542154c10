/*
 * World chat room unseen flag that counts every accepted message.
 */
package com.dralevia.zombieoutpost.logic.notification.providers;

public class ChatWorldTabNotificationProvider extends AChatMessageRoomNotificationProvider {
    public ChatWorldTabNotificationProvider() {
        super(NotificationShowSettings.ALL);
    }

}
