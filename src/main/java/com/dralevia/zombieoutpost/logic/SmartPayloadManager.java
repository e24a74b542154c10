/*
 * Records, per reward system, which smart payload rewards were claimed, saved as strings of a
 * payload id, a dot, then a reward index. initSystem keeps only the SmartPayload entries, gives
 * each an id from the system id and its position, then sets its current reward index. The index
 * comes from a stored string when one matches, otherwise from the first eligible reward. onClaim
 * appends the current id and index and saves, so a later initSystem with the same payload order
 * restores that index.
 */
package com.dralevia.zombieoutpost.logic;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.logic.shop.SmartPayload;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmartPayloadManager {
	/**
	 * Captures an optionally negative integer after a dot at the very end, so "abc.2" yields 2 and
	 * "abc.-1" yields -1, which matches what makeRewardId writes for an index of -1.
	 */
	private final static Pattern TRAILING_NUMBER_PATTERN = Pattern.compile("\\.(-?\\d+)$");

	/**
	 * Returns -1 for null or empty input, for strings without a trailing dot and number, and for
	 * numbers too large for an int.
	 */
	private static int extractTrailingNumber (String input) {
		if (input == null || input.isEmpty()) return -1;
		Matcher m = TRAILING_NUMBER_PATTERN.matcher(input);
		if (m.find()) {
			try {
				return Integer.parseInt(m.group(1));
			} catch (NumberFormatException ignored) {
			}
		}
		return -1;
	}

	/**
	 * Creates and stores an empty list the first time a system is asked for, so callers can always
	 * add to the result; that change is not saved here.
	 */
	public static Array<String> getCurrentSmartPayloadsRewardsIdPerSystem (String systemId) {
		ObjectMap<String, Array<String>> currentSmartPayloadsPerSystem = API.<SaveData>get(SaveData.class).get()
				.getSmartPayloadSaveData().getCurrentSmartPayloadsPerSystem();

		if (!currentSmartPayloadsPerSystem.containsKey(systemId)) {
			currentSmartPayloadsPerSystem.put(systemId, new Array<String>());
		}

		return currentSmartPayloadsPerSystem.get(systemId);
	}

	public void initSystem (String systemId, Array<ARewardPayload> rewardPayloads) {
		Array<SmartPayload> smartPayloads = gatherSmartPayloads(rewardPayloads);
		initSmartPayloads(systemId, smartPayloads);
	}

	public void removeSystem (String systemId) {
		ObjectMap<String, Array<String>> currentSmartPayloadsPerSystem = API.<SaveData>get(SaveData.class).get()
				.getSmartPayloadSaveData().getCurrentSmartPayloadsPerSystem();
		if (currentSmartPayloadsPerSystem.containsKey(systemId)) {
			currentSmartPayloadsPerSystem.remove(systemId);
			// Saves only when an entry was actually removed.
			API.get(SaveData.class).save();
		}
	}

	public Array<SmartPayload> gatherSmartPayloads (Array<ARewardPayload> rewards) {
		Array<SmartPayload> result = new Array<>();
		for (ARewardPayload rewardPayload : rewards) {
			if (rewardPayload instanceof SmartPayload) {
				result.add((SmartPayload)rewardPayload);
			}
		}

		return result;
	}

	public void initSmartPayloads (String systemId, Array<SmartPayload> payloads) {
		for (int i = 0; i < payloads.size; i++) {
			SmartPayload smartPayload = payloads.get(i);
			// setId runs before the cache lookup below, which keys on getId and getSystemId.
			smartPayload.setId(systemId, i);
			smartPayload.setSystemPart(true);
			if (hasCachedEligibleRewardId(smartPayload)) {
				updateSmartPayloadEligibleRewardIdFromCache(smartPayload);
			} else {
				updateSmartPayloadEligibleRewardId(smartPayload);
			}
		}
	}

	private void updateSmartPayloadEligibleRewardIdFromCache (SmartPayload smartPayload) {
		int index = getCachedEligibleRewardIndex(smartPayload);
		smartPayload.setCurrentEligibleRewardIndex(index);
	}

	/**
	 * Sets the index of the first eligible reward in list order, or -1 when none is eligible or
	 * the list is empty.
	 */
	private void updateSmartPayloadEligibleRewardId (SmartPayload smartPayload) {
		Array<ARewardPayload> currentRewards = smartPayload.getRewardList().getRewards();
		for (int i = 0; i < currentRewards.size; i++) {
			ARewardPayload currentReward = currentRewards.get(i);
			if (currentReward.isEligible()) {
				smartPayload.setCurrentEligibleRewardIndex(i);
				return;
			}
		}

		smartPayload.setCurrentEligibleRewardIndex(-1);
	}

	/**
	 * Any stored string starting with this payload's id counts as a match, and
	 * getCachedEligibleRewardIndex reads the first such string.
	 */
	private boolean hasCachedEligibleRewardId (SmartPayload smartPayload) {
		String id = smartPayload.getId();
		Array<String> payloadsCurrentRewardId = SmartPayloadManager.getCurrentSmartPayloadsRewardsIdPerSystem(smartPayload.getSystemId());
		for (String cachedId : payloadsCurrentRewardId) {
			if (cachedId.startsWith(id)) {
				return true;
			}
		}

		return false;
	}

	private int getCachedEligibleRewardIndex (SmartPayload smartPayload) {
		String id = smartPayload.getId();
		Array<String> payloadsCurrentRewardId = SmartPayloadManager.getCurrentSmartPayloadsRewardsIdPerSystem(smartPayload.getSystemId());
		for (String cachedId : payloadsCurrentRewardId) {
			if (cachedId.startsWith(id)) {
				// Cached reward id ends with the eligible reward index
				return extractTrailingNumber(cachedId);
			}
		}
		return -1;
	}

	public void onClaim (SmartPayload smartPayload) {
		// Payloads not marked by initSmartPayloads are ignored, so nothing is recorded for them.
		if (!smartPayload.isSystemPart()) return;
		Array<String> claimedRewards = getCurrentSmartPayloadsRewardsIdPerSystem(smartPayload.getSystemId());
		String rewardId = makeRewardId(smartPayload);
		// Duplicates are not checked; repeated claims add repeated strings and lookups use the
		// first match.
		claimedRewards.add(rewardId);
		API.get(SaveData.class).save();
	}

	public String makeRewardId (SmartPayload smartPayload) {
		return MiscUtils.append(smartPayload.getId(), ".", smartPayload.getCurrentEligibleRewardIndex()).toString();
	}
}
