/*
 * Holds a trio offer description: an ordered list of single offers, each with its own cost and a
 * map from day number to reward payload. The reader fills the list with three entries in XML order
 * and each map with keys 1 to 3. This class does not check those sizes itself.
 */
package com.dralevia.zombieoutpost.shop.and.offers.descriptors.trio;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.offers.campaigns.descriptors.AOfferDescriptionData;

public class TrioOfferDescriptionData extends AOfferDescriptionData {

    private final Array<TrioSingleOfferData> offers;

    public Array<TrioSingleOfferData> getOffers() {
        return offers;
    }

    public TrioOfferDescriptionData(String id, Array<TrioSingleOfferData> offers, boolean multiDiamondPurchasable) {
        super(id, multiDiamondPurchasable);
        this.offers = offers;
    }

    public static class TrioSingleOfferData {
        private final Cost<ICurrency> cost;
        private final IntMap<RewardPayload> rewardPayloads;

        public Cost<ICurrency> getCost() {
            return cost;
        }

        public IntMap<RewardPayload> getRewardPayloads() {
            return rewardPayloads;
        }

        public TrioSingleOfferData(Cost<ICurrency> cost, IntMap<RewardPayload> rewardPayloads) {
            this.cost = cost;
            this.rewardPayloads = rewardPayloads;
        }
    }
}
