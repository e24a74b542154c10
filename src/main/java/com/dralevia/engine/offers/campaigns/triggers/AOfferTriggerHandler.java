package com.dralevia.engine.offers.campaigns.triggers;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.offers.campaigns.OfferCampaignData;
import com.dralevia.engine.offers.campaigns.OfferCampaignManager;
import com.dralevia.engine.offers.campaigns.OffersManager;

/**
 * Base for event-driven handlers that evaluate the campaigns bound to their class. Each instance
 * registers itself for events on construction.
 */
public abstract class AOfferTriggerHandler implements EventListener {

	private final Array<OfferCampaignData> tmpCampaignsByTrigger = new Array<>();
	/**
	 * Holds the cooldown keys already consumed during the current evaluateTriggers pass. It is
	 * empty outside a pass.
	 */
	private final ObjectSet<String> tmpTriggeredCooldownKeys = new ObjectSet<>();
	private AOfferTriggerData matchedTriggerData;

	protected AOfferTriggerHandler() {
		EventModule eventModule = API.get(EventModule.class);
		eventModule.registerEventListener(this);
	}

	/**
	 * Checks all trigger data in the referenced trigger group.
	 * If any trigger in the group matches and is off cooldown, marks it as matched, consumes the group's cooldowns and returns true.
	 * Returns false if trigger configuration is missing or no match is found.
	 */
	protected boolean isTriggerRequirementMet(OfferCampaignData campaign) {
		if (campaign == null) {
			return false;
		}

		OfferTriggerManager manager = OffersManager.get().getTriggerManager();
		OfferTriggerGroupData group = manager.getGroupData(campaign.getTriggerGroupId());
		if (group == null) {
			return false;
		}

		// Only triggers of the data class registered for this handler are considered. Other
		// trigger types in the same group are ignored here.
		Class<? extends AOfferTriggerData> registeredDataClass = manager.getDataClass(getClass());
		if (registeredDataClass == null) {
			return false;
		}

		for (AOfferTriggerData triggerData : group.getTriggers()) {
			if (!registeredDataClass.isInstance(triggerData)) {
				continue;
			}
			if (!isTriggerAvailable(triggerData)) {
				continue;
			}

			// Only the first available trigger is recorded as the match, but cooldowns are
			// consumed for every trigger in the group.
			markMatchedTrigger(triggerData);
			consumeTriggerGroupCooldowns(group);
			return true;
		}

		return false;
	}

	/**
	 * @return true when trigger has no cooldown or when cooldown is ready for this specific trigger.
	 */
	protected boolean isTriggerAvailable(AOfferTriggerData triggerData) {
		if (triggerData == null) {
			return false;
		}
		if (!triggerData.hasCooldown()) {
			return true;
		}

		OfferTriggerCooldownHandler cooldownHandler = OffersManager.get().getTriggerManager().getCooldownHandler();
		String triggerKey = cooldownHandler.getTriggerKey(triggerData);
		if (triggerKey == null || triggerKey.isEmpty()) {
			return true;
		}

		// Once a key is consumed in this pass, later campaigns sharing the group still see the
		// trigger as available, so one event can fire all of them.
		if (this.tmpTriggeredCooldownKeys.contains(triggerKey)) {
			// Cooldown was consumed already in this dispatch
			return true;
		}

		return cooldownHandler.isTriggerReady(triggerData);
	}

	/**
	 * Consumes cooldown for one trigger if it has a positive cooldown.
	 */
	protected void consumeTriggerCooldown(AOfferTriggerData triggerData) {
		if (triggerData == null || !triggerData.hasCooldown()) {
			return;
		}

		OfferTriggerCooldownHandler cooldownHandler = OffersManager.get().getTriggerManager().getCooldownHandler();
		String triggerKey = cooldownHandler.getTriggerKey(triggerData);
		if (triggerKey == null || triggerKey.isEmpty()) {
			return;
		}

		if (this.tmpTriggeredCooldownKeys.contains(triggerKey)) {
			// Cooldown was consumed already in this dispatch
			return;
		}

		// Stamping the time before recording the key means a second campaign in the same pass does
		// not restamp the cooldown.
		cooldownHandler.markTriggeredNow(triggerData);
		this.tmpTriggeredCooldownKeys.add(triggerKey);
	}

	/**
	 * Consumes cooldown for every trigger in the group when any trigger in the group matched.
	 */
	protected void consumeTriggerGroupCooldowns(OfferTriggerGroupData group) {
		if (group == null) {
			return;
		}

		for (AOfferTriggerData triggerData : group.getTriggers()) {
			consumeTriggerCooldown(triggerData);
		}
	}

	protected final void markMatchedTrigger(AOfferTriggerData triggerData) {
		this.matchedTriggerData = triggerData;
	}

	protected void evaluateTriggers() {
		// Cleared at the start and again at the end, so consumed keys never carry over between
		// dispatches.
		this.tmpTriggeredCooldownKeys.clear();
		OffersManager.getCampaignsByTriggerHandler(this.getClass(), this.tmpCampaignsByTrigger);
		OfferCampaignManager campaignManager = OffersManager.get().getCampaignManager();
		for (int i = 0; i < this.tmpCampaignsByTrigger.size; i++) {
			OfferCampaignData campaignData = this.tmpCampaignsByTrigger.get(i);
			// Reset for each campaign, so a match from the previous campaign is never passed on.
			this.matchedTriggerData = null;
			if (isTriggerRequirementMet(campaignData)) {
				// evaluate runs before the action, so the activation check below sees any state
				// evaluate changed.
				campaignManager.evaluate(campaignData, this.matchedTriggerData);
				executeTriggerActionIfAvailable(campaignManager, campaignData, this.matchedTriggerData);
			}
		}
		this.matchedTriggerData = null;
		this.tmpTriggeredCooldownKeys.clear();
	}

	private void executeTriggerActionIfAvailable(OfferCampaignManager campaignManager, OfferCampaignData campaignData, AOfferTriggerData triggerData) {
		if (campaignManager == null || campaignData == null || triggerData == null) {
			return;
		}

		String actionId = triggerData.getActionId();
		if (actionId == null || actionId.isEmpty()) {
			return;
		}

		// Execute trigger actions only when the campaign is already activated.
		if (!campaignManager.isActivated(campaignData)) {
			return;
		}

		IOfferTriggerActionExecutor actionExecutor = OffersManager.get().getTriggerActionExecutor();
		// Without a registered executor, trigger actions are skipped without any message.
		if (actionExecutor == null) {
			return;
		}

		actionExecutor.execute(campaignData, triggerData);
	}
}
