/*
 * Tracks a cooldown timer for each VIP offer reward, keyed by the reward's payload name plus a
 * fixed suffix. Claiming starts that timer with the duration set in game data for the player's VIP
 * level. A reward can be claimed only when the VIP level is above zero and its timer has run out.
 * On a VIP level-up, running timers are shifted by the difference between the old and new
 * durations. It also keeps a shared static currency symbol and USD conversion rate, refreshed when
 * store SKU details arrive, and refreshes the shop's VIP offer widget after a purchase.
 */
package com.dralevia.zombieoutpost.logic.offers;

import com.badlogic.gdx.Gdx;
import com.dralevia.engine.EngineGameAdapter;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.list.billing.BillingSKUDetailsFetchedEvent;
import com.dralevia.engine.events.list.billing.PurchaseTokenGrantedEvent;
import com.dralevia.engine.events.payments.VIPLevelUpEvent;
import com.dralevia.engine.gameauth.GameAuth;
import com.dralevia.engine.gameauth.GameAuthErrorCodes;
import com.dralevia.engine.gameauth.GameAuthHttpResponseCallback;
import com.dralevia.engine.gameauth.payloads.CurrencyConverterPayload;
import com.dralevia.engine.gameauth.payloads.CurrencyConverterResponse;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.VipOfferGameData;
import com.dralevia.zombieoutpost.events.CurrencyRateChangedEvent;
import com.dralevia.zombieoutpost.logic.leaderboard.BackendUtil;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.pages.ShopPage;
import com.dralevia.zombieoutpost.ui.shop.VIPShopOfferWidget;

import java.util.Currency;
import java.util.Locale;

public class VIPOfferSystem implements EventListener {

    /**
     * Static and mutable so other code can read it; it is replaced by the local currency's symbol
     * each time SKU details are fetched.
     */
    public static String CURRENCY_SYMBOL = "$";
    /**
     * Local currency units per US dollar: set to 1 for USD, and left at its previous value if a
     * conversion request fails.
     */
    public static float RATE = 1f;

    /**
     * Registers in the constructor, so the event handlers below run as soon as an instance exists.
     */
    public VIPOfferSystem() {
        EventModule eventModule = API.get(EventModule.class);
        eventModule.registerEventListener(this);
    }

    /**
     * Treats the level still stored in save data as the old level and toVipLevel as the new one;
     * if save data already held the new level, both durations would be equal and nothing would
     * shift.
     */
    private void refreshTimersOnLevelUp(int toVipLevel) {
        SaveData saveData = API.get(SaveData.class);

        int currentVip = saveData.getUniversalAccount().getPurchaseInfo().getVipLevel();

        VipOfferGameData vipOfferGameData = GameData.get().getVipOfferGameData();

        int currentDurationSeconds = vipOfferGameData.getDurationSeconds(currentVip);
        int nextDurationSeconds = vipOfferGameData.getDurationSeconds(toVipLevel);

        if(currentDurationSeconds == nextDurationSeconds) {
            return;
        }

        // Example: old duration 3600 and new duration 7200 give a shift of 3600, so -3600 is
        // passed to each running timer with the true flag.
        int secondsShift = nextDurationSeconds - currentDurationSeconds;

        TimerManager timer = API.get(TimerManager.class);

        // Only rewards listed for the old level are checked, and only those with time left are
        // touched, so expired or never-claimed offers get no timer.
        for(ARewardPayload reward: vipOfferGameData.getRewardsForLevel(currentVip)) {
            String payloadName = reward.getPayloadName();
            float remainingTime = getSecondsRemaining(payloadName);

            if(remainingTime > 0) {
                String timerName = getTimerKey(payloadName);
                timer.startTimer(timerName, -secondsShift, true);
            }
        }

    }

    /**
     * Starts or restarts this payload's cooldown with the duration for the player's current VIP
     * level.
     */
    public void claim(String payloadName) {
        TimerManager timer = API.get(TimerManager.class);
        SaveData saveData = API.get(SaveData.class);
        int vipLvl = saveData.getUniversalAccount().getPurchaseInfo().getVipLevel();
        Integer duration = GameData.get().getVipOfferGameData().getDurationSeconds(vipLvl);

        timer.startTimer(getTimerKey(payloadName), duration);
    }

    public float getSecondsRemaining(String payloadName) {
        TimerManager timer = API.get(TimerManager.class);
        return timer.getSecondsRemaining(getTimerKey(payloadName));
    }

    /**
     * Appending the suffix gives each payload its own timer, separate from any timer that uses the
     * bare payload name.
     */
    public String getTimerKey(String payloadName) {
        return payloadName + VIP_TIMER_ADDON;
    }

    /**
     * A player without VIP can never claim. Otherwise any remaining time of zero or less counts as
     * ready.
     */
    public boolean isClaimable(String payloadName) {
        if(!isVIPUnlocked()) return false;
        TimerManager timer = API.get(TimerManager.class);
        float secondsRemaining = timer.getSecondsRemaining(getTimerKey(payloadName));
        return secondsRemaining <= 0;
    }

    public boolean isVIPUnlocked() {
        SaveData saveData = API.get(SaveData.class);
        int vipLvl = saveData.getUniversalAccount().getPurchaseInfo().getVipLevel();

        return vipLvl > 0;
    }

    private static final String VIP_TIMER_ADDON = "-vip-offer-key";

    /**
     * The symbol is rendered with the German locale. For USD the rate is reset to 1 without a
     * server call, and the change event fires only if the old rate differed. Other currencies ask
     * the backend for a USD-to-local conversion.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onBillingSKUDetailsFetchedEvent(BillingSKUDetailsFetchedEvent event) {

        final String currencyCode = UIUtils.getLocalCurrency();
        Currency instance = Currency.getInstance(currencyCode);
        CURRENCY_SYMBOL = instance.getSymbol(Locale.GERMANY);
        if ("USD".equals(currencyCode)) {
            float prevRate = RATE;
            RATE = 1f;
            if (prevRate != RATE) {
                CurrencyRateChangedEvent.fire(RATE);
            }
        } else {
            GameAuth gameAuth = ((EngineGameAdapter) Gdx.app.getApplicationListener()).getGameAuthStateMachine().getGameAuth();
            CurrencyConverterPayload currencyConverterPayload = new CurrencyConverterPayload();
            currencyConverterPayload.setCurrency("USD");
            currencyConverterPayload.setTargetCurrency(currencyCode);

            // On failure only a log line is printed and RATE keeps its old value; retry notices
            // are ignored.
            gameAuth.convertCurrency(currencyConverterPayload, new GameAuthHttpResponseCallback<CurrencyConverterResponse>() {
                @Override
                public void onFail(CurrencyConverterResponse response, GameAuthErrorCodes errorCode, int attemptsMade) {
                    System.out.println("Failed to get currency rate per dollar for " + currencyCode);
                }

                @Override
                public void onResponse(CurrencyConverterResponse response) {
                    float saved = RATE;
                    RATE = response.getConvertedAmount();
                    if (saved != RATE) {
                        // The change event is posted to the libGDX main loop, since the HTTP
                        // callback may arrive on another thread; it fires only when the new rate
                        // differs.
                        Gdx.app.postRunnable(() -> CurrencyRateChangedEvent.fire(RATE));
                    }
                }

                @Override
                public void onRetry(int attemtpt) {
                }
            });
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPurchaseTokenGrantedEvent(PurchaseTokenGrantedEvent event) {
        // Casts whatever item the shop page holds under the id vipOffer; when there is no such
        // item the null check skips the refresh.
        VIPShopOfferWidget offerById = (VIPShopOfferWidget) GameUI.createOrGetPage(ShopPage.class).getItemById("vipOffer");
        if(offerById != null) {
            offerById.update();
        }
    }

    /**
     * This handler and the next one both handle the same level-up event. This one acts only on
     * reaching level 1, pushing VIP status to the backend; the other shifts timers on every
     * level-up.
     */
    @EventHandler
    public void onVIPLevelUpEvent(VIPLevelUpEvent event) {
        if(event.level != 1) {
            return;
        }
        BackendUtil.updateVipStatus();
    }

    @EventHandler
    public void onVipLevelUpEvent(VIPLevelUpEvent event) {
        refreshTimersOnLevelUp(event.level);
    }
}
