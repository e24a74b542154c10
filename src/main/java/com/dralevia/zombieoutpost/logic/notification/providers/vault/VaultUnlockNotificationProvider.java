/*
 * Counts permanent perks that are still locked and whose unlock price the player can pay in HC,
 * and mirrors that affordability onto the cost buttons of any registered locked-perk widgets. The
 * constructor registers with EventModule so that HC changes reach onCurrencyUpdated, which asks
 * NotificationsManager to refresh this provider. updateNotificationCount rebuilds the count from
 * zero on every pass. Widgets join and leave the lookup through register and unRegister.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.vault;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.CurrencyUpdated;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.perks.LockedVaultPerkWidget;

public class VaultUnlockNotificationProvider extends ANotificationProvider implements EventListener {
    /**
     * Widgets keyed by perk name. Only perks present here get their button badge updated, and
     * registering a second widget for the same name replaces the first.
     */
    private final ObjectMap<String, LockedVaultPerkWidget> widgets = new ObjectMap<>();

    public VaultUnlockNotificationProvider() {
        API.get(EventModule.class).registerEventListener(this);
    }

    @EventHandler
    public void onCurrencyUpdated(CurrencyUpdated event) {
        // Only HC changes can alter unlock affordability, so other currencies skip the refresh.
        if (event.getCurrency() == Currency.HC) {
            NotificationsManager.updateNotificationState(this);
        }
    }

    @Override
    public void updateNotificationCount() {
        // Reset first so repeated refreshes don't accumulate. For example, three locked perks with
        // two affordable yield 2.
        notificationCount = 0;
        for (String perkName : GameData.get().getPermanentPerks()) {

            // Already unlocked perks are neither counted nor touched on their widgets.
            if(API.get(BalanceFormulas.class).isPermanentPerkUnlocked(perkName)) {
                continue;
            }
            int permanentPerkUnlockPrice = API.get(BalanceFormulas.class).getPermanentPerkUnlockPrice(perkName);
            boolean CanAffordHC = API.get(SaveData.class).canAffordHC(permanentPerkUnlockPrice);

            if(CanAffordHC) {
                notificationCount++;
            }

            // A perk without a registered widget still counts toward the total; only the button
            // update is skipped.
            if(widgets.containsKey(perkName)) {
                CostOffsetButton costButton = widgets.get(perkName).getCostButton();
                if (CanAffordHC) {
                    // The badge takes this provider's priority before it is shown.
                    costButton.getNotificationWidget().setPriority(getPriority());
                    costButton.showNotification();
                } else {
                    costButton.hideNotification();
                }
            }
        }
    }

    public void register (LockedVaultPerkWidget widget) {
        widgets.put(widget.getPerkData().name, widget);
    }

    public void unRegister (LockedVaultPerkWidget widget) {
        widgets.remove(widget.getPerkData().name);
    }

}
