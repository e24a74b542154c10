/*
 * Immutable cooldown length in milliseconds, plus whether its timestamps live only for the session
 * or in saved data.
 */
package com.dralevia.engine.offers.campaigns.triggers;

public class OfferTriggerCooldownData {

	private final long cooldownMillis;
	private final boolean perSession;

	public long getCooldownMillis() {
		return this.cooldownMillis;
	}

	public boolean isPerSession() {
		return this.perSession;
	}

	public OfferTriggerCooldownData(long cooldownMillis, boolean perSession) {
		this.cooldownMillis = cooldownMillis;
		this.perSession = perSession;
	}
}
