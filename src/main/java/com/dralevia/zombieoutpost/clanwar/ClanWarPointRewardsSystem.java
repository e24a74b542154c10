/*
 * Claims clan war milestone rewards locally first and confirms them with the server later. A claim
 * grants the reward through TransactionManager, records the milestone as pending in
 * ClanWarSaveManager and fires a clan war data-updated event. Each local game save then sends
 * every pending id to ClanWarClient and marks accepted ones as claimed. Claims come in two forms:
 * a callback-based one that waits for the reward transaction, and a silent, return-value form also
 * used for batch claiming. A flag and a counter track one flush at a time.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.engine.GameLocallySavedEvent;
import com.dralevia.engine.network.APICallback;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.clans.dialogs.rewards.ClanPointsRewardsWidget;
import com.dralevia.zombieoutpost.events.ClanWarDataUpdatedEvent;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClanWarPointRewardsSystem implements EventListener {
	private static final String MILESTONE_REWARD_ORIGIN = "clan_war_milestone_reward";
	private static final String MILESTONE_REWARD_CONTEXT = "clan_war";
	private static final Logger log = LoggerFactory.getLogger(ClanWarPointRewardsSystem.class);

	/**
	 * Reused buffer that the save manager fills with the pending milestone ids at the start of
	 * each flush.
	 */
	private final Array<String> pendingMilestoneClaimIds = new Array<>();

	/**
	 * True while a flush has requests outstanding; it blocks a second flush, so save events that
	 * arrive mid-flush send nothing.
	 */
	private boolean milestoneClaimFlushInFlight;
	/**
	 * Number of flush requests still to complete. For example, three pending ids set it to 3, and
	 * the third completion brings it to 0 and clears the in-flight flag.
	 */
	private int milestoneClaimFlushRemaining;

	/**
	 * Registering with the event module is what makes onGameLocallySavedEvent run; without it,
	 * pending claims would never be sent.
	 */
	public ClanWarPointRewardsSystem () {
		API.get(EventModule.class).registerEventListener(this);
	}

	/**
	 * Returns false when no save manager is registered.
	 */
	public boolean isMilestoneClaimedOrPending (String milestoneId) {
		ClanWarSaveManager clanWarSaveManager = API.get(ClanWarSaveManager.class);
		return clanWarSaveManager != null && clanWarSaveManager.isMilestoneClaimedOrPending(milestoneId);
	}

	public void claimMilestone (String milestoneId, RewardPayload rewardPayload,
		APICallback<ClanWarMilestoneClaimResponseData> callback) {
		handleMilestoneClaim(normalizeMilestoneId(milestoneId), rewardPayload, callback);
	}

	public void claimMilestone (ClanWarMilestoneClaimRequestModel requestModel, RewardPayload rewardPayload,
		APICallback<ClanWarMilestoneClaimResponseData> callback) {
		// The id is read before the model goes back to DATA_POOL, so the caller must not use the
		// request model after this call.
		String milestoneId = requestModel == null ? null : normalizeMilestoneId(requestModel.getMilestoneId());
		if (requestModel != null) {
			Pooling.DATA_POOL.free(requestModel);
		}
		handleMilestoneClaim(milestoneId, rewardPayload, callback);
	}

	/**
	 * Clears both output arrays first, then tries each entry that is claimable and not yet
	 * claimed. Entries whose silent claim is refused stay unchanged and are left out of the
	 * outputs.
	 */
	public void claimAllMilestonesSilent (Array<ClanPointsRewardsWidget.Data> claimableRewards,
		Array<String> claimedMilestoneIds, Array<ARewardPayload> claimedRewards) {
		if (claimedMilestoneIds != null) {
			claimedMilestoneIds.clear();
		}
		if (claimedRewards != null) {
			claimedRewards.clear();
		}
		if (claimableRewards == null) {
			return;
		}

		for (int i = 0; i < claimableRewards.size; i++) {
			ClanPointsRewardsWidget.Data data = claimableRewards.get(i);
			if (data == null || !data.isClaimable() || data.isClaimed()) {
				continue;
			}

			String milestoneId = data.getRewardId();
			RewardPayload rewardPayload = data.getRewards();
			if (!claimMilestoneSilent(milestoneId, rewardPayload)) {
				continue;
			}

			data.setClaimed(true);
			data.setClaimable(false);

			if (claimedMilestoneIds != null) {
				claimedMilestoneIds.add(milestoneId);
			}
			if (claimedRewards != null) {
				claimedRewards.addAll(rewardPayload.getRewards());
			}
		}
	}

	/**
	 * Unlike the callback form, this grants the reward and starts the pending mark without waiting
	 * for the transaction. Returning true means both were started, not that the save succeeded;
	 * the update event fires only once the pending mark is saved.
	 */
	public boolean claimMilestoneSilent (String milestoneId, RewardPayload rewardPayload) {
		String normalizedMilestoneId = normalizeMilestoneId(milestoneId);
		if (normalizedMilestoneId == null) {
			return false;
		}

		ClanWarSaveManager clanWarSaveManager = API.get(ClanWarSaveManager.class);
		if (clanWarSaveManager == null || !clanWarSaveManager.isLoaded()) {
			return false;
		}
		if (clanWarSaveManager.isMilestoneClaimedOrPending(normalizedMilestoneId)) {
			return false;
		}

		// A null or empty payload skips the grant, but the milestone is still marked pending.
		if (rewardPayload != null && rewardPayload.getRewards().size > 0) {
			rewardPayload.setOrigin(MILESTONE_REWARD_ORIGIN);
			rewardPayload.setOriginType("reward");
			rewardPayload.setContext(MILESTONE_REWARD_CONTEXT);
			API.get(TransactionManager.class).grantReward(rewardPayload, null, true);
		}

		clanWarSaveManager.markMilestoneClaimPending(normalizedMilestoneId, (success) -> {
			if (success) {
				fireUpdated();
			}
		});
		return true;
	}

	/**
	 * Guards run in order: missing id, unloaded save data, then already claimed or pending, and
	 * each reports failure to the callback. Otherwise the reward is granted first, and the
	 * milestone is marked pending only from the transaction's completion callback.
	 */
	private void handleMilestoneClaim (String milestoneId, RewardPayload rewardPayload,
		APICallback<ClanWarMilestoneClaimResponseData> callback) {
		if (milestoneId == null) {
			log.warn("Unable to claim clan war milestone reward because milestone id is missing");
			handleResponse(callback, null, true);
			return;
		}

		ClanWarSaveManager clanWarSaveManager = API.get(ClanWarSaveManager.class);
		if (clanWarSaveManager == null || !clanWarSaveManager.isLoaded()) {
			log.warn("Unable to claim clan war milestone reward {} because clan war save data is not loaded", milestoneId);
			handleResponse(callback, null, true);
			return;
		}
		if (clanWarSaveManager.isMilestoneClaimedOrPending(milestoneId)) {
			handleResponse(callback, null, true);
			return;
		}

		grantMilestoneReward(rewardPayload, () -> markMilestoneClaimPending(milestoneId, callback));
	}

	@EventHandler
	public void onGameLocallySavedEvent (GameLocallySavedEvent event) {
		flushPendingMilestoneClaims();
	}

	private void markMilestoneClaimPending (String milestoneId, APICallback<ClanWarMilestoneClaimResponseData> callback) {
		ClanWarSaveManager clanWarSaveManager = API.get(ClanWarSaveManager.class);
		if (clanWarSaveManager == null) {
			log.error("Failed to mark pending clan war milestone {} because ClanWarSaveManager is not registered", milestoneId);
			handleResponse(callback, null, true);
			return;
		}

		// On a successful save, listeners get the update event before the callback is told the
		// claim succeeded.
		clanWarSaveManager.markMilestoneClaimPending(milestoneId, (success) -> {
			if (!success) {
				log.error("Failed to save pending clan war milestone claim {}", milestoneId);
				handleResponse(callback, null, true);
				return;
			}
			fireUpdated();
			handleResponse(callback, null, false);
		});
	}

	private void flushPendingMilestoneClaims () {
		if (milestoneClaimFlushInFlight) {
			return;
		}

		ClanWarSaveManager clanWarSaveManager = API.get(ClanWarSaveManager.class);
		if (clanWarSaveManager == null || !clanWarSaveManager.isLoaded()) {
			return;
		}

		// Flushing needs loaded save data and at least one pending id; otherwise the flag is never
		// set.
		clanWarSaveManager.copyPendingMilestoneClaimIds(pendingMilestoneClaimIds);
		if (pendingMilestoneClaimIds.size == 0) {
			return;
		}

		milestoneClaimFlushInFlight = true;
		milestoneClaimFlushRemaining = pendingMilestoneClaimIds.size;
		// All requests go out at once, and completions may arrive in any order, which the counter
		// tolerates.
		for (int i = 0; i < pendingMilestoneClaimIds.size; i++) {
			requestMilestoneClaim(pendingMilestoneClaimIds.get(i));
		}
	}

	private void requestMilestoneClaim (String milestoneId) {
		// Blank ids still count down the counter; otherwise the in-flight flag would stay set.
		if (milestoneId == null || milestoneId.isEmpty()) {
			handleMilestoneClaimFlushRequestComplete();
			return;
		}

		ClanWarClient clanWarClient = API.get(ClanWarClient.class);
		if (clanWarClient == null) {
			log.error("Unable to send pending clan war milestone claim {} because ClanWarClient is not registered", milestoneId);
			handleMilestoneClaimFlushRequestComplete();
			return;
		}

		ClanWarMilestoneClaimRequestModel requestModel = Pooling.DATA_POOL.obtain(
			ClanWarMilestoneClaimRequestModel.class);
		requestModel.setMilestoneId(milestoneId);
		clanWarClient.requestMilestoneClaim(requestModel, (response, failed) -> {
			// Both accepted and already-claimed answers count as confirmed. Anything else,
			// including a failed call, leaves the milestone not marked claimed.
			if (failed || response == null || (!response.isAccepted() && !response.isAlreadyClaimed())) {
				log.warn("Pending clan war milestone claim {} was not accepted", milestoneId);
				handleMilestoneClaimFlushRequestComplete();
				return;
			}

			// Uses the server's milestone id when it is non-blank after trimming, otherwise the id
			// that was sent.
			markMilestoneClaimed(resolveResponseMilestoneId(response, milestoneId));
			handleMilestoneClaimFlushRequestComplete();
		});
	}

	private void handleMilestoneClaimFlushRequestComplete () {
		milestoneClaimFlushRemaining--;
		// When the counter reaches 0 or below, the flag clears and the counter is pinned to 0.
		if (milestoneClaimFlushRemaining > 0) {
			return;
		}
		milestoneClaimFlushInFlight = false;
		milestoneClaimFlushRemaining = 0;
	}

	private void markMilestoneClaimed (String milestoneId) {
		if (milestoneId == null || milestoneId.isEmpty()) {
			return;
		}

		ClanWarSaveManager clanWarSaveManager = API.get(ClanWarSaveManager.class);
		if (clanWarSaveManager == null) {
			log.error("Failed to save claimed clan war milestone {} because ClanWarSaveManager is not registered", milestoneId);
			return;
		}

		clanWarSaveManager.markMilestoneClaimed(milestoneId, (success) -> {
			if (!success) {
				log.error("Failed to save claimed clan war milestone {}", milestoneId);
				return;
			}
			fireUpdated();
		});
	}

	/**
	 * A null or empty payload runs afterTransaction at once, so the pending mark still happens.
	 * Otherwise the payload is tagged with the milestone origin, type and context before
	 * TransactionManager grants it and runs afterTransaction.
	 */
	private void grantMilestoneReward (RewardPayload rewardPayload, Runnable afterTransaction) {
		if (rewardPayload == null || rewardPayload.getRewards().size == 0) {
			if (afterTransaction != null) {
				afterTransaction.run();
			}
			return;
		}

		rewardPayload.setOrigin(MILESTONE_REWARD_ORIGIN);
		rewardPayload.setOriginType("reward");
		rewardPayload.setContext(MILESTONE_REWARD_CONTEXT);
		API.get(TransactionManager.class).grantReward(rewardPayload, afterTransaction);
	}

	private String resolveResponseMilestoneId (ClanWarMilestoneClaimResponseData responseData, String fallback) {
		String milestoneId = normalizeMilestoneId(responseData.getMilestoneId());
		return milestoneId != null ? milestoneId : fallback;
	}

	/**
	 * Trims surrounding whitespace and treats blank as missing: "  m1 " becomes "m1", and "   "
	 * becomes null.
	 */
	private String normalizeMilestoneId (String milestoneId) {
		if (milestoneId == null) {
			return null;
		}

		String normalized = milestoneId.trim();
		return normalized.isEmpty() ? null : normalized;
	}

	/**
	 * Every caller here passes null response data, so callbacks can only tell outcomes apart by
	 * the failed flag.
	 */
	private void handleResponse (APICallback<ClanWarMilestoneClaimResponseData> callback,
		ClanWarMilestoneClaimResponseData responseData, boolean failed) {
		if (callback != null) {
			callback.handle(responseData, failed);
		}
	}

	/**
	 * The update event is skipped when no ClanWarManager is registered.
	 */
	private void fireUpdated () {
		ClanWarManager clanWarManager = API.get(ClanWarManager.class);
		if (clanWarManager != null) {
			ClanWarDataUpdatedEvent.fire(clanWarManager);
		}
	}
}
