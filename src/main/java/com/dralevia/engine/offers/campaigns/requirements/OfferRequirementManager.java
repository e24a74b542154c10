/*
 * Keeps requirement groups in a map by id and answers whether all of a group's requirements hold.
 * An unknown id logs an error and yields a null group, which then counts as met.
 */
package com.dralevia.engine.offers.campaigns.requirements;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OfferRequirementManager {
	private static final Logger log = LoggerFactory.getLogger(OfferRequirementManager.class);

	private final ObjectMap<String, OfferRequirementGroupData> requirementGroups = new ObjectMap<>();

	public void registerRequirementGroup(OfferRequirementGroupData requirementGroupData) {
		if (requirementGroupData == null) {
			return;
		}
		// A later group with the same id replaces the earlier one.
		this.requirementGroups.put(requirementGroupData.getId(), requirementGroupData);
	}

	public OfferRequirementGroupData getRequirementGroup(String requirementGroupId) {
		if (!this.requirementGroups.containsKey(requirementGroupId)) {
			log.error("Unknown requirement group id: {}", requirementGroupId);
			return null;
		}
		return this.requirementGroups.get(requirementGroupId);
	}

	public boolean areRequirementsMet(OfferRequirementGroupData requirementGroupData) {
		// A null group has nothing to check, so it passes; the string overload relies on this
		// after an unknown id.
		if (requirementGroupData == null) {
			return true;
		}

		Array<AOfferRequirementData> requirements = requirementGroupData.getRequirements();
		// Stops at the first unmet requirement, and an empty list passes.
		for (AOfferRequirementData requirement : requirements) {
			if (!requirement.isMet()) {
				return false;
			}
		}
		return true;
	}

	public boolean areRequirementsMet(String requirementGroupId) {
		return areRequirementsMet(getRequirementGroup(requirementGroupId));
	}
}
