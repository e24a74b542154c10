/*
 * Offers a single notification when the configured free arena fight ticket claim can be used, and
 * refreshes itself whenever the fight voucher balance changes.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.missions.arena;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.game.CostConfigurationGameData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

/**
 * Shows one red notification while the free fight voucher claim is available and monitors fight voucher changes
 */
public class ArenaFreeFightVoucherNotificationProvider extends ANotificationProvider implements EventListener {

    public ArenaFreeFightVoucherNotificationProvider() {
        minPriority = INotificationProvider.Priority.RED;

        API.get(EventModule.class).registerEventListener(this);
    }

    /**
     * The count stays at 0 unless a claim cost is configured, that cost is out of cooldown and the
     * fight voucher limit has not been reached; only when every check passes is it set to 1.
     */
    @Override
    public void updateNotificationCount() {
        notificationCount = 0;

        Cost cost = GameData.get().getCostConfigData().getConfigMap().get(CostConfigurationGameData.CostConfigType.ARENA_FREE_FIGHT_TICKET_CLAIM);

        if (cost == null) return;

        if (cost.isInCooldown()) return;

        // A full voucher balance hides the claim even when the claim is off cooldown.
        if (CustomCurrency.limitReached(CustomCurrency.FIGHT_VOUCHER)) return;

        notificationCount = 1;
    }

    @EventHandler
    public void onMissionCurrencyChanged(MissionCurrencyChangedEvent event) {
        // Voucher changes can move the balance to or away from the limit, so they trigger a
        // refresh.
        if (CustomCurrency.FIGHT_VOUCHER == event.getCurrencyType()) {
            NotificationsManager.updateNotificationState(this);
        }
    }

}
