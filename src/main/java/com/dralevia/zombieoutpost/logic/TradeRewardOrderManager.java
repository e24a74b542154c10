/*
 * Reorders a reward list in place for the roadmap. Rewards are first sorted by descending rarity
 * rank, then grouped into avatars, brave coins, loot shovels and everything else, keeping the
 * rarity order within each group. The four group arrays and the rank map are fields that are
 * cleared and refilled on every call, so one instance cannot serve overlapping sorts.
 */
package com.dralevia.zombieoutpost.logic;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.shop.AvatarPayload;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

public class TradeRewardOrderManager {

    private final Array<ARewardPayload> avatarRewards = new Array<>();
    private final Array<ARewardPayload> braveCoinRewards = new Array<>();
    private final Array<ARewardPayload> shovelRewards = new Array<>();
    private final Array<ARewardPayload> otherRewards = new Array<>();
    private final ObjectIntMap<ARewardPayload> rewardRarityRanks = new ObjectIntMap<>();

    /**
     * Null lists and lists of one element are left untouched.
     */
    public void sortRoadmapOrder(Array<ARewardPayload> rewards) {
        if (rewards == null || rewards.size <= 1) {
            return;
        }

        // Ranks are computed once per reward before sorting, so each reward's widget is obtained
        // once rather than on every comparison.
        rewardRarityRanks.clear();
        for (ARewardPayload reward : rewards) {
            rewardRarityRanks.put(reward, getRarityRank(reward));
        }

        // Higher rarity ordinals come first, and rewards without a style rank Integer.MIN_VALUE
        // and sink to the end. Example: shovel rank 1, avatar rank 0 and coin rank 3 sort to coin,
        // shovel, avatar, then group to avatar, coin, shovel.
        rewards.sort((a, b) -> Integer.compare(
                rewardRarityRanks.get(b, Integer.MIN_VALUE),
                rewardRarityRanks.get(a, Integer.MIN_VALUE)
        ));

        avatarRewards.clear();
        braveCoinRewards.clear();
        shovelRewards.clear();
        otherRewards.clear();

        for (ARewardPayload reward : rewards) {
            if (isAvatarReward(reward)) {
                avatarRewards.add(reward);
            } else if (isCurrencyReward(reward, CustomCurrency.BRAVE_COIN)) {
                braveCoinRewards.add(reward);
            } else if (isCurrencyReward(reward, CustomCurrency.LOOT_SHOVEL)) {
                shovelRewards.add(reward);
            } else {
                otherRewards.add(reward);
            }
        }

        rewards.clear();
        rewards.addAll(avatarRewards);
        rewards.addAll(braveCoinRewards);
        rewards.addAll(shovelRewards);
        rewards.addAll(otherRewards);
    }

    /**
     * Reads the rarity by borrowing a reward widget from the pool and returning it immediately. A
     * null style maps to Integer.MIN_VALUE.
     */
    private int getRarityRank(ARewardPayload rewardPayload) {
        ARewardWidget widget = ARewardWidget.obtain(rewardPayload);
        RarityStyle rarityStyle = widget.getRarityStyle();
        Pooling.WIDGET_POOL.free(widget);

        if (rarityStyle == null) {
            return Integer.MIN_VALUE;
        }

        return rarityStyle.ordinal();
    }

    private boolean isAvatarReward(ARewardPayload reward) {
        return reward instanceof AvatarPayload;
    }

    /**
     * Non-currency payloads and null currency types both yield false; matching is by identity
     * against the enum constant.
     */
    private boolean isCurrencyReward(ARewardPayload reward, CustomCurrency currency) {
        if (!(reward instanceof CurrencyPayload)) {
            return false;
        }

        ICurrency currencyType = ((CurrencyPayload) reward).getType();
        return currencyType != null && currencyType == currency;
    }
}
