/*
 * Counts the zombie-hunt redeemable rewards whose cost SaveData can currently afford, and keeps
 * those rewards in a set that callers read through getActiveNotifs. A refresh is requested
 * whenever a currency in NEEDED_CURRENCIES changes. ZombieHuntNotificationProvider also requests
 * one on voucher changes. Each refresh rebuilds the set and the count together, so they always
 * match after an update.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.missions.zombiehunt;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.ZombieHuntGameData;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.game.gamelogic.ZombieHuntSystem;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

public class ZombieHuntRedeemNotifProvider extends ANotificationProvider implements EventListener {

    /**
     * Filled by the static block at the end of the class. Being final fixes only the reference, so
     * the set's contents can still change.
     */
    public static final ObjectSet<ICurrency> NEEDED_CURRENCIES;

    /**
     * Rebuilt from scratch on each updateNotificationCount. getActiveNotifs hands out this same
     * instance, so anyone holding it sees it cleared and refilled.
     */
    private ObjectSet<ZombieHuntGameData.RedeemableRewardData> activeNotifs = new ObjectSet<>();

    public ZombieHuntRedeemNotifProvider() {
        API.<EventModule>get(EventModule.class).registerEventListener(this);
        // Sets the inherited field instead of overriding getMinPriority as the sibling providers
        // do.
        minPriority = INotificationProvider.Priority.RED;
    }

    public ObjectSet<ZombieHuntGameData.RedeemableRewardData> getActiveNotifs() {
        return activeNotifs;
    }

    @EventHandler
    public void onCurrencyChanged(MissionCurrencyChangedEvent event) {
        // Currencies outside NEEDED_CURRENCIES cause no refresh.
        if (NEEDED_CURRENCIES.contains(event.getCurrencyType())) {
            NotificationsManager.updateNotificationState(this);
        }
    }

    @Override
    public void updateNotificationCount() {
        notificationCount = 0;
        // Clearing first drops rewards that were affordable at the previous refresh but no longer
        // are.
        activeNotifs.clear();

        Array<ZombieHuntGameData.RedeemableRewardData> all = ZombieHuntSystem.getConfig().getRedeemRewards();
        SaveData saveData = API.get(SaveData.class);

        for (ZombieHuntGameData.RedeemableRewardData rewardData : all) {
            // Each reward is checked on its own against the current balance, with no spending in
            // between. Two rewards that each cost the whole balance both count.
            boolean canAfford = saveData.canAfford(rewardData.getCost());
            if (canAfford) {
                activeNotifs.add(rewardData);
            }
        }

        // The count equals the set size. For example, five configured rewards with two affordable
        // give 2. Rewards equal under equals and hashCode collapse into one set entry and count
        // once.
        notificationCount = activeNotifs.size;
    }

    static {
        // Static initialization runs once per class load, before any instance is built, so the
        // event handler always finds the set filled.
        NEEDED_CURRENCIES = new ObjectSet<>();
        NEEDED_CURRENCIES.clear();
        NEEDED_CURRENCIES.add(CustomCurrency.COMMON_MARBLE);
        NEEDED_CURRENCIES.add(CustomCurrency.RARE_MARBLE);
        NEEDED_CURRENCIES.add(CustomCurrency.EPIC_MARBLE);
        NEEDED_CURRENCIES.add(CustomCurrency.LEGENDARY_MARBLE);
    }
}
