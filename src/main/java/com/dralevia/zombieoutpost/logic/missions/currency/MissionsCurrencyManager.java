package com.dralevia.zombieoutpost.logic.missions.currency;

import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.OtherCurrencyEvent;
import com.dralevia.engine.events.RushLteEventParams;
import com.dralevia.engine.events.aq.GetHardEvent;
import com.dralevia.engine.events.aq.ItemGetEvent;
import com.dralevia.engine.events.aq.SpendHardEvent;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.Subscription;
import com.dralevia.zombieoutpost.data.game.SubscriptionsData;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.events.othercurrency.CustomOtherCurrencyEvent;
import com.dralevia.zombieoutpost.game.gamelogic.SubscriptionSystem;

public class MissionsCurrencyManager {

    /**
     * Scratch values for purchase, overwritten on every call, so an instance is neither reentrant
     * nor suitable for concurrent use.
     */
    private final BigNumber purchaseCostAmountTmp = BigNumber.make(0);
    private final BigNumber purchaseBalanceAmountTmp = BigNumber.make(0);
    private final BigNumber purchaseDeltaAmountTmp = BigNumber.make(0);

    /**
     * Checks whether the current balance of the given currency is at least {@code amount}.
     *
     * @param currency the currency to check
     * @param amount the required amount
     * @return true when the balance covers the amount
     */
    public boolean canAfford(ICurrency currency, int amount) {
        // Both pooled values are freed before returning.
        final BigNumber current = BigNumber.pool(0);
        final BigNumber target = BigNumber.pool(amount);
        // A currency with no entry reads as zero, so it can afford any amount of 0 or less.
        CustomCurrencyBank.getAmount(currency, current);
        boolean canAfford = current.compareTo(target) >= 0;
        current.free();
        target.free();
        return canAfford;
    }

    public boolean canAfford(Cost<ICurrency> cost) {
        return API.get(SaveData.class).canAfford(cost);
    }

    public void addCurrency(ICurrency currencyType, int amount, String placement, String origin) {
        executeAddCurrency(currencyType, amount, placement, origin, null);
    }

    public void addCurrency(ICurrency currencyType, int amount, String placement, String origin, RushLteEventParams params) {
        executeAddCurrency(currencyType, amount, placement, origin, params);
    }

    /**
     * Adds the given amount to the custom currency bank then fires the appropriate analytics events.
     * @param currencyType is the custom currency being added.
     * @param amount is the integer amount to add.
     * @param placement is the source/placement identifier for analytics.
     * @param origin is an optional category-specific origin value. Use together with events that need it.
     * @param params is optional RushLTE analytics context; null uses the simple event form.
     */
    private static void executeAddCurrency(
        ICurrency currencyType,
        int amount,
        String placement,
        String origin,
        RushLteEventParams params
    ) {
        CustomCurrencyBank bank = API.get(SaveData.class).get().getMissionsData().getBank();
        SaveData saveData = (API.get(SaveData.class));

        final BigNumber totalAfter = BigNumber.make(0);
        // No getLimit cap is applied when adding.
        bank.delta(currencyType, amount);
        CustomCurrencyBank.getAmount(currencyType, totalAfter);

        // Read after the delta, so the events report the balance after the addition.
        final String total = totalAfter.toBigString(0);
        final String value = String.valueOf(amount);
        final String placementType = saveData.inLTE() ? "LTE" : "main";

        // LOOT_SHOVEL gets ItemGetEvent instead of GetHardEvent, so exactly one of the two fires.
        if (currencyType != CustomCurrency.LOOT_SHOVEL) {
            if (params != null) {
                GetHardEvent.fire(
                    "mission",
                    currencyType.getIdentifier(),
                    placement,
                    placementType,
                    value,
                    total,
                    params
                );
            } else {
                GetHardEvent.fire(
                    "mission",
                    currencyType.getIdentifier(),
                    placement,
                    placementType,
                    value,
                    total
                );
            }
        }

        // Firing AQ event if it's a shovel
        if (currencyType == CustomCurrency.LOOT_SHOVEL) {
            ItemGetEvent.fire(
                currencyType.getIdentifier(),
                totalAfter.toNativeInt(),
                amount,
                placement,
                placementType,
                params
            );
        }

        // totalAfter is reused to carry the added amount, not the new balance. Adding 5 to a
        // balance of 20 fires MissionCurrencyChangedEvent with 5, not 25. The total string used
        // below was captured before this point.
        totalAfter.set(amount);

        MissionCurrencyChangedEvent.fire(totalAfter, currencyType);
        // Currencies with an enabled event class get their own source event, other custom
        // currencies get none, and the rest get the generic event.
        if (currencyType.getEventClass() != null && currencyType.isAnalyticsEnabled()) {
            final OtherCurrencyEvent otherCurrencyEvent =
                API.get(EventModule.class).obtainFreeEvent(currencyType.getEventClass());
            otherCurrencyEvent.fireSource(placement, origin, value, total, params);
        } else if (currencyType instanceof CustomCurrency) {
            // custom currencies get no extra analytics event here
        } else {
            CustomOtherCurrencyEvent.fireSource(currencyType, placement, origin, value, params);
        }
    }

    @Deprecated
    public void addCurrency(CustomCurrency currencyType, int amount, String placement) {
        // The placement is also passed as the origin.
        addCurrency(currencyType, amount, placement, placement);
    }

    public void purchase(Cost<ICurrency> cost, String reason, String origin) {
        // The source defaults to "" and the context to "main".
        purchase(cost, reason, "", origin, "main");
    }

    public void purchase(Cost cost, String placement, String source, String itemName, String context) {
        purchase(cost, placement, source, itemName, context, 1);
    }

    /**
     * Handles the purchase main logic, so you don't have to. This calls {@link MissionCurrencyChangedEvent} automatically. It uses the custom
     * currency bank for the transactions, charges gems for gem costs, and fires events.
     *
     * @param cost      A zombie outpost cost. Contains the currency that will be used in the transaction, and the amount
     * @param placement Where the currency was spent
     * @param source    Where or what the spend originated from
     * @param itemName  The item/skin/feature being purchased
     * @param context   The context in which the currency was spent (shop, event type, ...)
     * @param potency   Multiplier applied to the cost amount.
     */
    public void purchase(Cost cost, String placement, String source, String itemName, String context, int potency) {
        // Gem costs charge HC first, using gemOverride times potency. The bank is still debited by
        // the cost count below, whatever the outcome of this transaction.
        if (cost.isGemCost()) {
            Cost hc = Cost.make(Currency.HC, cost.getGemOverride() * potency, true);
            hc.setSku(itemName);
            API.get(SaveData.class).performSafeTransaction(hc, placement, source, context);
        }

        CustomCurrencyBank bank = API.get(SaveData.class).get().getMissionsData().getBank();

        SaveData saveData = (API.get(SaveData.class));

        ICurrency currencyType = cost.getCurrency();
        // For a count of 3 and potency 4, the value string is "12" and the delta is -12.
        purchaseCostAmountTmp.set(cost.getCount());
        purchaseCostAmountTmp.multiply(potency);
        String value = purchaseCostAmountTmp.toBigString(0);

        purchaseDeltaAmountTmp.set(purchaseCostAmountTmp);
        purchaseDeltaAmountTmp.negate();
        // No affordability check is made here before debiting.
        bank.delta(currencyType, purchaseDeltaAmountTmp);

        CustomCurrencyBank.getAmount(currencyType, purchaseBalanceAmountTmp);
        String total = purchaseBalanceAmountTmp.toBigString(0);

        // LOOT_SHOVEL and GEAR_WHEEL skip all spend analytics but still fire
        // MissionCurrencyChangedEvent.
        boolean isMissionCurrency = currencyType == CustomCurrency.LOOT_SHOVEL || currencyType == CustomCurrency.GEAR_WHEEL;

        if (!isMissionCurrency) {
            EventModule eventModule = API.get(EventModule.class);
            SpendHardEvent spendHardEvent = eventModule.obtainFreeEvent(SpendHardEvent.class);

            spendHardEvent.setValue(value);
            spendHardEvent.setTotal(total);
            spendHardEvent.setCurrencyType("mission");
            spendHardEvent.setCurrencyName(currencyType.getIdentifier());
            spendHardEvent.setPlacementType(saveData.inLTE() ? "LTE" : "main");
            spendHardEvent.setPlacement(placement);
            spendHardEvent.setContext(context);
            spendHardEvent.setItem(itemName);

            eventModule.fireEvent(spendHardEvent);

            if (currencyType.getEventClass() != null && currencyType.isAnalyticsEnabled()) {
                OtherCurrencyEvent otherCurrencyEvent = API.get(EventModule.class).obtainFreeEvent(currencyType.getEventClass());
                otherCurrencyEvent.fireSinkWithOrigin(itemName, source, value, context);
            } else if (currencyType instanceof CustomCurrency) {
                // custom currencies get no extra analytics event here
            } else {
                CustomOtherCurrencyEvent.fireSink(currencyType, itemName, value,context);
            }
        }


        // Fired with the negated cost, matching the delta form that addCurrency uses. For a count
        // of 3 and potency 4, listeners receive -12. The value is a shared buffer that the next
        // purchase overwrites.
        MissionCurrencyChangedEvent.fire(purchaseDeltaAmountTmp, currencyType);
    }

    /**
     * Returns the current hard limit for the given currency. Some limits are static, while some are increased by an active mission
     * subscription.
     *
     * @param currency is the currency whose limit is queried.
     * @return the max currency that can be held for the given currency.
     */
    public int getLimit(CustomCurrency currency) {
        int baseLimit = currency.getBaseLimit();

        // Only the two voucher limits grow with the pass; for example, a base of 10 plus an
        // increase of 5 gives 15. Every other currency always returns its base limit.
        if (currency == CustomCurrency.ZOMBIE_HUNT_VOUCHER && SubscriptionSystem.isActive(Subscription.MISSIONS_PASS)) {
            baseLimit += SubscriptionsData.get().getMissionsSubscriptionData().getZombieHuntLimitIncrease();
        }
        if (currency == CustomCurrency.FIGHT_VOUCHER && SubscriptionSystem.isActive(Subscription.MISSIONS_PASS)) {
            baseLimit += SubscriptionsData.get().getMissionsSubscriptionData().getArenaVoucherLimitIncrease();
        }
        return baseLimit;
    }


}
