/*
 * Base settings shared by every trigger: group and trigger ids, which OfferTriggerCooldownHandler
 * joins into a "group:trigger" cooldown key, an optional cooldown, an action id that
 * AOfferTriggerHandler runs only for activated campaigns, and an activation action.
 */
package com.dralevia.engine.offers.campaigns.triggers;

import com.dralevia.engine.offers.campaigns.OfferActivationAction;

public abstract class AOfferTriggerData {

	private String groupId;
	private String id;
	private OfferTriggerCooldownData cooldown;
	private String actionId;
	private OfferActivationAction activationAction = OfferActivationAction.ACTIVATE_AND_PLACE;

	public String getGroupId() {
		return this.groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public OfferTriggerCooldownData getCooldown() {
		return this.cooldown;
	}

	public void setCooldown(OfferTriggerCooldownData cooldown) {
		this.cooldown = cooldown;
	}

	public String getActionId() {
		return this.actionId;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	public OfferActivationAction getActivationAction() {
		return this.activationAction;
	}

	public boolean hasCooldown() {
		// A cooldown of zero or less counts as none, as OfferTriggerCooldownHandler also skips it.
		return this.cooldown != null && this.cooldown.getCooldownMillis() > 0L;
	}

	public void setActivationAction(OfferActivationAction activationAction) {
		// Null falls back to the default, so the getter never returns null.
		if (activationAction == null) {
			this.activationAction = OfferActivationAction.ACTIVATE_AND_PLACE;
			return;
		}
		this.activationAction = activationAction;
	}
}
