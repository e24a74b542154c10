/*
 * Description of a single-price offer: one cost and one reward payload, plus the id and
 * multi-diamond flag passed to the base class.
 */
package com.dralevia.zombieoutpost.shop.and.offers.descriptors.simple;

import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.offers.campaigns.descriptors.AOfferDescriptionData;

public class SimpleOfferDescriptionData extends AOfferDescriptionData {

    private final Cost<ICurrency> cost;
    private final RewardPayload rewardPayload;

    public Cost<ICurrency> getCost() {
        return cost;
    }

    public RewardPayload getRewardPayload() {
        return rewardPayload;
    }

    /**
     * The reader calls this only after finding both a <cost> and a <payload> child, so both values
     * are built from real elements.
     */
    public SimpleOfferDescriptionData(String id, Cost<ICurrency> cost, RewardPayload rewardPayload, boolean multiDiamondPurchasable) {
        super(id, multiDiamondPurchasable);
        this.cost = cost;
        this.rewardPayload = rewardPayload;
    }
}
