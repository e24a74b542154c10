/*
 * Event wrapping one AbstractFeature reference. fire stores it on an instance obtained from
 * EventModule and fires it, and listeners read it through getFeature.
 */
package com.dralevia.engine.events.list;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.logic.tutorial.AbstractFeature;

public class FeatureActivatedEvent extends Event {

    private AbstractFeature feature;

    public AbstractFeature getFeature() {
        return feature;
    }

    public static void fire(AbstractFeature feature) {
        FeatureActivatedEvent featureActivatedEvent = API.get(EventModule.class).obtainFreeEvent(FeatureActivatedEvent.class);
        // Stores the reference itself; a null feature is accepted without any check.
        featureActivatedEvent.feature = feature;
        API.get(EventModule.class).fireEvent(featureActivatedEvent);
    }
}
