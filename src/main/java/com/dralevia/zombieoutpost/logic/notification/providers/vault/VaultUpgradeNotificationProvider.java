/*
 * Counts unlocked permanent perks that are below their maximum and whose next upgrade the player
 * can pay in HC, and shows or hides the badge on each registered unlocked-perk widget to match.
 * Perks come from the player's saved permanentPerks map rather than the game data list, and locked
 * entries are skipped. An HC CurrencyUpdated event makes NotificationsManager refresh this
 * provider, and widgets are tracked by perk name through register and unRegister.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.vault;

import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.CurrencyUpdated;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.ui.perks.UnlockedVaultPerkWidget;

public class VaultUpgradeNotificationProvider extends ANotificationProvider implements EventListener {
    private final ObjectMap<String, UnlockedVaultPerkWidget> widgets = new ObjectMap<>();

    public VaultUpgradeNotificationProvider() {
        API.get(EventModule.class).registerEventListener(this);
    }

    @EventHandler
    public void onCurrencyUpdated(CurrencyUpdated event) {
        if (event.getCurrency() == Currency.HC) {
            NotificationsManager.updateNotificationState(this);
        }
    }

    @Override
    public void updateNotificationCount() {
        // Reset each pass so the count reflects only the current HC balance and perk levels.
        notificationCount = 0;
        PlayerData playerData = API.get(SaveData.class).get();
        ObjectIntMap<String> permanentPerks = playerData.permanentPerks.get();
        for (ObjectIntMap.Entry<String> permanentPerk : permanentPerks) {
            String perkName = permanentPerk.key;

            if(!API.get(BalanceFormulas.class).isPermanentPerkUnlocked(perkName)) {
                continue;
            }
            int permanentPerkUpgradePrice = API.get(BalanceFormulas.class).getPermanentPerkUpgradePrice(perkName);
            // Maxed perks short-circuit before the HC check, so they never count and their badge
            // is hidden even when the price is affordable.
            boolean CanAffordHC = !API.get(BalanceFormulas.class).isPermanentPerkMaxed(perkName) &&
                    API.get(SaveData.class).canAffordHC(permanentPerkUpgradePrice);

            if(CanAffordHC) {
                notificationCount++;
            }

            // Perks without a registered widget still count; only the badge toggle is skipped.
            if(widgets.containsKey(perkName)) {
                UnlockedVaultPerkWidget widget = widgets.get(perkName);
                if(CanAffordHC) {
                    widget.showNotification();
                } else {
                    widget.hideNotification();
                }
            }
        }
    }

    public void register (UnlockedVaultPerkWidget widget) {
        widgets.put(widget.getPerkData().name, widget);
    }

    public void unRegister (UnlockedVaultPerkWidget widget) {
        widgets.remove(widget.getPerkData().name);
    }

}
