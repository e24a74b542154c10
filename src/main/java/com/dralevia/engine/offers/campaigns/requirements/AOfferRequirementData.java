package com.dralevia.engine.offers.campaigns.requirements;

/**
 * One condition in a requirement group. A group passes only when every condition holds.
 */
public abstract class AOfferRequirementData {

	/**
	 * @return true if this requirement is currently satisfied.
	 */
	public abstract boolean isMet();

}
