/*
 * Pairs a group id with its requirements; OfferRequirementManager registers groups under that id
 * and treats a group as met only when every requirement holds.
 */
package com.dralevia.engine.offers.campaigns.requirements;

import com.badlogic.gdx.utils.Array;

public class OfferRequirementGroupData {

	private final String id;

	private final Array<AOfferRequirementData> requirements;

	public String getId() {
		return id;
	}

	public Array<AOfferRequirementData> getRequirements() {
		return requirements;
	}

	public OfferRequirementGroupData(String id, Array<AOfferRequirementData> requirements) {
		this.id = id;
		this.requirements = requirements;
	}
}
