/*
 * Tracks spends and gains of currencies given at run time, naming each record after the currency's
 * identifier instead of one fixed name. Both helpers borrow a pooled event, attach the currency,
 * read the balance from CustomCurrencyBank as text and pass that text to the base sink or source
 * call.
 */
package com.dralevia.zombieoutpost.events.othercurrency;

import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.OtherCurrencyEvent;
import com.dralevia.engine.events.RushLteEventParams;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;

@TrackingEvent(eventName = "custom_currency")
public class CustomOtherCurrencyEvent extends OtherCurrencyEvent {

    private ICurrency currency;

    public void setCurrency(ICurrency currency) {
        this.currency = currency;
    }

    /**
     * Needs setCurrency to have run first; if no currency is set, this throws a
     * NullPointerException.
     */
    @Override
    public String overrideEventName() {
        return currency.getIdentifier();
    }

    public static void fireSink(ICurrency currency, String category, String subcategory, String reason) {
        CustomOtherCurrencyEvent event = API.get(EventModule.class).obtainFreeEvent(CustomOtherCurrencyEvent.class);
        event.setCurrency(currency);

        BigNumber cachedBn = BigNumber.pool(0);

        // The balance is read when this method runs, so whether it already includes the spend
        // depends on when the caller fires.
        CustomCurrencyBank.getAmount(currency, cachedBn);

        // The text is taken before free(), so the reported value no longer depends on the pooled
        // number once it is released.
        String amountAfter = cachedBn.toBigString(0);
        cachedBn.free();

        event.fireSink(category, subcategory, reason, amountAfter);
    }

    public static void fireSource(ICurrency currency, String category, String subcategory, String reason, RushLteEventParams params) {
        CustomOtherCurrencyEvent event = API.get(EventModule.class).obtainFreeEvent(CustomOtherCurrencyEvent.class);
        event.setCurrency(currency);

        BigNumber cachedBn = BigNumber.pool(0);

        // Same read as in fireSink. The balance reflects whatever the bank holds when fireSource
        // is called.
        CustomCurrencyBank.getAmount(currency, cachedBn);

        String amountBefore = cachedBn.toBigString(0);

        cachedBn.free();

        event.fireSource(category, subcategory, reason, amountBefore, params);
    }
}
