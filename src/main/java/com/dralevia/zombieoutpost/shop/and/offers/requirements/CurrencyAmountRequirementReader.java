/*
 * Parses a currencyAmount element into CurrencyAmountRequirementData. The currency attribute is
 * resolved first through OfferCurrencySupport, then parseAmount reads each of eq, gte, lte, gt and
 * lt into a BigNumber. A present but empty or unparseable comparator rejects the whole requirement
 * with null. An unknown currency or the lack of any comparator does the same, and each rejection
 * is logged.
 */
package com.dralevia.zombieoutpost.shop.and.offers.requirements;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.offers.campaigns.requirements.AOfferRequirementData;
import com.dralevia.zombieoutpost.shop.and.offers.OfferCurrencySupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads {@code currencyAmount} requirements and builds {@link CurrencyAmountRequirementData}.
 */
public final class CurrencyAmountRequirementReader {

    private static final Logger log = LoggerFactory.getLogger(CurrencyAmountRequirementReader.class);

    private static final String CURRENCY_KEY = "currency";

    private CurrencyAmountRequirementReader() {
    }

    public static AOfferRequirementData parse(XmlReader.Element element) {
        String currencyId = element.getAttribute(CURRENCY_KEY, null);
        ICurrency currency = OfferCurrencySupport.resolveCurrency(currencyId);
        if (currency == null) {
            log.error("Invalid currency for currencyAmount requirement. currency='{}'", currencyId);
            return null;
        }

        // parseAmount returns null both when the attribute is absent and when its value is bad, so
        // hasAttribute tells the two apart and only the second aborts parsing.
        BigNumber equal = parseAmount(element, "eq", currencyId);
        if (element.hasAttribute("eq") && equal == null) {
            return null;
        }

        BigNumber greaterThanOrEqual = parseAmount(element, "gte", currencyId);
        if (element.hasAttribute("gte") && greaterThanOrEqual == null) {
            return null;
        }

        BigNumber lessThanOrEqual = parseAmount(element, "lte", currencyId);
        if (element.hasAttribute("lte") && lessThanOrEqual == null) {
            return null;
        }

        BigNumber greaterThan = parseAmount(element, "gt", currencyId);
        if (element.hasAttribute("gt") && greaterThan == null) {
            return null;
        }

        BigNumber lessThan = parseAmount(element, "lt", currencyId);
        if (element.hasAttribute("lt") && lessThan == null) {
            return null;
        }

        // With no bounds, isMet would pass for any amount, so such an element is rejected.
        if (equal == null && greaterThanOrEqual == null && lessThanOrEqual == null && greaterThan == null && lessThan == null) {
            log.error("Missing comparator for currencyAmount requirement. currency='{}'", currencyId);
            return null;
        }

        return new CurrencyAmountRequirementData(
            currency,
            equal,
            greaterThanOrEqual,
            lessThanOrEqual,
            greaterThan,
            lessThan
        );
    }

    /**
     * Returns null without logging for an absent key, and returns null after logging for an empty
     * value. Any exception from BigNumber.make is logged with the raw value and the comparator
     * name and also turned into null.
     */
    private static BigNumber parseAmount(XmlReader.Element element, String key, String currencyId) {
        if (!element.hasAttribute(key)) {
            return null;
        }

        String rawValue = element.getAttribute(key, null);
        if (rawValue == null || rawValue.isEmpty()) {
            log.error("Missing value for currencyAmount requirement comparator. currency='{}' comparator='{}'", currencyId, key);
            return null;
        }

        try {
            return BigNumber.make(rawValue);
        } catch (Exception e) {
            log.error("Invalid value for currencyAmount requirement comparator. currency='{}' comparator='{}' value='{}'",
                currencyId, key, rawValue, e);
            return null;
        }
    }
}
