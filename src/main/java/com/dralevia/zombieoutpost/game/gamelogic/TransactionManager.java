/*
 * Grants reward payloads to the player and then shows them. `grantReward` first applies every
 * reward silently and saves. It then either finishes at once or hands the granted list to
 * `visuallyGrantRewards`. Rewards from in-app purchases, or more than one reward, are queued and
 * shown one batch at a time on `RewardsDropScreen`. The next batch is shown when a custom screen
 * closes, and a single non-purchase reward runs its own grant animation. The finish step runs the
 * caller's runnable, fires the transaction-finish event and saves again.
 */
package com.dralevia.zombieoutpost.game.gamelogic;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Queue;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.ATransactionManager;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.zombieoutpost.events.CustomScreenClosedEvent;
import com.dralevia.zombieoutpost.logic.shop.SmartPayload;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.screens.RewardsDropScreen;

public class TransactionManager extends ATransactionManager {

	/**
	 * First-in-first-out list of reward batches waiting for the drop screen, drained one entry per
	 * call to `checkForRewardsDropShow`.
	 */
	private Queue<RewardsDropQueue> rewardsDropQueue = new Queue<>();

	@EventHandler
	public void onCustomScreenClosed(CustomScreenClosedEvent event) {
		// Any custom screen closing, including the drop screen itself, triggers an attempt to show
		// the next queued batch.
		checkForRewardsDropShow();
	}

	private void checkForRewardsDropShow() {
		if(rewardsDropQueue.size == 0) return;

		// wait while the screen is already shown
		if(CustomScreenManager.get(RewardsDropScreen.class).isShown()) return;

		RewardsDropQueue dropQueue = rewardsDropQueue.removeFirst();
		RewardsDropScreen rewardsDropScreen = CustomScreenManager.get(RewardsDropScreen.class);
		// Purchase batches get the "Purchase Rewards" title; other batches use the screen's
		// default form of `setData`.
		if(dropQueue.fromInAppPurchase) {
			rewardsDropScreen.setData(dropQueue.rewards, "Purchase Rewards", dropQueue.onFinish);
		} else {
			rewardsDropScreen.setData(dropQueue.rewards, dropQueue.onFinish);
		}
		CustomScreenManager.show(RewardsDropScreen.class);
	}

	@Override
	protected Array<ARewardPayload> silentGrantRewards(RewardPayload rewardPayload) {
		Array array = new Array();
		array.addAll(rewardPayload.getRewards());

		Array<ARewardPayload> grantedList = new Array<>();

		for (Object o : array) {
			ARewardPayload reward = (ARewardPayload) o;

			// For a smart payload, the granted list records the concrete payload it chooses, while
			// `silentGrant` below is still called on the smart payload itself.
			if(reward instanceof SmartPayload) {
				ARewardPayload awardPayload = ((SmartPayload) reward).chooseEligible();
				grantedList.add(awardPayload);
			} else {
				grantedList.add(reward);
			}

			reward.silentGrant(rewardPayload.isRestore());
		}

		return grantedList;
	}

	@Override
	public void grantReward(RewardPayload rewardPayload, Runnable runnable, boolean instant, boolean iap) {

		Array<ARewardPayload> rewardPayloads = silentGrantRewards(rewardPayload);

		// Saves right after the silent grant, before any visuals, then saves again in the finish
		// step.
		API.get(ASaveData.class).save();

		Runnable finishRunnable = () -> {

			if (runnable != null) {
				runnable.run();
			}

			fireTransactionFinishForPayload(rewardPayload);

			API.get(ASaveData.class).save();

		};

		// With `instant`, the finish step runs immediately and nothing is shown, although the
		// rewards were already granted above.
		if (instant) {
			finishRunnable.run();
		} else {
			visuallyGrantRewards(rewardPayloads, finishRunnable, iap);
		}
	}

	@Override
	public void visuallyGrantRewards(Array<ARewardPayload> rewards, Runnable runnable) {
		visuallyGrantRewards(rewards, runnable, false);
	}

	private void visuallyGrantRewards(Array<ARewardPayload> rewards, Runnable runnable, boolean iap) {
		// With no rewards, the runnable runs right away, so the finish step still happens.
		if(rewards.isEmpty()) {
			if(runnable != null)
				runnable.run();

			return;
		}

		// Only the first reward's origin type decides whether the batch counts as an in-app
		// purchase.
		boolean fromInAppPurchase = "iap".equals(rewards.get(0).getOriginType());

		// Queues when the batch comes from a purchase, the caller flags IAP, or there are two or
		// more rewards; otherwise the single reward (`peek` returns the last element, which is the
		// only one) runs its own grant and then the runnable.
		if(fromInAppPurchase || iap || rewards.size > 1) {
			rewardsDropQueue.addLast(new RewardsDropQueue(rewards, runnable, fromInAppPurchase));
			checkForRewardsDropShow();
		} else {
			rewards.peek().grantReward(runnable);
		}
	}

	/**
	 * One pending drop-screen batch, with its own copy of the reward list, the finish runnable and
	 * the purchase flag.
	 */
	private static class RewardsDropQueue {
		private final Array<ARewardPayload> rewards = new Array<>();
		private Runnable onFinish;
		private boolean fromInAppPurchase;

		RewardsDropQueue(Array<ARewardPayload> rewards, Runnable runnable, boolean fromInAppPurchase) {
			this.rewards.addAll(rewards);
			this.onFinish = runnable;
			this.fromInAppPurchase = fromInAppPurchase;
		}
	}

}
