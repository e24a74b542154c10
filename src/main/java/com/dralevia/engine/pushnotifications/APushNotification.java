/*
 * Holds a push notification's fixed identity and its title and description keys, and turns those
 * keys into display text through Localization for both the notification and its channel.
 * Subclasses supply getDelayInSeconds, which register and update read anew on each call. register,
 * update and cancel all hand the notification to the platform's push notification handler, which
 * owns the actual scheduling and applies the save-data checks.
 */
package com.dralevia.engine.pushnotifications;

import com.dralevia.engine.api.API;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.platform.PlatformUtils;

import java.io.Serializable;

public abstract class APushNotification implements Serializable {

    private final String name;
    private final String channelId;

    /**
     * We do not use a time based ID.
     * */
    private final int notificationId;

    private final String title;
    private final String description;

    private final boolean toggleable;
    private final String rowDescription;

    public String getName() {
        return name;
    }

    public String getChannelId() {
        return channelId;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isToggleable() {
        return toggleable;
    }

    public String getRowDescription() {
        return rowDescription;
    }

    protected APushNotification(String name, String channelId, int notificationId, String title, String description, boolean toggleable, String rowDescription) {
        this.name = name;
        this.channelId = channelId;
        this.notificationId = notificationId;
        this.title = title;
        this.description = description;
        this.toggleable = toggleable;
        this.rowDescription = rowDescription;
    }

    public CharSequence getNotificationTitleText() {
        return API.get(Localization.class).getTranslatedKey(title);
    }

    public CharSequence getNotificationDescriptionText() {
        return API.get(Localization.class).getTranslatedKey(description);
    }

    /**
     * Channel text reuses the notification's title and description keys, so channel and
     * notification show the same translations.
     */
    public CharSequence getChannelTitleText() {
        return API.get(Localization.class).getTranslatedKey(title);
    }

    public CharSequence getChannelDescriptionText() {
        return API.get(Localization.class).getTranslatedKey(description);
    }


    public void register() {
        // The delay goes to the handler's registerNotification unchanged, so unlike update it
        // skips the notifications-on check, the toggle check and the morning shift.
        API.get(PlatformUtils.class).PushNotificationHandler().registerNotification(this, getDelayInSeconds());
    }

    public void update() {
        final int delay = getDelayInSeconds();
        // A delay of 0 returns before the handler is reached, so any notification already
        // scheduled stays as it was. Any other delay goes through the handler's
        // updateNotification, which cancels and then re-registers.
        if(delay == 0) return;
        API.get(PlatformUtils.class).PushNotificationHandler().updateNotification(this, delay);
    }

    /**
     * Seconds from now until delivery; read at call time by register and update.
     */
    public abstract int getDelayInSeconds();

    public void cancel() {
        API.get(PlatformUtils.class).PushNotificationHandler().cancelNotification(this);
    }


}
