/*
 * Maps each trigger handler class to the trigger data class it handles, files each group's
 * triggers under their handler, and keeps groups by id along with the one cooldown handler.
 * Handlers must be registered before any group holding their data type. AOfferTriggerHandler uses
 * getDataClass and getGroupData to match a campaign's triggers.
 */
package com.dralevia.engine.offers.campaigns.triggers;

import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OfferTriggerManager {
	private static final Logger log = LoggerFactory.getLogger(OfferTriggerManager.class);

	private final OfferTriggerCooldownHandler cooldownHandler = new OfferTriggerCooldownHandler();
	private final ObjectMap<String, OfferTriggerGroupData> groupDataMap = new ObjectMap<>();

	private final ObjectMap<Class<? extends AOfferTriggerHandler>, ObjectSet<AOfferTriggerData>> handlerDataMap = new ObjectMap<>();
	private final ObjectMap<Class<? extends AOfferTriggerHandler>, Class<? extends AOfferTriggerData>> handlerDataClassMap = new ObjectMap<>();
	private final ObjectMap<Class<? extends AOfferTriggerData>, Class<? extends AOfferTriggerHandler>> dataHandlerClassMap = new ObjectMap<>();

	public OfferTriggerCooldownHandler getCooldownHandler() {
		return cooldownHandler;
	}

	public void registerHandler(AOfferTriggerHandler handler, Class<? extends AOfferTriggerData> triggerDataClass) {
		// Registering the same handler class again replaces its data set with an empty one, which
		// drops data filed earlier.
		this.handlerDataMap.put(handler.getClass(), new ObjectSet<>());
		this.handlerDataClassMap.put(handler.getClass(), triggerDataClass);
		this.dataHandlerClassMap.put(triggerDataClass, handler.getClass());
	}

	private void registerData(AOfferTriggerData data) {
		// The lookup uses the exact runtime class of the data, not its superclasses.
		this.handlerDataMap.get(this.dataHandlerClassMap.get(data.getClass())).add(data);
	}

	public void registerGroupData(OfferTriggerGroupData groupData) {
		// A repeated group id replaces the stored group, but its triggers are still added to the
		// handler sets.
		this.groupDataMap.put(groupData.getId(), groupData);
		for (AOfferTriggerData trigger : groupData.getTriggers()) {
			registerData(trigger);
		}
	}

	public ObjectSet<AOfferTriggerData> getData(Class<? extends AOfferTriggerHandler> handlerClass) {
		return this.handlerDataMap.get(handlerClass);
	}

	public Class<? extends AOfferTriggerData> getDataClass(Class<? extends AOfferTriggerHandler> handlerClass) {
		return this.handlerDataClassMap.get(handlerClass);
	}

	public OfferTriggerGroupData getGroupData(String groupId) {
		return this.groupDataMap.get(groupId);
	}
}
