/*
 * Reports a currency change by a BigNumber amount. Both fire() overloads fill an event from the
 * EventModule and fire it. Listeners can write the amount into their own BigNumber with
 * getAmount(BigNumber), or read it as an int through the deprecated getAmount().
 */
package com.dralevia.zombieoutpost.events.missions;

import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class MissionCurrencyChangedEvent extends Event {

    /**
     * Final and created once per instance; fire() changes its value through set or setZero instead
     * of replacing the object.
     */
    private final BigNumber amount = BigNumber.make(0);
    private ICurrency currencyType;

    public ICurrency getCurrencyType() {
        return currencyType;
    }

    public void setCurrencyType(ICurrency currencyType) {
        this.currencyType = currencyType;
    }

    public static void fire(BigNumber amount, ICurrency currencyType) {
        final EventModule eventModule = API.get(EventModule.class);
        final MissionCurrencyChangedEvent event = eventModule.obtainFreeEvent(MissionCurrencyChangedEvent.class);
        // A null amount is recorded as zero.
        if (amount == null) {
            event.amount.setZero();
        } else {
            event.amount.set(amount);
        }
        event.currencyType = currencyType;
        eventModule.fireEvent(event);
    }
    @Deprecated
    public static void fire(int amount, ICurrency currencyType) {
        final EventModule eventModule = API.get(EventModule.class);
        final MissionCurrencyChangedEvent event = eventModule.obtainFreeEvent(MissionCurrencyChangedEvent.class);
        event.amount.set(amount);
        event.currencyType = currencyType;
        eventModule.fireEvent(event);
    }

    public void getAmount(BigNumber outbuffer) {
        // With a null buffer the call does nothing.
        if (outbuffer == null) return;
        outbuffer.set(amount);
    }

    @Deprecated
    public int getAmount() {
        // Values outside int range follow toNativeInt()'s own conversion.
        return amount.toNativeInt();
    }
}
