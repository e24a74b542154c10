/*
 * Holds a resolved currency and up to five optional BigNumber bounds built by
 * CurrencyAmountRequirementReader. On each isMet call, OfferCurrencySupport writes the current
 * amount into a reused scratch BigNumber. That amount is then compared with each non-null bound in
 * turn, and the first failed bound ends the check, so the bounds combine as an AND.
 */
package com.dralevia.zombieoutpost.shop.and.offers.requirements;

import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.offers.campaigns.requirements.AOfferRequirementData;
import com.dralevia.zombieoutpost.shop.and.offers.OfferCurrencySupport;

/**
 * Evaluates the player's current amount of one currency against XML comparators.
 */
public final class CurrencyAmountRequirementData extends AOfferRequirementData {

    /**
     * Scratch value reused across isMet calls so none allocates; it holds only the latest amount
     * read and means nothing between calls.
     */
    private final BigNumber currentAmountTmp = BigNumber.make(0);

    private final ICurrency currency;
    /**
     * Each bound may be null, and null bounds are skipped in isMet.
     */
    private final BigNumber equal;
    private final BigNumber greaterThanOrEqual;
    private final BigNumber lessThanOrEqual;
    private final BigNumber greaterThan;
    private final BigNumber lessThan;

    public CurrencyAmountRequirementData(ICurrency currency,
                                         BigNumber equal,
                                         BigNumber greaterThanOrEqual,
                                         BigNumber lessThanOrEqual,
                                         BigNumber greaterThan,
                                         BigNumber lessThan) {
        this.currency = currency;
        this.equal = equal;
        this.greaterThanOrEqual = greaterThanOrEqual;
        this.lessThanOrEqual = lessThanOrEqual;
        this.greaterThan = greaterThan;
        this.lessThan = lessThan;

    }

    @Override
    public boolean isMet() {
        // Missing currency data blocks the requirement.
        if (!OfferCurrencySupport.tryFillCurrentAmount(currency, currentAmountTmp)) {
            return false;
        }

        // Evaluate every configured comparator using BigNumber semantics.
        if (equal != null && currentAmountTmp.compareTo(equal) != 0) {
            return false;
        }
        if (greaterThanOrEqual != null && currentAmountTmp.compareTo(greaterThanOrEqual) < 0) {
            return false;
        }
        if (lessThanOrEqual != null && currentAmountTmp.compareTo(lessThanOrEqual) > 0) {
            return false;
        }
        // Only the sign of compareTo is used. For example, amount 100 with gt=100 gives 0 and
        // fails, while with gte=100 it passes.
        if (greaterThan != null && currentAmountTmp.compareTo(greaterThan) <= 0) {
            return false;
        }
        if (lessThan != null && currentAmountTmp.compareTo(lessThan) >= 0) {
            return false;
        }

        return true;
    }
}
