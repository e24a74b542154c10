/*
 * Builds the zombie hunt row in the mission list from name, hunt style, voucher currency and
 * progress parts, opens the zombie hunt page on click and registers with the notifications manager
 * under the zombie hunt provider. The progress label shows a boss level derived from the saved win
 * count.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.game.gamelogic.ZombieHuntSystem;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.zombiehunt.ZombieHuntNotificationProvider;
import com.dralevia.zombieoutpost.ui.PageManager;

public class ZombieHuntMissionsRowWidget extends AMissionRowWidget {

    public ZombieHuntMissionsRowWidget() {
        // The parts are added before the name and progress labels are read below.
        addName();
        setStyle(MissionWidgetStyle.HUNT);
        addCurrency(CustomCurrency.ZOMBIE_HUNT_VOUCHER);
        addProgress();
        getNameLabel().setText(I18NKeys.ZOMBIE_HUNT.getKey());
        setOnClick(() -> PageManager.show(PageManager.get(ZombieHuntPage.class)));
        reevaluate();

        NotificationsManager.registerButton(ZombieHuntNotificationProvider.class, this);
    }

    /**
     * Reads the saved zombie hunt win count, turns it into a boss level string and formats it into
     * the progress label; it can be called again to refresh the row after more wins.
     */
    public void reevaluate() {
        String bossLevel = ZombieHuntSystem.getBossLevelFormated(API.get(SaveData.class).get().getZombieHuntSaveData().getWinCount());
        getProgressLabel().format(bossLevel);
    }
}
