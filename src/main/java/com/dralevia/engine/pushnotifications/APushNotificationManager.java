/*
 * Keeps a name-keyed map of push notifications, filled by the subclass's registerAllNotifications
 * while the base constructor runs.
 */
package com.dralevia.engine.pushnotifications;

import com.badlogic.gdx.utils.ObjectMap;

public abstract class APushNotificationManager {

    private final ObjectMap<String, APushNotification> pushNotificationsMap = new ObjectMap<>();

    public ObjectMap<String, APushNotification> getPushNotificationsMap() {
        return pushNotificationsMap;
    }

    public APushNotificationManager() {
        // This runs inside the base constructor, before the subclass's own field initializers have
        // run.
        registerAllNotifications();
    }

    protected void registerPushNotification(String name, APushNotification notification) {
        // A second notification under the same name replaces the first.
        pushNotificationsMap.put(name, notification);
    }

    protected abstract void registerAllNotifications();

}
