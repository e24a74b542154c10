/*
 * Reads the currency attribute of a trigger XML element and resolves it to a currency. That
 * currency's identifier becomes the filter in the trigger data.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.currency.changed;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;
import com.dralevia.zombieoutpost.shop.and.offers.OfferCurrencySupport;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public final class CurrencyChangedOfferTriggerReader {

    private static final String CURRENCY_KEY = "currency";

    private CurrencyChangedOfferTriggerReader() {
    }

    public static AOfferTriggerData parse(XmlReader.Element xmlElement) {
        String currencyKey = xmlElement.getAttribute(CURRENCY_KEY, null);

        // A missing or empty attribute gives a trigger with no filter, which matches any currency
        // change.
        if (currencyKey == null || currencyKey.isEmpty()) {
            return new CurrencyChangedOfferTriggerData(null);
        }

        ICurrency currency = OfferCurrencySupport.resolveCurrency(currencyKey);
        // A currency name that cannot be resolved is logged and yields null rather than a wildcard
        // trigger.
        if (currency == null) {
            log.error("Invalid currency for currencyChanged trigger. currency='{}'", currencyKey);
            return null;
        }

        return new CurrencyChangedOfferTriggerData(currency.getIdentifier());
    }
}
