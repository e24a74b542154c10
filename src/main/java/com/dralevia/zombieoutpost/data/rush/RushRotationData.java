/*
 * Reads one rotation of shop rewards from XML. The outer constructor walks every child element
 * named item, in document order, and builds one RushShopRewardData from each into the rewards
 * array. Each entry reads its payload, cost, limit and id once, at construction. No setters are
 * declared, so the entries are read-only after parsing.
 */
package com.dralevia.zombieoutpost.data.rush;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;

public class RushRotationData {

    private final Array<RushShopRewardData> rewards = new Array<>();

    public Array<RushShopRewardData> getRewards() {
        return rewards;
    }

    public RushRotationData(XmlReader.Element element) {
        // getChildrenByName only matches direct children, so item elements nested deeper are
        // skipped. No item children gives an empty rewards array, not an error.
        Array<XmlReader.Element> children = element.getChildrenByName("item");


        for (XmlReader.Element item : children) {
            RushShopRewardData rushShopRewardData = new RushShopRewardData(item);
            rewards.add(rushShopRewardData);
        }
    }

    public static class RushShopRewardData {
        private final RewardPayload payload;
        private final int cost;
        private final int limit;
        private final String uid;

        public RewardPayload getPayload() {
            return payload;
        }

        public int getCost() {
            return cost;
        }

        public int getLimit() {
            return limit;
        }

        public String getUid() {
            return uid;
        }

        public RushShopRewardData(XmlReader.Element element) {
            this.payload = new RewardPayload(element.getChildByName("payload"));
            // A missing cost child leads to a NullPointerException on getText. Non-numeric text
            // makes parseInt throw a NumberFormatException.
            this.cost = Integer.parseInt(element.getChildByName("cost").getText());
            // The limit is an attribute, unlike cost, which is a child element. getIntAttribute
            // throws when the attribute is absent.
            this.limit = element.getIntAttribute("limit");
            this.uid = element.getAttribute("id");
        }

        /**
         * Returns only the first reward of the payload and ignores any others. Array.first throws
         * an IllegalStateException when the payload holds no rewards.
         */
        public ARewardPayload getSingleReward() {
            Array<ARewardPayload> rewards = payload.getRewards();
            return rewards.first();
        }
    }
}
