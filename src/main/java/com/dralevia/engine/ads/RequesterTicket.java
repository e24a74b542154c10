/*
 * Groups every requester waiting on one ad unit, so load and show outcomes reach all of them.
 */
package com.dralevia.engine.ads;

import com.badlogic.gdx.utils.Array;

public class RequesterTicket {
	/**
	 * CommonAds appends to this list directly and never removes entries from it.
	 */
	Array<RewardedAdRequesterInterface> requesters = new Array<>();
	private final AdUnits.AdUnitData adUnit;

	public AdUnits.AdUnitData getAdUnit() {
		return adUnit;
	}

	public RequesterTicket(AdUnits.AdUnitData adUnit) {
		this.adUnit = adUnit;
	}

	public Array<RewardedAdRequesterInterface> getRequesters() {
		return requesters;
	}
}
