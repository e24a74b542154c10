/*
 * Named group of triggers; the constructor copies the given triggers into its own array, so later
 * edits to the caller's array leave the group unchanged.
 */
package com.dralevia.engine.offers.campaigns.triggers;

import com.badlogic.gdx.utils.Array;

public class OfferTriggerGroupData {

	private final String id;

	private final Array<AOfferTriggerData> triggers = new Array<>();

	public String getId() {
		return id;
	}

	public OfferTriggerGroupData(String id, Array<AOfferTriggerData> triggers) {
		this.id = id;
		this.triggers.addAll(triggers);
	}

	public Array<AOfferTriggerData> getTriggers() {
		return triggers;
	}
}
