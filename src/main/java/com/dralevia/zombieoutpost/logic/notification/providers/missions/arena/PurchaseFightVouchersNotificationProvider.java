/*
 * Plugs a lazily built, daily-reset Cost of rewarded watches into LimitedRwNotificationProvider,
 * whose count is used only when the voucher balance is exactly zero. Priority follows the same
 * rank rule as ArenaFightNotificationProvider: ORANGE for ranks 1 to 3 after the fake fights, RED
 * otherwise.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.missions.arena;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.SubCost;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.data.TimeBasedResetType;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.data.arena.response.ArenaEnterResponseData;
import com.dralevia.zombieoutpost.events.ArenaDataLoadedEvent;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.logic.ArenaManager;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.LimitedRwNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

/**
 * Shows a notification if there are no fight vouchers left and rewarded video watches
 * for more fight vouchers are still available, and monitors fight voucher changes.
 */
public class PurchaseFightVouchersNotificationProvider extends LimitedRwNotificationProvider {

    private static final String SKU = "blue_voucher_purchase_sku";
    private static final String RESET_ID = "blue_voucher_rw_cooldown";

    private static final int HOARD_TICKETS_MAX_RANK = 3;

    /**
     * Built once on first access and then kept, so a later change to the remote watch limit does
     * not resize it.
     */
    private Cost<ICurrency> sharedCost;

    public Cost<ICurrency> getSharedCost() {
        if (sharedCost == null) {
            sharedCost = createSharedCost();
        }

        return sharedCost;
    }

    private static Cost<ICurrency> createSharedCost() {
        // The watch limit comes from Firebase Remote Config; a value of 0 or below leaves the
        // sub-cost array empty.
        int rcInt = API.get(PlatformUtils.class).Firebase().getRCInt("blue_voucher_rewarded_watch_limit");

        Array<SubCost<ICurrency>> costs = new Array<>();

        // One sub-cost per allowed watch, each needing one RW unit and carrying the SKU, e.g. a
        // limit of 3 builds three sub-costs.
        for (int i = 0; i < rcInt; i++) {
            SubCost subCost = new SubCost(Currency.RW, BigNumber.ONE, 1);
            subCost.setSku(SKU);
            costs.add(subCost);
        }

        // The cost uses the daily reset timer key and RESET_ID as its reset settings.
        Cost<ICurrency> sharedCost = new Cost<>(costs, false, TimeBasedResetType.DAILY_RESET.getTimerKey(), RESET_ID);

        return sharedCost;
    }

    /**
     * Any nonzero voucher balance gives 0, a negative one included; only at exactly 0 does the
     * base class count the remaining watches. ArenaFightNotificationProvider calls this directly
     * and copies the result.
     */
    @Override
    public void updateNotificationCount() {
        if (CustomCurrencyBank.getAmount(CustomCurrency.FIGHT_VOUCHER) != 0) {
            notificationCount = 0;
        } else {
            super.updateNotificationCount();
        }
    }

    @Override
    public void updateNotificationPriority() {
        minPriority = suppressSpendReminderForHighRank() ? INotificationProvider.Priority.ORANGE :  INotificationProvider.Priority.RED;
    }

    @Override
    protected Cost<ICurrency> getCost() {
        return getSharedCost();
    }

    @EventHandler
    public void onMissionCurrencyChanged(MissionCurrencyChangedEvent event) {
        if (event.getCurrencyType().equals(CustomCurrency.FIGHT_VOUCHER)) {
            NotificationsManager.updateNotificationState(this);
        }
    }

    @EventHandler
    public void onArenaDataLoaded(ArenaDataLoadedEvent e) {
        NotificationsManager.updateNotificationState(this);
    }

    /**
     * Same rank check as in ArenaFightNotificationProvider; rank 0 or missing enter data keeps
     * RED.
     */
    private boolean suppressSpendReminderForHighRank() {
        if (!ArenaManager.areFakeFightsCompleted()) {
            return false;
        }
        ArenaEnterResponseData enterData = API.get(ArenaManager.class).getCachedArenaEnterData();
        if (enterData == null) {
            return false;
        }
        int rank = enterData.getRank();
        return rank > 0 && rank <= HOARD_TICKETS_MAX_RANK;
    }

}
