package com.dralevia.engine.offers.campaigns.triggers;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.platform.PlatformUtils;

public class OfferTriggerCooldownHandler {

	/**
	 * Session-scope timestamps keyed by "groupId:triggerId". They live only as long as this
	 * handler instance.
	 */
	private final ObjectMap<String, Long> sessionTriggerTimestamps = new ObjectMap<>();

	/**
	 * @return true if trigger has no cooldown, or if the last triggered timestamp is older
	 * than the configured cooldown duration.
	 */
	public boolean isTriggerReady(AOfferTriggerData triggerData) {
		if (triggerData == null) {
			return false;
		}

		OfferTriggerCooldownData cooldownData = triggerData.getCooldown();
		if (cooldownData == null || cooldownData.getCooldownMillis() <= 0L) {
			return true;
		}

		String triggerKey = getTriggerKey(triggerData);
		if (triggerKey == null || triggerKey.isEmpty()) {
			return true;
		}

		long cooldownMillis = cooldownData.getCooldownMillis();
		long now = API.get(PlatformUtils.class).Misc().currentTimeMillis();

		ObjectMap<String, Long> timestamps = resolveTimestampMap(cooldownData);
		// A missing key reads as 0, meaning the trigger has never fired.
		long lastTriggeredAt = timestamps.get(triggerKey, 0L);

		// No previous timestamp means the trigger never fired for this key yet.
		if (lastTriggeredAt <= 0L) {
			return true;
		}

		if (now <= lastTriggeredAt) {
			// A timestamp that is not in the past counts as not ready.
			return false;
		}

		// Example: cooldown 3600000 (1h), last fired at 1000, now 3601000. Elapsed is 3600000, so
		// the trigger is ready.
		long elapsed = now - lastTriggeredAt;
		return elapsed >= cooldownMillis;
	}

	/**
	 * Stores current milliseconds timestamp for this trigger key based on the configured cooldown scope.
	 */
	public void markTriggeredNow(AOfferTriggerData triggerData) {
		if (triggerData == null) {
			return;
		}

		OfferTriggerCooldownData cooldownData = triggerData.getCooldown();
		if (cooldownData == null || cooldownData.getCooldownMillis() <= 0L) {
			return;
		}

		String triggerKey = getTriggerKey(triggerData);
		if (triggerKey == null || triggerKey.isEmpty()) {
			return;
		}

		long nowMillis = API.get(PlatformUtils.class).Misc().currentTimeMillis();
		resolveTimestampMap(cooldownData).put(triggerKey, nowMillis);
	}

	public String getTriggerKey(AOfferTriggerData triggerData) {
		if (triggerData == null) {
			return null;
		}

		String groupId = triggerData.getGroupId();
		if (groupId == null || groupId.isEmpty()) {
			return null;
		}

		String triggerId = triggerData.getId();
		if (triggerId == null || triggerId.isEmpty()) {
			return null;
		}

		// Example: group "g1" with trigger "t2" gives the key "g1:t2".
		return groupId + ":" + triggerId;
	}

	private ObjectMap<String, Long> resolveTimestampMap(OfferTriggerCooldownData cooldownData) {
		// The same key in session scope and in saved scope refers to two separate entries.
		return cooldownData.isPerSession() ? this.sessionTriggerTimestamps : getPersistedTimestampMap();
	}

	private ObjectMap<String, Long> getPersistedTimestampMap() {
		ASaveData saveData = API.get(ASaveData.class);
		return saveData.get().offerTriggerTimestamps;
	}
}
