/*
 * Notification whose delay is the remaining time of the "shupd2" timer. Its title and channel
 * title are built through Localization on each call instead of being taken from the keys passed to
 * the constructor.
 */
package com.dralevia.zombieoutpost.pushnotifications;

import com.dralevia.engine.api.API;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.pushnotifications.APushNotification;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class ShovelUpgradePushNotification extends APushNotification {

    public ShovelUpgradePushNotification() {
        super(
                "SHOVEL_UPGRADE",
                 "shovel_upgrade",
                 3,
                 I18NKeys.NOTIF_SHOVELS_TITLE.getKey(),
                 I18NKeys.NOTIF_SHOVELS_DESC.getKey(),
                 false,
                 I18NKeys.NOTIF_SHOVELS_DESC.getKey()
        );
    }

    @Override
    public int getDelayInSeconds() {
        TimerManager timerManager = API.get(TimerManager.class);
        return (int) timerManager.getSecondsRemaining("shupd2");
    }

    @Override
    public CharSequence getNotificationTitleText() {
        // The title shows the stored shovel level plus two: a saved level of 3 formats the title
        // with 5.
        int level = API.get(SaveData.class).get().getMissionsData().getShovelLevel() + 2;
        final Localization localization = API.get(Localization.class);

        return localization.format(I18NKeys.NOTIF_SHOVELS_READY_TO_CLAIM_TITLE.getKey(), level);
    }

    @Override
    public CharSequence getChannelTitleText() {
        // The channel title is the translated shovel upgrade text, looked up again on every call.
        final Localization localization = API.get(Localization.class);

        return localization.getTranslatedKey(I18NKeys.SHOVEL_UPGRADE.getKey());
    }
}
