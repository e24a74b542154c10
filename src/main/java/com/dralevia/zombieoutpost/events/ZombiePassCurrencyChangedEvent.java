/*
 * Event carrying an amount and a ZombiePassCurrency type. The static fire takes a pooled instance,
 * fills both values and fires it. Public setters also allow the values to be changed on an
 * instance after it is obtained.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.logic.zombiepass.ZombiePassCurrency;

public class ZombiePassCurrencyChangedEvent extends Event {

    private int amount;
    private ZombiePassCurrency currencyType;

    /**
     * No range check is applied, so zero or negative amounts are fired unchanged.
     */
    public static void fire (int amount, ZombiePassCurrency currencyType) {
        EventModule eventModule = API.get(EventModule.class);
        ZombiePassCurrencyChangedEvent event = eventModule.obtainFreeEvent(ZombiePassCurrencyChangedEvent.class);
        event.amount = amount;
        event.currencyType = currencyType;
        eventModule.fireEvent(event);
    }

    public int getAmount () {
        return amount;
    }

    public ZombiePassCurrency getCurrencyType () {
        return currencyType;
    }

    public void setAmount (int amount) {
        this.amount = amount;
    }

    public void setCurrencyType (ZombiePassCurrency currencyType) {
        this.currencyType = currencyType;
    }
}
