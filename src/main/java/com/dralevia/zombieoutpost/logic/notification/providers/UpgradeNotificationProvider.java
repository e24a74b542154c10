/*
 * Counts the level perks worth flagging on the upgrade notification: locked cost perks the player
 * can pay for in soft currency, plus one locked rescue perk when no locked cost perk comes before
 * it. The count is recomputed through NotificationsManager when a perk unlocks, SC changes, a
 * level starts or the rescue flag is toggled.
 */
package com.dralevia.zombieoutpost.logic.notification.providers;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.CurrencyUpdated;
import com.dralevia.zombieoutpost.data.LevelPerkData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.LevelPerkUnlockedEvent;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.GameLogic;

public class UpgradeNotificationProvider extends ANotificationProvider implements EventListener {
    /**
     * When false, locked rescue perks never add to the count; cost perks are unaffected.
     */
    private boolean rescueNotificationEnabled = true;

    public UpgradeNotificationProvider() {
        API.get(EventModule.class).registerEventListener(this);
        this.minPriority = INotificationProvider.Priority.RED;
    }

    public boolean isRescueNotificationEnabled() {
        return rescueNotificationEnabled;
    }

    @Override
    public void updateNotificationCount() {

        notificationCount = 0;
        int costPerksCount = 0;

        Array<LevelPerkData> perksList = GameData.get().getLevelData().getPerkList();
        // With no perk list the count stays 0.
        if(perksList == null) {
            return;
        }

        SaveData saveData = API.get(SaveData.class);
        for (LevelPerkData levelPerkData : perksList) {
            String name = levelPerkData.getName();
            // Perks already unlocked are matched by name in the save data and skipped.
            if(saveData.getLevelPerks().contains(name)) continue;

            LevelPerkData.PerkType perkType = levelPerkData.getPerkType();

            switch (perkType) {
                case COST:
                    // Counted whether affordable or not, since any locked cost perk ahead of a
                    // rescue perk suppresses the rescue notification.
                    costPerksCount++;
                    if(saveData.canAffordSC(GameLogic.getPerkUnlockPrice(levelPerkData))) {
                        notificationCount++;
                    }
                    break;
                case RESCUE:
                    // Counting stops at the first locked rescue perk
                    if(costPerksCount == 0 && rescueNotificationEnabled) {
                        notificationCount++;
                    }
                    return;
            }
        }
    }

    @EventHandler
    public void onLevelPerkUnlocked(LevelPerkUnlockedEvent event) {
        NotificationsManager.updateNotificationState(this);
    }

    @EventHandler
    public void onCurrencyUpdated(CurrencyUpdated currencyUpdated) {
        if(currencyUpdated.getCurrency() == Currency.SC) {
            NotificationsManager.updateNotificationState(this);
        }
    }

    @EventHandler
    public void onLevelStarted(NavigationCompletedEvent event) {
        NotificationsManager.updateNotificationState(UpgradeNotificationProvider.class);
    }

    /**
     * Re-evaluates at once so the badge reflects the new setting.
     */
    public void setRescueNotificationEnabled(boolean rescueNotificationEnabled) {
        this.rescueNotificationEnabled = rescueNotificationEnabled;
        NotificationsManager.updateNotificationState(this);
    }
}
