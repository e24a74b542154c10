/*
 * Requirement met when the account's recorded total purchase amount in USD is at least
 * minPurchaseAmountUsd. The total is read from SaveData's universal account on every check.
 */
package com.dralevia.zombieoutpost.shop.and.offers.requirements;

import com.dralevia.engine.api.API;
import com.dralevia.engine.offers.campaigns.requirements.AOfferRequirementData;
import com.dralevia.zombieoutpost.data.SaveData;

public class VipOfferRequirementData extends AOfferRequirementData {

    private final int minPurchaseAmountUsd;

    public VipOfferRequirementData(int minPurchaseAmountUsd) {
        this.minPurchaseAmountUsd = minPurchaseAmountUsd;
    }

    @Override
    public boolean isMet() {
        // The comparison is inclusive: a minimum of 20 is met by a total of exactly 20.
        return API.get(SaveData.class).getUniversalAccount().getPurchaseInfo().getPurchaseAmountUSD() >= minPurchaseAmountUsd;
    }
}
