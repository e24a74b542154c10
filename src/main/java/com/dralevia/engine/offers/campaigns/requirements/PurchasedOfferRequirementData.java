/*
 * Holds when the saved use count of one offer lies in the inclusive range minCount to maxCount; a
 * null or empty offer id counts as zero uses.
 */
package com.dralevia.engine.offers.campaigns.requirements;

import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.data.ASaveData;

public class PurchasedOfferRequirementData extends AOfferRequirementData {

	private final String offerId;
	private final int minCount;
	private final int maxCount;

	public String getOfferId() {
		return this.offerId;
	}

	public int getMinCount() {
		return this.minCount;
	}

	public int getMaxCount() {
		return this.maxCount;
	}

	public PurchasedOfferRequirementData(String offerId, int minCount, int maxCount) {
		this.offerId = offerId;
		this.minCount = minCount;
		this.maxCount = maxCount;
	}

	public PurchasedOfferRequirementData(String offerId, boolean purchased) {
		// Example: true gives the range 1 to Integer.MAX_VALUE, meaning bought at least once,
		// while false gives 0 to 0, meaning never bought.
		this(offerId, purchased ? 1 : 0, purchased ? Integer.MAX_VALUE : 0);
	}

	@Override
	public boolean isMet() {
		int offerUseCount = 0;
		ASaveData saveData = API.get(ASaveData.class);
		if (this.offerId != null && !this.offerId.isEmpty()) {
			offerUseCount = saveData.get().getOfferUseCount(this.offerId);
		}
		if (offerUseCount < this.minCount) {
			return false;
		}
		return offerUseCount <= this.maxCount;
	}
}
