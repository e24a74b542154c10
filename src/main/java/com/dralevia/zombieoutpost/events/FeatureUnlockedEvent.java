/*
 * Event fired when a feature is unlocked; it carries the unlocked feature.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.logic.shop.UnlockFeaturePayload;

public class FeatureUnlockedEvent extends Event {


	UnlockFeaturePayload.Feature feature;

	public UnlockFeaturePayload.Feature getFeature() {
		return feature;
	}

	public void setFeature(UnlockFeaturePayload.Feature feature) {
		this.feature = feature;
	}

	/**
	 * Takes an event from the EventModule, sets the feature and fires it at once.
	 */
	public static void quickFire(UnlockFeaturePayload.Feature feature) {
		FeatureUnlockedEvent event = API.get(EventModule.class).obtainFreeEvent(FeatureUnlockedEvent.class);
		event.setFeature(feature);
		API.get(EventModule.class).fireEvent(event);
	}

	@Override
	public void reset() {
		super.reset();
		feature = null;
	}
}
