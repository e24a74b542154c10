/*
 * Notifies listeners of a change in one harbor pass currency, carrying the amount and the currency
 * type. fire writes the fields directly on an instance from the event module and dispatches it; no
 * tracking annotations are present.
 */
package com.dralevia.zombieoutpost.events.fund;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.logic.funds.HarborPassCurrency;

public class HarborPassCurrencyChangedEvent extends Event {

    private float amount;
    private HarborPassCurrency currencyType;

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public HarborPassCurrency getCurrencyType() {
        return currencyType;
    }

    public void setCurrencyType(HarborPassCurrency currencyType) {
        this.currencyType = currencyType;
    }

    public static void fire(int amount, HarborPassCurrency currency) {
        EventModule eventModule = API.get(EventModule.class);

        HarborPassCurrencyChangedEvent event = eventModule.obtainFreeEvent(HarborPassCurrencyChangedEvent.class);
        // The int amount is widened into the float field, so 250 is stored as 250.0.
        event.amount = amount;
        event.currencyType = currency;

        eventModule.fireEvent(event);
    }

}
