/*
 * Event describing a currency change, stored in a Cost that the constructor builds once around a
 * single SubCost. fire writes the currency and the amount into that existing Cost through set, and
 * getCurrency and getDiff read them back out of it.
 */
package com.dralevia.engine.events.list;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.SubCost;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class CurrencyUpdated extends Event {
    private Cost diff;

    public CurrencyUpdated() {
        // Each instance builds its Cost once in the constructor, and fire only updates it
        // afterwards.
        Array<SubCost> subCosts = new Array<>();
        subCosts.add(new SubCost(true));
        diff = new Cost(subCosts);
    }

    public static void fire(ICurrency currency, BigNumber num) {
        EventModule eventModule = API.get(EventModule.class);
        CurrencyUpdated currencyUpdated = eventModule.obtainFreeEvent(CurrencyUpdated.class);
        // Updates this instance's existing Cost in place rather than creating a new one on each
        // fire.
        currencyUpdated.diff.set(currency, num);
        eventModule.fireEvent(currencyUpdated);
    }

    public ICurrency getCurrency() {
        return diff.getCurrency();
    }

    public BigNumber getDiff() {
        return diff.getCount();
    }
}
