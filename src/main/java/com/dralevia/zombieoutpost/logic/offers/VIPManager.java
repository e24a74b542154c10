/*
 * Tracks VIP offer cooldowns and VIP side effects by reacting to engine events once the
 * constructor registers it with the EventModule. Each reward payload has a TimerManager timer
 * keyed by its name plus a fixed suffix. claim starts that timer for the current VIP level's
 * duration, isClaimable needs a VIP level above zero and an expired timer, and a level-up shifts
 * running timers by the change in duration. It also holds the static currency symbol and RATE used
 * for prices, scales loot shovel rewards by mission level, and grants the VIP frame on reaching
 * level 1.
 */
package com.dralevia.zombieoutpost.logic.offers;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.list.billing.BillingSKUDetailsFetchedEvent;
import com.dralevia.engine.events.list.billing.PurchaseConsumedEvent;
import com.dralevia.engine.events.payments.VIPLevelUpEvent;
import com.dralevia.engine.gameauth.payloads.purchase.PurchaseInfoChangedEvent;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.VipOfferGameData;
import com.dralevia.zombieoutpost.events.CurrencyRateChangedEvent;
import com.dralevia.zombieoutpost.logic.leaderboard.RemoteSaveDataManager;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;
import com.dralevia.zombieoutpost.logic.shop.FramePayload;
import com.dralevia.zombieoutpost.shop.and.offers.placements.shop.base.BaseShopPage;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items.VIPShopOfferWidget;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.screens.RewardsDropScreen;

import java.util.Currency;
import java.util.Locale;

public class VIPManager implements EventListener {
    private static final String VIP_TIMER_ADDON = "-vip-offer-key";
    private static final String VIP_OFFER_DESCRIPTION_ID = "des.vip-offer";
    public static final String VIP_FRAME_NAME = "vip-aura_frame";

    public static String CURRENCY_SYMBOL = "$";
    /**
     * Static and shared: onBillingSKUDetailsFetchedEvent resets it to 1 and
     * CurrencyRateResponseCallback overwrites it, and each fires CurrencyRateChangedEvent only on
     * a real change.
     */
    public static float RATE = 1f;

    public VIPManager() {
        API.get(EventModule.class).registerEventListener(this);
    }

    @EventHandler
    public void onPurchaseInfoChanged(PurchaseInfoChangedEvent event) {
        // The cast assumes whatever the shop page holds under this id is a VIPShopOfferWidget; a
        // null lookup just skips the refresh.
        BaseShopPage shopPage = PageManager.get(BaseShopPage.class);
        VIPShopOfferWidget itemById = (VIPShopOfferWidget) shopPage.getItemById(VIP_OFFER_DESCRIPTION_ID);
        if (itemById != null) {
            itemById.update();
        }
    }

    @EventHandler
    public void onPurchaseConsumedEvent(PurchaseConsumedEvent event) {
        // Same refresh as onPurchaseInfoChanged, triggered by a consumed purchase instead.
        BaseShopPage shopPage = PageManager.get(BaseShopPage.class);
        VIPShopOfferWidget itemById = (VIPShopOfferWidget) shopPage.getItemById(VIP_OFFER_DESCRIPTION_ID);
        if (itemById != null) {
            itemById.update();
        }
    }

    @EventHandler (priority = EventPriority.HIGH)
    public void onBillingSKUDetailsFetchedEvent(BillingSKUDetailsFetchedEvent event) {
        // Sets the symbol to the USD symbol as rendered for the German locale and forces RATE back
        // to 1. Unlike the callback, it fires the change event synchronously on the current
        // thread.
        Currency instance = Currency.getInstance("USD");
        CURRENCY_SYMBOL = instance.getSymbol(Locale.GERMANY);
        float oldRate = RATE;
        RATE = 1f;
        if(oldRate != RATE) {
            CurrencyRateChangedEvent.fire(RATE);
        }
    }

    /**
     * This class has a second handler for VIPLevelUpEvent (onVIPLevelUpEvent), so every level-up
     * also reaches that one.
     */
    @EventHandler
    public void onVipLevelUpEvent(VIPLevelUpEvent event) {
        refreshTimersOnLevelUp(event.oldLevel, event.level);
    }

    private void refreshTimersOnLevelUp(int oldVipLevel, int currentVipLevel) {
        VipOfferGameData vipOfferGameData = GameData.get().getVipOfferGameData();

        int timerDurationCurrent = vipOfferGameData.getDurationSeconds(currentVipLevel);
        int timerDurationOld = vipOfferGameData.getDurationSeconds(oldVipLevel);

        if (timerDurationCurrent == timerDurationOld) {
            return;
        }

        // Example: an old duration of 3600 and a new one of 2400 give a difference of 1200, so
        // each running timer gets startTimer(key, -1200, true).
        int difference = timerDurationOld - timerDurationCurrent;

        TimerManager timerManager = API.get(TimerManager.class);
        // Only the rewards of the new level are visited. Payloads whose timer has no seconds left
        // are skipped, so only running cooldowns are adjusted.
        Array<ARewardPayload> rewardsForLevel = vipOfferGameData.getRewardsForLevel(currentVipLevel);
        for (ARewardPayload payload : rewardsForLevel) {
            String payloadName = payload.getPayloadName();

            float secondsRemaining = getSecondsRemaining(payloadName);
            if (secondsRemaining <= 0) {
                continue;
            }

            timerManager.startTimer(getTimerKey(payloadName), -difference, true);
        }
    }

    /**
     * False for non-VIP players even when no timer exists; otherwise true once the payload's timer
     * reports zero or fewer seconds.
     */
    public boolean isClaimable(String payload) {
        if (!isVIPUnlocked()) {
            return false;
        }

        String timerKey = getTimerKey(payload);

        TimerManager timerManager = API.get(TimerManager.class);
        return timerManager.getSecondsRemaining(timerKey) <= 0;
    }

    public boolean isVIPUnlocked() {
        return API.get(SaveData.class).getUniversalAccount().getPurchaseInfo().getVipLevel() > 0;
    }

    /**
     * Does not check isClaimable itself; it restarts the timer with the duration for the player's
     * current VIP level.
     */
    public void claim(String payload) {
        TimerManager timerManager = API.get(TimerManager.class);

        int VIPLevel = API.get(SaveData.class).getUniversalAccount().getPurchaseInfo().getVipLevel();
        int durationSeconds = GameData.get().getVipOfferGameData().getDurationSeconds(VIPLevel);

        timerManager.startTimer(getTimerKey(payload), durationSeconds);
    }

    /**
     * For example, a payload named "x" gets the key "x-vip-offer-key"; claim, isClaimable and
     * getSecondsRemaining all look timers up through this.
     */
    public String getTimerKey(String payloadName) {
        return payloadName + VIP_TIMER_ADDON;
    }

    /**
     * Any reward that is not a LOOT_SHOVEL CurrencyPayload is returned unchanged. For a shovel
     * reward, the scaled amount is set on the object returned by makeCopy, not on the argument.
     */
    public ARewardPayload resolveVipRewardPayload(ARewardPayload reward) {
        if (!(reward instanceof CurrencyPayload)) {
            return reward;
        }

        CurrencyPayload currencyPayload = (CurrencyPayload) reward;
        if (currencyPayload.getType() != CustomCurrency.LOOT_SHOVEL) {
            return reward;
        }

        CurrencyPayload scaledPayload = CurrencyPayload.makeCopy(currencyPayload);
        int scaledAmount = getScaledVipShovelAmount(currencyPayload.getCurrencyAmount());
        scaledPayload.setCurrencyAmount(scaledAmount);
        return scaledPayload;
    }

    public int getScaledVipShovelAmount(int baseShovelAmount) {
        // A zero or negative base returns 0 without consulting game data.
        if (baseShovelAmount <= 0) {
            return 0;
        }

        int missionLevel = getCurrentMissionLevelForVipScaling();
        return GameData.get().getVipOfferGameData().getScaledShovelAmount(baseShovelAmount, missionLevel);
    }

    public int getCurrentMissionLevelForVipScaling() {
        int missionLevel = (int)API.get(SaveData.class).get().getMissionsData().getLevel();
        // The saved mission level is truncated to int, incremented and floored at 1: 0 gives 1, 4
        // gives 5, and -3 gives 1.
        return Math.max(1, missionLevel + 1);
    }


    public float getSecondsRemaining(String payloadName) {
        TimerManager timerManager = API.get(TimerManager.class);
        String timerKey = getTimerKey(payloadName);
        return timerManager.getSecondsRemaining(timerKey);
    }

    @EventHandler
    public void onVIPLevelUpEvent(VIPLevelUpEvent event) {
        // Only a level-up to exactly 1 grants the frame visibly and pushes the VIP status
        // remotely; every other level returns here.
        if (event.level != 1) {
            return;
        }

        grantVipFrame(false);
        RemoteSaveDataManager.updateVipStatus();
    }

    public void grantVipFrame(boolean silent) {
        // Returns early when the frame is already unlocked, so repeated level-ups or calls show no
        // duplicate reward.
        if (API.get(SaveData.class).get().getMissionsData().getUnlockedFrames().contains(VIP_FRAME_NAME)) {
            return;
        }

        FramePayload payload = new FramePayload();
        payload.setOrigin("vip");
        payload.setOriginType("reward");
        payload.setName(VIP_FRAME_NAME);
        payload.silentGrant();
        payload.setSourceActor(GameUI.get().getRootUI());

        // With silent true the method ends after building the payload and calling silentGrant.
        // Otherwise it opens RewardsDropScreen with that single payload.
        if (!silent) {
            Array<ARewardPayload> data = new Array<>();
            data.add(payload);
            RewardsDropScreen rewardsDropScreen = CustomScreenManager.get(RewardsDropScreen.class);
            rewardsDropScreen.setData(data);
            CustomScreenManager.show(RewardsDropScreen.class);
        }
    }
}
