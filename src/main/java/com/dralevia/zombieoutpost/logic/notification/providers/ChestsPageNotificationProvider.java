/*
 * Counts the player's unopened chests for a chest page badge, and hides that count until the
 * chests tutorial feature is active. updateNotificationCount sums chest counts from the save,
 * while getNotificationCount gates the result by feature state. Chest list changes and chest opens
 * ask NotificationsManager to refresh. Activating ChestsFeature forces a refresh, so a count that
 * was held back before unlock is then shown.
 */
package com.dralevia.zombieoutpost.logic.notification.providers;

import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.aq.ChestOpenEvent;
import com.dralevia.engine.events.list.FeatureActivatedEvent;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.data.ChestData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.ChestListUpdated;
import com.dralevia.zombieoutpost.logic.tutorial.features.ChestsFeature;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChestsPageNotificationProvider extends ANotificationProvider implements EventListener {

    private static final Logger log = LoggerFactory.getLogger(ChestsPageNotificationProvider.class);

    public ChestsPageNotificationProvider() {
        EventModule eventModule = API.get(EventModule.class);
        eventModule.registerEventListener(this);

        minPriority = Priority.RED;
    }

    @Override
    public int getNotificationCount() {
        // Chests notification should not appear until chests feature is unlocked.
        TutorialFeatureManager tutorialFeatureManager = API.get(TutorialFeatureManager.class);
        // Any state other than ACTIVE hides the badge, even when the stored count is above zero.
        if (tutorialFeatureManager.getFeature(ChestsFeature.class).getState() != TutorialFeatureManager.FeatureState.ACTIVE) {
            return 0;
        }

        return super.getNotificationCount();
    }

    @Override
    public void updateNotificationCount() {
        PlayerData playerData = API.get(SaveData.class).get();

        ObjectIntMap<String> chests = playerData.getChests();
        // The total is reset before summing, so each update rebuilds it from the save instead of
        // adding to the previous value.
        notificationCount = 0;

        ObjectMap<String, ChestData> chestData = GameData.get().getChestMap();
        // Example: entries a=2, asmX=3, b=0 and c=1, with c absent from the chest config, give a
        // total of 2.
        for (var entry : chests) {
            String chestName = entry.key;

            // Entries whose name begins with "asm" never count, whatever their amount.
            if (chestName.startsWith("asm")) {
                continue;

            }

            int count = entry.value;

            // Zero or negative counts are skipped, so they cannot lower the total.
            if (count <= 0) {
                continue;
            }
            if (!chestData.containsKey(chestName)) {
                // Chest key exists in save but not in chest config.
                log.warn("Chest key missing in GameData chestMap: name={}, count={}", chestName, count);
                continue;
            }
            notificationCount += count;
        }
    }


    @EventHandler
    public void onChestListUpdated(ChestListUpdated e) {
        NotificationsManager.updateNotificationState(this);
    }

    @EventHandler
    public void onChestOpenEvent(ChestOpenEvent event) {
        NotificationsManager.updateNotificationState(this);
    }

    @EventHandler
    public void onFeatureActivatedEvent(FeatureActivatedEvent e) {
        // This is an exact class comparison, so only ChestsFeature itself triggers the forced
        // refresh, not a subclass of it.
        if (e.getFeature().getClass() == ChestsFeature.class) {
            NotificationsManager.forceUpdateNotificationState(ChestsPageNotificationProvider.class);
        }
    }
}
