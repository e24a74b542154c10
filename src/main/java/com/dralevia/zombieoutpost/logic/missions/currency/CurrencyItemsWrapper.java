/*
 * Stores integer amounts per currency in a libGDX ObjectIntMap keyed by the currency's identifier
 * string, so callers pass ICurrency values and the map only ever sees getIdentifier(). Iteration
 * and keys() expose the raw string-keyed entries. The map is held by reference, and
 * setCurrencyItems replaces it outright, so later writes through the wrapper land in the map that
 * was passed in.
 */
package com.dralevia.zombieoutpost.logic.missions.currency;

import com.badlogic.gdx.utils.ObjectIntMap;
import com.dralevia.engine.data.ICurrency;

import java.util.Iterator;

public class CurrencyItemsWrapper implements Iterable<ObjectIntMap.Entry<String>> {
    private ObjectIntMap<String> currencyItems = new ObjectIntMap<>();

    public ObjectIntMap<String> getCurrencyItems() {
        return currencyItems;
    }

    public void setCurrencyItems(ObjectIntMap<String> currencyItems) {
        this.currencyItems = currencyItems;
    }

    /**
     * A currency with no entry reads as 0.
     */
    public int get(ICurrency currency) {
        return currencyItems.get(currency.getIdentifier(), 0);
    }

    public int get(ICurrency currency, int defaultValue) {
        return currencyItems.get(currency.getIdentifier(), defaultValue);
    }

    public void put(ICurrency currency, int value) {
        currencyItems.put(currency.getIdentifier(), value);
    }

    public void clear() {
        currencyItems.clear();
    }

    @Override
    public Iterator<ObjectIntMap.Entry<String>> iterator() {
        return currencyItems.iterator();
    }

    public boolean containsKey(ICurrency currency) {
        return currencyItems.containsKey(currency.getIdentifier());
    }

    public ObjectIntMap.Keys<String> keys() {
        return currencyItems.keys();
    }


    /**
     * ObjectIntMap stores the old value plus increment, or defaultValue plus increment when the
     * key is absent (default 0 and increment 3 gives 3). The value it returns is dropped here.
     */
    public void getAndIncrement(CustomCurrency currency, int defaultValue, int increment) {
        currencyItems.getAndIncrement(currency.getIdentifier(), defaultValue, increment);
    }
}
