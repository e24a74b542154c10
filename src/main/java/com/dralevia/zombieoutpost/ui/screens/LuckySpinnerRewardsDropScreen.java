/*
 * Turns wheel reward entries into their first payloads and records a rarity style for each, so the
 * slots created during super.setData use that style. Any other input goes to the parent unchanged.
 * The map is cleared as soon as super.setData returns, so only slots created during that call find
 * a style.
 */
package com.dralevia.zombieoutpost.ui.screens;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.zombieoutpost.data.lucky.spinner.LuckySpinnerRewardsData;
import com.dralevia.zombieoutpost.rush.questrush.luckyspinnerrush.LuckySpinnerRushController;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.reward.LuckySpinnerRewardDropSlot;
import com.dralevia.zombieoutpost.ui.widgets.reward.RewardDropSlot;

public class LuckySpinnerRewardsDropScreen extends RewardsDropScreen {

	private final ObjectMap<ARewardPayload, RarityStyle> customRarityStyles = new ObjectMap<>();
	private final Array<ARewardPayload> tmpPayloads = new Array<>();

	@Override
	public void setData(Array rewards) {
		customRarityStyles.clear();
		tmpPayloads.clear();

		// Only the first element is checked, so every element must then be wheel data, since each
		// one is cast.
		if (rewards == null || rewards.isEmpty() || !(rewards.first() instanceof LuckySpinnerRewardsData.WheelRewardData)) {
			super.setData(rewards);
			customRarityStyles.clear();
			tmpPayloads.clear();
			return;
		}

		for (Object rewardObject : rewards) {
			LuckySpinnerRewardsData.WheelRewardData rewardData = (LuckySpinnerRewardsData.WheelRewardData) rewardObject;
			ARewardPayload payload = rewardData.getReward().getRewards().first();
			tmpPayloads.add(payload);
			// Equal payloads share one key, so the last style wins.
			customRarityStyles.put(payload, LuckySpinnerRushController.resolveDrawRarity(rewardData.getRarity()).getStyle());
		}

		super.setData(tmpPayloads);
		customRarityStyles.clear();
		tmpPayloads.clear();
	}

	@Override
	protected RewardDropSlot<?> createRewardWidget(ARewardPayload reward) {
		// No recorded style means the parent's default slot.
		RarityStyle rarityStyle = customRarityStyles.get(reward);
		if (rarityStyle == null) {
			return super.createRewardWidget(reward);
		}
		return LuckySpinnerRewardDropSlot.obtain(reward, rarityStyle);
	}
}
